/*
 * Opens PKCS#12 key files with one password and keeps, for the first key entry found, the private
 * key as a JKey, the certificate's DER bytes and a CertEntry summary. load reads one file, and
 * loadAll runs load over a folder's .p12/.pfx files, dropping those that fail. The three values
 * are fixed at construction and only read through getters.
 */
package cn.com.talvevo.mctk.cert.pojo;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.mctk.crypto.util.CertKeyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * A holder's private key with its certificate, read from a key file of the key store (PKCS#12,
 * .p12 or .pfx) with the certificate password.
 */
public class HolderKey {

    private final JKey privateKey;
    private final byte[] cert;
    private final CertEntry certEntry;

    private HolderKey(JKey privateKey, byte[] cert, CertEntry certEntry) {
        this.privateKey = privateKey;
        this.cert = cert;
        this.certEntry = certEntry;
    }

    /**
     * The key of a PKCS#12 file; fails for another file or a wrong password.
     */
    public static HolderKey load(File file, String pwd) throws PKIException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            KeyStore ks = KeyStore.getInstance("PKCS12", JSoftLib.PROVIDER);
            // A wrong password makes this throw, and the generic catch below turns that into an
            // 8130 PKIException naming the file.
            ks.load(in, pwd.toCharArray());
            for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                // Only the first alias holding a key is used; later key entries and
                // certificate-only entries are passed over.
                if (ks.isKeyEntry(alias)) {
                    X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
                    // The private key's type is named after the certificate's public key type,
                    // with "_Public" swapped for "_Private", so the JKey is tagged to match its
                    // certificate.
                    String type = CertKeyUtil.publicKey(cert.getEncoded()).getKeyType().replace("_Public", "_Private");
                    PrivateKey key = (PrivateKey) ks.getKey(alias, pwd.toCharArray());
                    return new HolderKey(new JKey(type, key.getEncoded()), cert.getEncoded(), entry(file, type, cert));
                }
            }
            throw new PKIException("8130", "no private key in " + file.getName());
        } catch (PKIException e) {
            throw e;
        } catch (Exception e) {
            throw new PKIException("8130", "can't open " + file.getName() + ": " + e.getMessage(), e);
        } finally {
            // Close errors are swallowed so they cannot replace the result or an exception already
            // on its way out.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The keys of every PKCS#12 file of the folder that the password opens.
     */
    public static List<HolderKey> loadAll(File dir, String pwd) {
        List<HolderKey> keys = new ArrayList<HolderKey>();
        // A null folder, or one that listFiles cannot read, yields an empty list.
        File[] files = dir == null ? null : dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName().toLowerCase();
            // Names are lowercased first, so "KEY.PFX" matches too.
            if (name.endsWith("p12") || name.endsWith(".pfx")) {
                try {
                    keys.add(load(files[i], pwd));
                } catch (PKIException ignored) {
                    // another holder's file or another password
                }
            }
        }
        return keys;
    }

    private static CertEntry entry(File file, String type, X509Certificate cert) throws Exception {
        CertEntry e = new CertEntry();
        String name = file.getName();
        e.setAilas(name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name);
        // Keeps the text before the first underscore of the private key type, e.g. the part before
        // "_Private".
        e.setKeyType(type.substring(0, type.indexOf('_')));
        e.setIssuer(cert.getIssuerX500Principal().getName());
        e.setSubject(cert.getSubjectX500Principal().getName());
        e.setSerialNumber(cert.getSerialNumber());
        e.setStringSerialNumber(cert.getSerialNumber().toString(16));
        e.setNotBefore(cert.getNotBefore());
        e.setNotAfter(cert.getNotAfter());
        e.setVersion(cert.getVersion());
        e.setBase64Cert(new String(Base64.encode(cert.getEncoded())));
        return e;
    }

    public JKey getPrivateKey() {
        return privateKey;
    }

    public byte[] getCert() {
        return cert;
    }

    public CertEntry getCertEntry() {
        return certEntry;
    }
}
