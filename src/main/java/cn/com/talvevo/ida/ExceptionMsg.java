package cn.com.talvevo.ida;

/**
 * An error code with its description, as the exception catalogues give them.
 */
public interface ExceptionMsg {

    String getErrorCode();

    String getErrorDesc();
}
