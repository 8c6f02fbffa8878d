package cn.com.talvevo.platform.pki;

/**
 * Stand-in for the vendor's native crypto bridge (see PKIToolkits): the option bits of a sign or
 * verify call. Bit 0: Base64 data, bit 1: SM2, bit 2: ASN.1 signature, bits 8-15: FIDO key type
 * (2 RSA-PSS, 3 secp256r1, 4 secp256k1, 5 secp384r1).
 */
public class Flag {

    private boolean base64;
    private boolean sm2;
    private int asn1;
    private int fidoType;

    public Flag(boolean base64) {
        this.base64 = base64;
    }

    public void setSM2(boolean sm2) {
        this.sm2 = sm2;
    }

    public void setBase64(boolean base64) {
        this.base64 = base64;
    }

    public void setFidoType(int fidoType) {
        this.fidoType = fidoType;
    }

    public void setAsn1(int asn1) {
        this.asn1 = asn1;
    }

    public int toFlag() {
        return (base64 ? 1 : 0) | (sm2 ? 2 : 0) | (asn1 != 0 ? 4 : 0) | (fidoType << 8);
    }
}
