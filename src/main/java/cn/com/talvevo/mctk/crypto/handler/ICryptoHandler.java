package cn.com.talvevo.mctk.crypto.handler;

/**
 * Where the crypto managers' keys live, set through setHandler; without one they use the soft key
 * store of PNXClientContext.
 */
public interface ICryptoHandler {
}
