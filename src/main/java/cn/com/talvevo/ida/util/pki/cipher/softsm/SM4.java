package cn.com.talvevo.ida.util.pki.cipher.softsm;

import org.bouncycastle.crypto.engines.SM4Engine;

/**
 * SM4 block cipher (the provider's).
 */
public class SM4 extends SM4Engine {
}
