/*
 * Serves POST gateway.do: a request whose params string carries a valid SHA256withRSA signature
 * under PUBLIC_KEY and a well-formed idCardNum gets a fresh access code and a product redirect URL
 * on the requesting host, and every answer, failures included, comes back as Base64 JSON under
 * "response".
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;

/**
 * Stand-in for the traffic insurance gateway (POST gateway.do): checks the request's signature with
 * the public key of the app's signing pair (RSATool.main; the app holds the private key in
 * SimulateAccess.PRIVATE_KEY) and answers {"response": Base64 of the JSON result}. A good request
 * gets an access code and a redirect URL, with a query, to the product page on this server.
 */
public final class GatewayStub {

    public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxhQxR3ivy1H8GRKAHAEwhbvbJKA2ET1YIkXv/JTjAqu4vPirZkFD0VYuZZgSA5qaLI8ZNeu18+oljjGx16a095Y1Dc/TfSihTH5G6NDhhk0/i9XCnc0EY/TVHI0rTi8oVGw4Rr37OOBehCD8EZCgEBSUuLq7aV0hLa7d0fSXASGr3E/y9JFz6gCcaSNWMLj3As/mZpSDUBRK7lZSKFlCWd0B7yCbpVpJMoQ+A7i3mr3UYpKv7Ui2q1JYl+B37i3+2EHXYXqrwKXbmyWSDhLb1MSYdxKNxdzyh5dh1Abbm5zA6oiXo3HBxNBMrUziaU6kg/f53Pzl1/uOxzLr8beQ+wIDAQAB";

    private GatewayStub() {
    }

    static void register(HttpServer server) {
        server.createContext("/gateway.do", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            JsonObject result;
            try {
                result = answer(JsonParser.parseString(PortalStub.read(exchange.getRequestBody())).getAsJsonObject(), host);
            } catch (Exception e) {
                result = failure("INVALID_REQUEST", "请求无法解析");
            }
            JsonObject res = new JsonObject();
            res.addProperty("response", Base64.getEncoder().encodeToString(result.toString().getBytes(StandardCharsets.UTF_8)));
            PortalStub.send(exchange, res.toString());
        });
    }

    static JsonObject answer(JsonObject req, String host) throws Exception {
        String params = req.get("params").getAsString();
        if (!verify(params, req.get("sign").getAsString())) {
            return failure("INVALID_SIGN", "签名验证失败");
        }
        JsonObject p = JsonParser.parseString(params).getAsJsonObject();
        if (!PortalStub.idNumber(p.get("idCardNum").getAsString())) {
            return failure("INVALID_PARAM", "身份证号码格式错误");
        }
        String accessCode = UUID.randomUUID().toString().replace("-", "");
        JsonObject data = new JsonObject();
        data.addProperty("accessCode", accessCode);
        data.addProperty("redirectUrl", "http://" + host + "/traffic/product?productId="
                + p.get("productId").getAsString() + "&accessCode=" + accessCode);
        JsonObject res = new JsonObject();
        res.addProperty("code", "SUCCESS");
        res.addProperty("message", "成功");
        res.add("data", data);
        return res;
    }

    static boolean verify(String content, String sign) {
        try {
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonObject failure(String code, String message) {
        JsonObject res = new JsonObject();
        res.addProperty("code", code);
        res.addProperty("message", message);
        return res;
    }
}
