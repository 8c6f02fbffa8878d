package cn.com.talvevo.ida.util.pki.cipher.softsm;

/**
 * State of a step-wise SM4 operation in a device session; the soft library keeps its state in the
 * provider's Cipher instead.
 */
public class Sm4_Context {
}
