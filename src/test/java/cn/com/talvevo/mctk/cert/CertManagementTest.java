/*
 * Drives certificate application, listing, password change, export and import, deletion and
 * refused requests through CertSupport and UIASCertManager, each given a SoftHandler. setUp starts
 * StubServer, reads its address from the runonce.server property and points the static
 * PNXConfigConstant.CACHEDIR at this test's own temporary folder. Every test therefore starts with
 * an empty certificate list, and objects created in the same test share one store. UIAS
 * applications call sendSmsWithIdentifyCode first and then pass the code read back through
 * CaStub.smsCode for the same number. The helper only finds entries by key type, so checks never
 * depend on list order.
 */
package cn.com.talvevo.mctk.cert;

import cn.com.talvevo.android.ida.util.pki.keystore.P10RequestData;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.mctk.cert.exception.PNXCertException;
import cn.com.talvevo.mctk.cert.handler.SoftHandler;
import cn.com.talvevo.mctk.cert.manager.UIASCertManager;
import cn.com.talvevo.mctk.cert.pojo.CertEntry;
import cn.com.talvevo.mctk.cert.support.CertSupport;
import cn.com.talvevo.mctk.cert.util.CertFileUtil;
import cn.com.talvevo.mctk.common.constant.PNXConfigConstant;
import cn.com.talvevo.mctk.common.util.file.FileUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.util.List;

