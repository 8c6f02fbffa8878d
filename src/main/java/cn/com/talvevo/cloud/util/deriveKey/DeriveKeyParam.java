/*
 * Holds the inputs for deriving keys: user identifier bytes, derivation count, starting sequence
 * number and a key type label. It is a mutable holder whose setters return this, so a caller can
 * chain them and pass the finished object on.
 */
package cn.com.talvevo.cloud.util.deriveKey;

/**
 * <p>产生衍生密钥参数类</p>
 */
public class DeriveKeyParam {
    /**
     * 用户的唯一标识，身份证号、手机号等，可以用标识的hash值编码后的值
     */
    private byte[] userId;
    /**
     * 衍生次数
     */
    private int deriveTime;
    /**
     * 起始序号，表示从哪个序号开始产生衍生密钥
     */
    private int offSet;
    /**
     * 标记authKey在终端上的密钥类型
     */
    private String lmkType;

    public byte[] getUserId() {
        return userId;
    }

    /**
     * The array reference is stored as given, not copied, so later changes by the caller show
     * through getUserId.
     */
    public DeriveKeyParam setUserId(byte[] userId) {
        this.userId = userId;
        return this;
    }

    public int getDeriveTime() {
        return deriveTime;
    }

    /**
     * No range check here; a negative count is stored unchanged.
     */
    public DeriveKeyParam setDeriveTime(int deriveTime) {
        this.deriveTime = deriveTime;
        return this;
    }

    public int getOffSet() {
        return offSet;
    }

    public DeriveKeyParam setOffSet(int offSet) {
        this.offSet = offSet;
        return this;
    }

    public String getLmkType() {
        return lmkType;
    }

    public DeriveKeyParam setLmkType(String lmkType) {
        this.lmkType = lmkType;
        return this;
    }
}
