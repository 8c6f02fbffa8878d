/*
 * Maps crypto error codes to readable descriptions through a static table filled once when the
 * class loads. getDec looks a code up in that table and falls back to a fixed unknown-error text
 * when the code is absent, so callers never get null back.
 */
package cn.com.talvevo.mctk.crypto.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Descriptions of the crypto error codes.
 */
public class CryptoExceptionCodeDec {

    private static final Map<String, String> DEC = new HashMap<String, String>();

    static {
        DEC.put("C0200001", "参数为空");
        DEC.put("C0200010", "不支持的算法");
        DEC.put("C0200011", "证书或公钥无法解析");
        DEC.put("C0200012", "密钥库未初始化");
        DEC.put("C0200013", "未找到可用的私钥（证书或密码错误）");
        DEC.put("C0200020", "信封加密失败");
        DEC.put("C0200021", "信封数据格式错误");
        DEC.put("C0200022", "私钥无法打开信封");
        DEC.put("C0200023", "信封内容解密失败");
        DEC.put("C0200029", "对称加密失败");
        DEC.put("C0200030", "对称解密失败");
        DEC.put("C0200031", "生成对称密钥失败");
        DEC.put("C0200032", "入信封失败");
        DEC.put("C0200033", "出信封失败");
        DEC.put("C0200034", "非对称加密失败");
        DEC.put("C0200035", "非对称解密失败");
        DEC.put("C0200040", "签名失败");
        DEC.put("C0200041", "验签失败");
    }

    /**
     * A null code also gets the fallback, because a HashMap lookup by null finds no entry here.
     */
    public static String getDec(String code) {
        String dec = DEC.get(code);
        return dec == null ? "未知错误" : dec;
    }
}
