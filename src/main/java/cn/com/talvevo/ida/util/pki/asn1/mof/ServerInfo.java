/*
 * Holds a version, an optional server value and a UTC time. It parses these from an ASN.1 sequence
 * and writes them back as a BER sequence in the order version, [0] server, time. The server is an
 * octet string under an explicit [0] tag.
 */
package cn.com.talvevo.ida.util.pki.asn1.mof;

import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.BERSequence;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERTaggedObject;
import cn.com.talvevo.ida.util.pki.asn1.DERUTCTime;

import java.util.Enumeration;

public class ServerInfo implements DEREncodable {
    /**
     * Defaults to 0, which the two-argument constructor keeps.
     */
    DERInteger     version = new DERInteger(0);
    DEROctetString server;
    DERUTCTime     time;

    public ServerInfo(ASN1Sequence seq) {
        Enumeration e = seq.getObjects();

        this.version = ((DERInteger) e.nextElement());

        // After the version, elements are told apart by type, not position: a tagged [0] is the
        // server, and any untagged element is cast to DERUTCTime. A later element of either kind
        // overwrites an earlier one.
        while (e.hasMoreElements()) {
            DERObject o = (DERObject) e.nextElement();

            if (o instanceof DERTaggedObject) {
                DERTaggedObject tagged = (DERTaggedObject) o;

                switch (tagged.getTagNo()) {
                case 0:
                    // The tag is explicit, so the octet string sits inside it; it is rebuilt as a
                    // new DEROctetString from its octets.
                    this.server = new DEROctetString(DEROctetString.getInstance(
                            tagged, true).getOctets());
                    break;
                default:
                    throw new IllegalArgumentException("unknown tag value "
                            + tagged.getTagNo());
                }
            } else {
                this.time = (DERUTCTime) o;
            }
        }
    }

    public ServerInfo(DERInteger version, DEROctetString server,
            DERUTCTime time) {

        this.version = version;
        this.server = server;
        this.time = time;
    }

    public ServerInfo(DEROctetString server, DERUTCTime time) {

        this.server = server;
        this.time = time;
    }

    /**
     * Returns null for null and the same object for an existing instance; only an ASN1Sequence is
     * parsed, and anything else throws.
     */
    public static ServerInfo getInstance(Object o) {
        if (o == null || o instanceof ServerInfo) {
            return (ServerInfo) o;
        } else if (o instanceof ASN1Sequence) {
            return new ServerInfo((ASN1Sequence) o);
        }

        throw new IllegalArgumentException(
                "unknown object in factory for ServerInfo");
    }

    public DERObject getDERObject() {
        ASN1EncodableVector serverInfo = new ASN1EncodableVector();

        serverInfo.add(version);

        // A null server is left out, which the parser accepts because it reads [0] only when
        // present.
        if (server != null) {
            serverInfo.add(new DERTaggedObject(true, 0, server));
        }

        serverInfo.add(time);

        return new BERSequence(serverInfo);
    }

}
