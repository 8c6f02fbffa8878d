package cn.com.talvevo.ida.util.pki.cipher.softsm;

/**
 * SM3 digest (the provider's).
 */
public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest {
}
