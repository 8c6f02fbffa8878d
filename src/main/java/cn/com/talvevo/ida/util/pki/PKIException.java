package cn.com.talvevo.ida.util.pki;

import cn.com.talvevo.ida.ExceptionMsg;

/**
 * Error of the PKI toolkit, carrying a code and a description. The one-text forms keep the text as
 * both, since callers pass a code in some places and a message in others.
 */
public class PKIException extends Exception {

    private final String errCode;
    private final String errDesc;

    public PKIException(String errCode) {
        this(errCode, errCode);
    }

    public PKIException(String errCode, Throwable cause) {
        this(errCode, cause == null ? errCode : String.valueOf(cause.getMessage()), cause);
    }

    public PKIException(String errCode, String errDesc) {
        this(errCode, errDesc, null);
    }

    public PKIException(String errCode, String errDesc, Throwable cause) {
        super(errCode + ": " + errDesc, cause);
        this.errCode = errCode;
        this.errDesc = errDesc;
    }

    public PKIException(ExceptionMsg msg) {
        this(msg, null);
    }

    public PKIException(ExceptionMsg msg, Throwable cause) {
        this(msg.getErrorCode(), msg.getErrorDesc(), cause);
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrDesc() {
        return errDesc;
    }
}
