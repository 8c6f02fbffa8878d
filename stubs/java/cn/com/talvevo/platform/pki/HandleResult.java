package cn.com.talvevo.platform.pki;

/**
 * Stand-in for the vendor's native crypto bridge (see PKIToolkits): the result of one operation,
 * its data, the handle of a step-wise operation, a certificate or public key, and the error code
 * (0 is success; a result no operation has filled is unsuccessful).
 */
public class HandleResult {

    public byte[] resultData;
    public long handle;
    private byte[] cert;
    private int errorCode = -1;

    public HandleResult() {
    }

    void ok(byte[] data) {
        resultData = data;
        errorCode = 0;
    }

    void fail(int code) {
        errorCode = code;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public String hexErrorCode() {
        return String.format("0x%08X", errorCode);
    }

    public byte[] getResultData() {
        return resultData;
    }

    public byte[] getCert() {
        return cert;
    }
}