import stubs.CaStub;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Certificates applied for at the CA stand-in, kept by the soft handler in a cache directory of
 * the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class CertManagementTest {

    /**
     * The number each SMS is sent to; CaStub.smsCode is asked for the code of this same number.
     */
    private static final String PHONE = "13800000000";

    /**
     * A fresh folder for every test; setUp makes its root the cache directory, so no key file
     * outlives a test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private CertSupport support;
    private URI server;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        server = URI.create(System.getProperty("runonce.server"));
        // CACHEDIR is static and shared by every object in the process, so it is set again in each
        // test before the CertSupport is built.
        PNXConfigConstant.CACHEDIR = dir.getRoot().getPath();
        support = new CertSupport();
        support.setCertHandler(new SoftHandler());
    }

    /**
     * Re-reads getCertList on every call, so it sees the latest state, and returns the first entry
     * whose key type matches. Calling equals on keyType keeps an entry with a null type from
     * throwing. When nothing matches it fails the test, and the message names the missing type.
     */
    private CertEntry only(String keyType) throws Exception {
        for (CertEntry e : support.getCertList()) {
            if (keyType.equals(e.getKeyType())) {
                return e;
            }
        }
        throw new AssertionError("no " + keyType + " certificate listed");
    }

    @Test
    public void certSupportAppliesForSM2AndRSAAndListsThem() throws Exception {
        // Both applications must succeed. The list then holds exactly two entries, one per key
        // type, and both subjects are built from the name "alice".
        assertTrue(support.requestSM2Cert("dev-1", "alice", "111111", 1));
        assertTrue(support.requestCert("dev-1", "alice", "111111", 50625, 1024));

        List<CertEntry> list = support.getCertList();
        assertEquals(2, list.size());
        assertEquals("CN=alice,C=CN", only("SM2").getSubject());
        assertEquals("CN=alice,C=CN", only("RSA").getSubject());
    }

    @Test
    public void uiasAppliesWithTheSmsCodeAndListsDoubleCertificates() throws Exception {
        // A second manager over the same cache directory, so certificates it creates are also
        // visible to support.
        UIASCertManager uias = new UIASCertManager();
        uias.setCertHandler(new SoftHandler());
        uias.sendSmsWithIdentifyCode(PHONE, server.getHost(), server.getPort());
        assertTrue(uias.genSM2Cert(CaStub.smsCode(PHONE), "222222", server.getHost(), server.getPort()));
        // The RSA application is preceded by its own SMS call; it is not given the code used for
        // SM2.
        uias.sendSmsWithIdentifyCode(PHONE, server.getHost(), server.getPort());
        assertTrue(uias.genRSACert(CaStub.smsCode(PHONE), "222222", server.getHost(), server.getPort(), 1024));

        List<CertEntry> list = uias.getCertList();
        assertEquals(2, list.size());
        for (CertEntry e : list) {
            // The two-argument assertNotNull uses the key type only as the failure message; the
            // value checked is the Base64 encryption certificate.
            assertNotNull(e.getKeyType(), e.getBase64EncCert());
        }
        // The password is changed through the UIAS manager and then checked through support, which
        // shows that both objects read the same stored key.
        assertTrue(uias.changeCertPwd(only("SM2").getAilas(), "222222", "333333"));
        assertTrue(support.verifyPwd(only("SM2").getAilas(), "333333"));
    }

    @Test
    public void uiasChangesThePasswordOfSplitFilesKeepingTheEncryptionKey() throws Exception {
        UIASCertManager uias = new UIASCertManager();
        uias.setCertHandler(new SoftHandler());
        uias.sendSmsWithIdentifyCode(PHONE, server.getHost(), server.getPort());
        assertTrue(uias.genSM2Cert(CaStub.smsCode(PHONE), "222222", server.getHost(), server.getPort()));
        // Only one certificate was applied for, so index 0 is the SM2 entry.
        CertEntry sm2 = uias.getCertList().get(0);
        String alias = sm2.getAilas();
        // The same double certificate kept as split files: alias_1..3 .jit (signing) and .doublejit.
        String[] forms = {".p12", ".jit", ".doublep12", ".doublejit"};
        for (int f = 0; f < forms.length; f += 2) {
            String p12 = FileUtil.buildFilePathByChdir(alias, forms[f]);
            // The key entry is loaded with the old password, and the parts below are written under
            // that same password.
            KeyEntry entry = CertFileUtil.loadSM2KeyEntry("222222", p12, null, "");
            for (int i = 1; i <= 3; i++) {
                // Writes three parts named alias_1 to alias_3 with the split extension.
                CertFileUtil.writeSplitPart(entry, FileUtil.buildFilePathByChdir(alias + "_" + i, forms[f + 1]), "222222", "");
            }
            // Removing the whole file leaves only split parts, so changeCertPwd has to work on
            // them.
            FileUtil.deleteFile(p12);
        }

        assertTrue(uias.changeCertPwd(alias, "222222", "333333"));
        // The encryption part is reopened with the new password. Its certificate must equal the
        // one listed before the change, so the change keeps the encryption key.
        KeyEntry enc = CertFileUtil.loadSM2SplitFile(alias, "333333", null, "", ".doublejit");
        assertEquals(sm2.getBase64EncCert(), new String(Base64.encode(enc.getCert().getEncoded())));
    }

    @Test
    public void changedPasswordOpensTheKeyAndTheOldOneNot() throws Exception {
        // The result is not asserted here, but every step below needs this SM2 entry.
        support.requestSM2Cert("dev-1", "alice", "111111", 1);
        String sn = only("SM2").getStringSerialNumber();

        // The password change is keyed by the user name "alice", while verifyPwd is keyed by the
        // serial number.
        assertTrue(support.changeCertPassword("alice", "111111", "222222"));
        assertTrue(support.verifyPwd(sn, "222222"));
        assertFalse(support.verifyPwd(sn, "111111"));
        // One wrong attempt after a right one leaves the error count at 1.
        assertEquals(1, support.getPinErrNum());
    }

    @Test
    public void exportThenImportGivesTheSameCertificateAndDeleteRemovesIt() throws Exception {
        support.requestCert("dev-1", "carol", "111111", 50625, 1024);
        CertEntry rsa = only("RSA");
        // The export is named "backup". The import below reads backup.pfx from the folder root, so
        // the exported file lands there.
        assertTrue(support.exportSm2Cert(rsa.getStringSerialNumber(), "111111", "backup"));

        // Deleting first empties the list, so the only RSA entry afterwards is the imported one.
        assertTrue(support.deleteCert(rsa.getStringSerialNumber(), "111111"));
        assertTrue(support.getCertList().isEmpty());
        support.importCert(new File(dir.getRoot(), "backup.pfx").getPath(), "111111");
        // The imported certificate is the same, and the original password still opens its key.
        assertEquals(rsa.getBase64Cert(), only("RSA").getBase64Cert());
        assertTrue(support.verifyPwd(rsa.getStringSerialNumber(), "111111"));
    }

    @Test
    public void wrongSmsCodeAndWrongPasswordAreRefused() throws Exception {
        String code = support.getIdentifyCode(4);
        // The four-argument call runs first. The five-argument call below then refuses a wrong
        // code with C0100106 and, given the code from CaStub, creates the SM2 entry used next.
        support.sendSmsWithIdentifyCode("bob", "111111", PHONE, code);
        try {
            support.sendSmsWithIdentifyCode("bob", "111111", PHONE, code, "wrong");
            fail();
        } catch (PNXCertException e) {
            assertEquals("C0100106", e.getErrorCode());
        }
        support.sendSmsWithIdentifyCode("bob", "111111", PHONE, code, CaStub.smsCode(PHONE));
        String sn = only("SM2").getStringSerialNumber();
        try {
            // A wrong password is refused with C0100104 both for a password change and for
            // deletion; the size check below confirms that nothing was deleted.
            support.changeCertPassword("bob", "wrong", "222222");
            fail();
        } catch (PNXCertException e) {
            assertEquals("C0100104", e.getErrorCode());
        }
        try {
            support.deleteCert(sn, "wrong");
            fail();
        } catch (PNXCertException e) {
            assertEquals("C0100104", e.getErrorCode());
        }
        assertEquals(1, support.getCertList().size());

        UIASCertManager uias = new UIASCertManager();
        // A one-element array lets the anonymous subclass hand back the P10 request it produced,
        // because a captured local must be effectively final.
        final P10RequestData[] request = new P10RequestData[1];
        SoftHandler soft = new SoftHandler() {
            @Override
            public P10RequestData genP10Request(String subject, String alg, int keySize) throws Exception {
                return request[0] = super.genP10Request(subject, alg, keySize);
            }
        };
        uias.setCertHandler(soft);
        try {
            // A wrong SMS code is refused with C0100103 and adds no entry; the list still holds
            // only the earlier SM2 certificate.
            uias.genSM2Cert("wrong", "111111", server.getHost(), server.getPort());
            fail();
        } catch (PNXCertException e) {
            assertEquals("C0100103", e.getErrorCode());
        }
        assertEquals(1, uias.getCertList().size());
        // delKeyEntry returns false for the CKID of the refused request, so no key is left under
        // it.
        assertFalse("the failed request's waiting key is removed", soft.delKeyEntry(request[0].getCKID()));
    }
}
