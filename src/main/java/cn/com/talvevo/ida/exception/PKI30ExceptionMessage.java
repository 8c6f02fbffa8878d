/*
 * Lists error codes with English descriptions behind the ExceptionMsg interface, using each
 * constant's name as its code and its constructor argument as its description. Codes group by
 * hundreds: 00xx convertEdKey and checkEdKey, 01xx MOF signing and verifying, 02xx GMTOTP, 0300
 * hashed SM3/SM2 data length, 04xx DeriveKeyParam checks and mechanism, and 9999 as the
 * unknown-error fallback.
 */
package cn.com.talvevo.ida.exception;

import cn.com.talvevo.ida.ExceptionMsg;

public enum PKI30ExceptionMessage implements ExceptionMsg {
    PK30E0001("convertEdKey failed"),
    PK30E0002("convertEdKey failed, seq size is not 2 or 4"),
    PK30E0003("convertEdKey failed, unknown oid"),
    PK30E0004("checkEdKey failed"),
    PK30E0100("MOFPKCS7 session is null"),
    PK30E0101("MOFParam is null or empty"),
    PK30E0102("MOF SignMech only support SM3_SM2"),
    PK30E0103("MOF SignCert is null or empty"),
    PK30E0104("MOF VerifySign src is null"),
    PK30E0105("MOF VerifySign signedData is null"),
    PK30E0200("GMTOTP key is less then 128 bits"),
    PK30E0201("GMTOTP truncate value is null"),
    PK30E0202("GMTOTP truncate value is not 128 bits or 256 bits"),
    PK30E0203("GMTOTP sm4 process is error"),
    PK30E0204("GMTOTP challenge is less then 4 bytes"),
    PK30E0205("GMTOTP counter is less then 0"),
    PK30E0300("source data length is not 32 in sign or verify with hash use sm3sm2"),
    PK30E0400("DeriveKeyParam is null"),
    PK30E0401("userId in DeriveKeyParam is null"),
    PK30E0402("deriveTime in DeriveKeyParam is less then 0"),
    PK30E0403("userId in DeriveKeyParam is not enough"),
    PK30E0404("unsupport mechanism"),
    PK30E9999("unknown error");
    /**
     * Set once by the constructor and only read afterwards.
     */
    private String errorDesc;

    PKI30ExceptionMessage(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    @Override
    public String getErrorCode() {
        // name() returns the constant's identifier, so PK30E0401 yields the code "PK30E0401";
        // renaming a constant changes the code callers receive.
        return this.name();
    }

    @Override
    public String getErrorDesc() {
        return this.errorDesc;
    }
}
