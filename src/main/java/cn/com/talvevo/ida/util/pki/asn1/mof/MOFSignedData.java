/*
 * Maps a signed-data structure between its ASN.1 SEQUENCE form and typed fields: a version, an
 * optional [0] certificate set, two algorithm identifiers, a ServerInfo, an SM2Signature and an
 * optional [2] octet string. The sequence constructor reads the elements by position and hands the
 * server info and signature to their own getInstance factories. getDERObject writes the fields
 * back in the same order as a BER sequence.
 */
package cn.com.talvevo.ida.util.pki.asn1.mof;

import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Set;
import cn.com.talvevo.ida.util.pki.asn1.ASN1TaggedObject;
import cn.com.talvevo.ida.util.pki.asn1.BERSequence;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERTaggedObject;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;

import java.util.Enumeration;

public class MOFSignedData implements DEREncodable {
    /**
     * Defaults to 0, which the six-argument constructor keeps; the other two constructors
     * overwrite it.
     */
    DERInteger             version = new DERInteger(0);
    ASN1Set                certificates;
    AlgorithmIdentifier    digestAlgorithm;
    AlgorithmIdentifier    digestEncryptionAlgorithm;
    ServerInfo             serverInfo;
    SM2Signature           signature;
    DEROctetString         extendData;

    /**
     * Elements are consumed strictly in order, so a sequence that is too short makes nextElement
     * throw, and an element of the wrong type fails in its cast or factory.
     */
    public MOFSignedData(ASN1Sequence seq) {
        Enumeration e = seq.getObjects();

        this.version = ((DERInteger) e.nextElement());
        Object tempObject = e.nextElement();

        // The certificate set is recognised only by being tagged and is read with explicit false,
        // matching the implicit [0] that getDERObject writes; when it is absent, the element
        // already read is the digest algorithm.
        if ( tempObject instanceof ASN1TaggedObject ){
            this.certificates = ASN1Set.getInstance(
                    (ASN1TaggedObject) tempObject, false);
            this.digestAlgorithm = AlgorithmIdentifier.getInstance(e
                    .nextElement());
        } else {
            this.certificates = null;
            this.digestAlgorithm = AlgorithmIdentifier.getInstance(tempObject);
        }
        
        this.digestEncryptionAlgorithm = AlgorithmIdentifier.getInstance(e
                .nextElement());
        this.serverInfo = ServerInfo.getInstance(e.nextElement());
        tempObject = e.nextElement();
        // a tagged element here is skipped and the signature follows it
        if(tempObject instanceof ASN1TaggedObject){
            this.signature = SM2Signature.getInstance(e.nextElement());
        } else {
            this.signature = SM2Signature.getInstance(tempObject);
        }
        // Every remaining element must be a DERTaggedObject, or the cast throws.
        while (e.hasMoreElements()) {
            DERTaggedObject tagged = (DERTaggedObject) e.nextElement();

            switch (tagged.getTagNo()) {
            case 2:
                // Tag 2 is explicit, so the octet string is taken from inside the tag and rebuilt
                // as a new DEROctetString from its octets.
                this.extendData = new DEROctetString(DEROctetString.getInstance(
                        tagged, true).getOctets());
                break;
            // Tag 3 is accepted but nothing from it is kept, so getDERObject does not write it
            // back.
            case 3:
                break;
            default:
                throw new IllegalArgumentException("unknown tag value "
                        + tagged.getTagNo());
            }
        }
    }

    /**
     * Passing null for certificates or extendData leaves that element out of the encoding.
     */
    public MOFSignedData(ASN1Set certificates, AlgorithmIdentifier digestAlgorithm,
            AlgorithmIdentifier digestEncryptionAlgorithm,
            ServerInfo serverInfo, SM2Signature signature, DEROctetString extendData) {
        this.certificates = certificates;
        this.digestAlgorithm = digestAlgorithm;
        this.digestEncryptionAlgorithm = digestEncryptionAlgorithm;
        this.serverInfo = serverInfo;
        this.signature = signature;
        this.extendData = extendData;
    }

    public MOFSignedData(DERInteger version, ASN1Set certificates,
            AlgorithmIdentifier digestAlgorithm,
            AlgorithmIdentifier digestEncryptionAlgorithm,
            ServerInfo serverInfo,
            SM2Signature signature,DEROctetString extendData) {
        this.version = version;
        this.certificates = certificates;
        this.digestAlgorithm = digestAlgorithm;
        this.digestEncryptionAlgorithm = digestEncryptionAlgorithm;
        this.serverInfo = serverInfo;
        this.signature = signature;
        this.extendData = extendData;
    }

    /**
     * Returns null for null and the same object for an existing instance; only an ASN1Sequence is
     * parsed.
     */
    public static MOFSignedData getInstance(Object o) {
        if (o == null || o instanceof MOFSignedData) {
            return (MOFSignedData) o;
        } else if (o instanceof ASN1Sequence) {
            return new MOFSignedData((ASN1Sequence) o);
        }

        throw new IllegalArgumentException(
                "unknown object in factory for MOFSignedData");
    }

    /**
     * Follows the order the sequence constructor reads, so this output can be parsed back by it.
     */
    public DERObject getDERObject() {
        ASN1EncodableVector signedData = new ASN1EncodableVector();

        signedData.add(version);
        if(certificates != null){
            // Implicit tagging replaces the SET tag with [0], so parsing reads it with explicit
            // false; tag 2 below is explicit and keeps the OCTET STRING tag inside.
            signedData.add(new DERTaggedObject(false, 0, certificates));
        }
        
        signedData.add(digestAlgorithm);
        
        signedData.add(digestEncryptionAlgorithm);
        signedData.add(serverInfo);
        signedData.add(signature);
        
		if(extendData != null){
			signedData.add(new DERTaggedObject(true, 2, extendData));
		}

        return new BERSequence(signedData);
    }

    public DERInteger getVersion() {
        return version;
    }

    public ASN1Set getCertificates() {
        return this.certificates;
    }

    public AlgorithmIdentifier getDigestAlgorithm() {
        return this.digestAlgorithm;
    }

    public AlgorithmIdentifier getDigestEncryptionAlgorithm() {
        return this.digestEncryptionAlgorithm;
    }

    public ServerInfo getServerInfo() {
        return this.serverInfo;
    }

    public SM2Signature getSignature() {
        return this.signature;
    }

    public DEROctetString getExtendData() {
        return this.extendData;
    }

}
