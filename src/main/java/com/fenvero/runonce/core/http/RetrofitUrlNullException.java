/*
 * Checked exception that carries only a message string.
 */
package com.fenvero.runonce.core.http;

public class RetrofitUrlNullException extends Exception {
    public RetrofitUrlNullException(String msg) {
        super(msg);
    }
}
