package cn.com.talvevo.ida.util.pki.cipher.param;

/**
 * How a device makes a key: exportable, or kept inside it under a key number.
 */
public class GenKeyAttribute {

    private boolean isExport;
    private int keyNum;

    public GenKeyAttribute(boolean isExport, int keyNum) {
        this.isExport = isExport;
        this.keyNum = keyNum;
    }

    public boolean getIsExport() {
        return isExport;
    }

    public int getKeyNum() {
        return keyNum;
    }
}
