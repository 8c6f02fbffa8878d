/*
 * Carries a crypto error code with its looked-up description. The message joins the code, the
 * description and an optional detail, e.g. "C0200041: <description> (bad data)".
 */
package cn.com.talvevo.mctk.crypto.exception;

import cn.com.talvevo.mctk.crypto.constant.CryptoExceptionCodeDec;

/**
 * Error of the crypto managers: a code of CryptoExceptionCodeDec with its description.
 */
public class PNXCryptoException extends Exception {

    private final String errorCode;
    private final String errorDesc;

    public PNXCryptoException(String errorCode, Throwable cause) {
        this(errorCode, null, cause);
    }

    public PNXCryptoException(String errorCode, String msg, Throwable cause) {
        // The call to super must come first, so the description is looked up here for the message
        // and again for the field. A null msg drops the parenthesised part.
        super(errorCode + ": " + CryptoExceptionCodeDec.getDec(errorCode) + (msg == null ? "" : " (" + msg + ")"), cause);
        this.errorCode = errorCode;
        this.errorDesc = CryptoExceptionCodeDec.getDec(errorCode);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
