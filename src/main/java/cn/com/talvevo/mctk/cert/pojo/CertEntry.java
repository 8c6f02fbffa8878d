/*
 * Holds the details of one certificate for listing. HolderKey.entry fills it from a PKCS#12 file's
 * certificate, and any field no setter has touched stays null, or 0 for version.
 */
package cn.com.talvevo.mctk.cert.pojo;

import java.math.BigInteger;
import java.util.Date;

/**
 * What a certificate in the key store says of itself, as the managers list it.
 */
public class CertEntry {

    /**
     * HolderKey fills this with the key file's name up to its first dot, unless the dot is the
     * first character, so "holder.p12" gives "holder" and ".p12" stays whole.
     */
    private String ailas;
    private String issuer;
    private String subject;
    private String signalGid;
    /**
     * Hex text of serialNumber without leading zeros, as BigInteger.toString(16) gives it: serial
     * 255 becomes "ff". Keep it in step with serialNumber when setting either.
     */
    private String stringSerialNumber;
    private String expireFlag;
    /**
     * The key type's text before its first underscore, as HolderKey derives it from the private
     * key type name.
     */
    private String keyType;
    private String base64Cert;
    private String base64EncCert;
    private Date notAfter;
    private Date notBefore;
    private BigInteger serialNumber;
    /**
     * X.509 version as X509Certificate.getVersion reports it, which is 3 for a v3 certificate; 0
     * until set.
     */
    private int version;

    public CertEntry() {
    }

    public String getAilas() {
        return ailas;
    }

    public void setAilas(String ailas) {
        this.ailas = ailas;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSignalGid() {
        return signalGid;
    }

    public void setSignalGid(String signalGid) {
        this.signalGid = signalGid;
    }

    public String getStringSerialNumber() {
        return stringSerialNumber;
    }

    public void setStringSerialNumber(String stringSerialNumber) {
        this.stringSerialNumber = stringSerialNumber;
    }

    public String getExpireFlag() {
        return expireFlag;
    }

    public void setExpireFlag(String expireFlag) {
        this.expireFlag = expireFlag;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getBase64Cert() {
        return base64Cert;
    }

    public void setBase64Cert(String base64Cert) {
        this.base64Cert = base64Cert;
    }

    public String getBase64EncCert() {
        return base64EncCert;
    }

    public void setBase64EncCert(String base64EncCert) {
        this.base64EncCert = base64EncCert;
    }

    public Date getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }

    public Date getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(BigInteger serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
