/*
 * An empty public class with no declared fields or methods.
 */
package cn.com.talvevo.android.test;

public class Test_SessionDLL_USBKEY {
}
