/*
 * Holds one shared integer event-type code for other code to compare against.
 */
package com.fenvero.runonce.core;

public class CoreConstant {
    public static final int VM_EVENT_TYPE_TOAST = 1001;
}
