package stubs;

/**
 * Stand-in data for the portal: the private key of the SM2 encryption certificate that the app
 * carries as the asset certificate.cer (made once for the portal stand-in, not the real portal's).
 * The portal stand-in opens the envelopes of the page's "encrypt" call and of the face check with
 * it: new EnevlopeManager().open_enevlope(envelope, PortalKey.privateKey()).
 */
public final class PortalKey {

    /** PKCS#8, Base64. */
    public static final String PRIVATE_KEY =
            "MIGTAgEAMBMGByqGSM49AgEGCCqBHM9VAYItBHkwdwIBAQQgPpe01LjpWbtipADM5ED+ifnxnoBVN/H9e1geJOpLpg2gCgYIKoEcz1UBgi2hRANCAARcgkm3zckloIjzLZck9XjQyfUuBfUrL6UczkgI3IjR1Kcv1129MzyKW8UGj/9OZTeGWSfSHRinaTDcMaAreieI";

    private PortalKey() {
    }

    public static cn.com.talvevo.ida.util.pki.cipher.JKey privateKey() {
        return new cn.com.talvevo.ida.util.pki.cipher.JKey("SM2_Private",
                cn.com.talvevo.ida.util.pki.encoders.Base64.decode(PRIVATE_KEY));
    }
}
