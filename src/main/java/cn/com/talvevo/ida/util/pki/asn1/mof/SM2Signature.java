/*
 * Holds an SM2 signature as its two integers r and s. It can be built from a parsed sequence
 * through getInstance or from raw signature bytes through the byte-array constructor, and it is
 * written back as a two-element BER sequence.
 */
package cn.com.talvevo.ida.util.pki.asn1.mof;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.BERSequence;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;

import java.math.BigInteger;
import java.util.Enumeration;

public class SM2Signature implements DEREncodable {
    DERInteger r;
    DERInteger s;

    public SM2Signature(DERInteger r, DERInteger s) {
        this.r = r;
        this.s = s;
    }

    public static SM2Signature getInstance(Object o) {
        if (o == null || o instanceof SM2Signature) {
            return (SM2Signature) o;
        } else if (o instanceof ASN1Sequence) {
            return new SM2Signature((ASN1Sequence) o);
        }

        throw new IllegalArgumentException("unknown object in factory for SM2Signature");
    }

    /**
     * Takes the first two elements as r and s in that order and reads no further.
     */
    public SM2Signature(ASN1Sequence seq) {

        Enumeration e = seq.getObjects();

        this.r = (DERInteger) e.nextElement();
        this.s = (DERInteger) e.nextElement();

    }

    // parses a DER-encoded SEQUENCE { r INTEGER, s INTEGER } with short-form lengths
    public SM2Signature(byte[] signdata) throws PKIException {
        int len = 0;

        if (signdata[0] != 0x30) {
            throw new PKIException("signdata format is wrong!");
        }

        // Index 3 is r's length byte, after the SEQUENCE tag, the overall length and the INTEGER
        // tag at index 2; only the tag at index 0 is checked.
        len = signdata[3];

        // Only 31 to 33 bytes are accepted. A 33-byte value carries a leading zero that keeps a
        // high-bit value positive, and a 31-byte value has a zero top byte dropped.
        if (len != 0x1f && len != 0x20 && len != 0x21) {
            throw new PKIException("the length of r value in signdata is " + len);
        } else {
            byte[] rbyte = new byte[len];
            System.arraycopy(signdata, 4, rbyte, 0, len);
            // Signum 1 reads the bytes as unsigned, so a leading 0x00 does not change the value.
            this.r = new DERInteger(new BigInteger(1,rbyte));

            // For a 32-byte r, r ends at index 35, s's tag is at 36, its length is at 37, and its
            // value starts at sOffset 38.
            int sOffset = 4 + len + 2;
            len = signdata[4 + len + 1];

            if (len != 0x1f && len != 0x20 && len != 0x21) {
                throw new PKIException("the length of s value in signdata is " + len);
            } else {
                byte[] sbyte = new byte[len];
                System.arraycopy(signdata, sOffset, sbyte, 0, len );
                this.s = new DERInteger(new BigInteger(1,sbyte));
            }
        }

    }

    public DERObject getDERObject() {
        ASN1EncodableVector signature = new ASN1EncodableVector();

        signature.add(r);
        signature.add(s);

        return new BERSequence(signature);
    }
}
