/*
 * Decodes a certificate pair from a stream or a byte array and returns its forward and reverse
 * certificates as X509Cert objects. Both constructors run the same pipeline. Parser.decodePem
 * strips PEM framing, and the result is Base64-decoded if Parser.isBase64Encode still reports
 * text. One ASN.1 object is then read as a sequence and turned into a CertificatePair. Any failure
 * in that pipeline surfaces as PKIException with code 8505.
 */
package cn.com.talvevo.ida.util.pki.certpair;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.x509.CertificatePair;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 
 * 证书对
 * 
 */
public class CertPair
{
    /**
     * Each constructor either assigns CertificatePair.getInstance's result here or throws; the
     * getters read it without further checks.
     */
    private CertificatePair certPair = null;

    /**
     * 构造函数，创建CertificatePair对象
     * 
     * @param instream
     *            存放证书对数据的输入流
     * @throws PKIException
     *             解析证书对数据出现异常
     */
    public CertPair(InputStream instream) throws PKIException
    {
        int length;
        ASN1InputStream is;
        ASN1Sequence sequence;
        try
        {
            // get all data from inputStream: read up to its end, as available() may report fewer
            // bytes than it holds
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            byte buffer[] = new byte[4096];
            while ((length = instream.read(buffer)) != -1)
            {
                bOut.write(buffer, 0, length);
            }
            byte[] data = bOut.toByteArray();
            // The caller's stream is closed once it has been read to the end, so it cannot be
            // reused after construction.
            instream.close();
            // decode pem format
            byte[] decoded = Parser.decodePem(data);
            // if it is base64 encode, need to do base64 decode
            byte[] resultData;
            // Binary DER passes through unchanged; only data that still tests as Base64 after PEM
            // decoding is decoded again.
            if (Parser.isBase64Encode(decoded))
            {
                resultData = Base64.decode(decoded);
            }
            else
            {
                resultData = decoded;
            }
            // construct asn1inputstream
            is = new ASN1InputStream(new ByteArrayInputStream(resultData));
            // Only the first ASN.1 object is read, and any bytes after it are ignored. A top-level
            // object that is not a sequence fails this cast, and the ClassCastException is caught
            // below.
            sequence = (ASN1Sequence) is.readObject();
            // create CertificatePair
            this.certPair = CertificatePair.getInstance(sequence);
        }
        catch (Exception ex)
        {
            // Exceptions are wrapped with their cause kept; other Throwables, such as Errors, get
            // the same code 8505 but no cause.
            throw new PKIException("8505",
                "Initialization certificate failed", ex);
        }
        catch (Throwable ex)
        {
            throw new PKIException("8505",
                "Initialization certificate failed");
        }
    }

    /**
     * 构造函数，创建CertificatePair对象
     * 
     * @param certPairData
     *            存放证书对数据byte数组
     * @throws PKIException
     *             解析证书对数据出现异常
     */
    public CertPair(byte[] certPairData) throws PKIException
    {
        // Same decoding as the stream constructor, starting directly from the caller's array,
        // which is not closed or consumed.
        ASN1InputStream is;
        ASN1Sequence sequence;
        try
        {
            // decode pem format
            byte[] decoded = Parser.decodePem(certPairData);
            // if it is base64 encode, need to do base64 decode
            byte[] resultData;
            if (Parser.isBase64Encode(decoded))
            {
                resultData = Base64.decode(decoded);
            }
            else
            {
                resultData = decoded;
            }
            // construct asn1inputstream
            is = new ASN1InputStream(new ByteArrayInputStream(resultData));
            sequence = (ASN1Sequence) is.readObject();
            // create CertificatePair
            this.certPair = CertificatePair.getInstance(sequence);
        }
        catch (Exception ex)
        {
            throw new PKIException("8505",
                "Initialization certificate failed", ex);
        }
        catch (Throwable ex)
        {
            throw new PKIException("8505",
                "Initialization certificate failed");
        }
    }

    /**
     * 获取证书对中的"Forward"证书
     * 
     * @return 如果存在，返回一个X509Cert对象，否则返回null
     */
    public X509Cert getForward()
    {
        // A pair may lack either certificate, and then null is returned rather than an empty
        // wrapper; each call builds a new X509Cert.
        X509CertificateStructure cert = certPair.getForward();
        if (cert != null)
        {
            return new X509Cert(cert);
        }
        else
        {
            return null;
        }
    }

    /**
     * 获取证书对中的"Reverse"证书
     * 
     * @return 如果存在，返回一个X509Cert对象，否则返回null
     */
    public X509Cert getReverse()
    {
        // Mirrors getForward for the reverse certificate.
        X509CertificateStructure cert = certPair.getReverse();
        if (cert != null)
        {
            return new X509Cert(cert);
        }
        else
        {
            return null;
        }
    }

}
