package stubs;

import cn.com.talvevo.mctk.crypto.manager.EnevlopeManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the service portal's API (HttpConstant.BASE_URL_FORMAL, "Affairs/..."): the face
 * comparisons of BusinessApi. No face is compared with a card photo here: a request passes when its
 * ID number is well formed, its name is given (else code 37), its ID card has not expired (when an
 * end date is sent) and its photo decodes as an image. Also the app's latest release
 * (HttpConstant.PATH_SELF_UPDATE) with its package, and the files the page downloads
 * ("files/<name>", only with a token).
 */
public final class PortalStub {

    static final String APP_PACKAGE = "com.fenvero.runonce";
    // "versionCode versionName"; a system property, so that every stand-in in the process sees it
    private static final String RELEASE = "stubs.release";

    static final String AFFAIRS = "/Affairs/";

    private PortalStub() {
    }

    static void register(HttpServer server) {
        server.createContext(AFFAIRS + "enchiridion/checkFaceSecret", json(body -> checkFace(open(body.get("jd").getAsString()))));
        server.createContext(AFFAIRS + "enchiridion/checkFaceByExpiryDay", json(PortalStub::checkFace));
        // HttpConstant.getUrl("/enchiridion/comparealive") gives this double slash
        server.createContext(AFFAIRS + "/enchiridion/comparealive", json(PortalStub::compareAlive));
        server.createContext(AFFAIRS + "appclient/api/app/latest/", PortalStub::latest);
        server.createContext(AFFAIRS + "appclient/download/", PortalStub::apk);
        server.createContext(AFFAIRS + "files/", PortalStub::file);
        // BusinessApi.imageIdentify's "//fms/services/..." path: the server reads "//fms" as an authority
        server.createContext("/services/rest/remoteHumanService/findhumansFromUploadPicOfferTo54Department", json(PortalStub::identify));
    }

    /** Publishes a release: the update check answers with it from then on (at first 10505, 1.5.5). */
    public static void release(int versionCode, String versionName) {
        System.setProperty(RELEASE, versionCode + " " + versionName);
    }

    private static String[] release() {
        return System.getProperty(RELEASE, "10505 1.5.5").split(" ");
    }

    /** {versionCode, versionName, url, description} of the package named in the path; 404 for another. */
    static void latest(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.substring(path.lastIndexOf('/') + 1).equals(APP_PACKAGE)) {
            status(exchange, 404);
            return;
        }
        String[] release = release();
        JsonObject res = new JsonObject();
        res.addProperty("versionCode", Integer.parseInt(release[0]));
        res.addProperty("versionName", release[1]);
        res.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + AFFAIRS
                + "appclient/download/" + APP_PACKAGE + "-" + release[0] + ".apk");
        res.addProperty("description", "V" + release[1] + " 更新说明");
        send(exchange, res.toString());
    }

    /** The release's package file (no real APK: its name and version). */
    static void apk(HttpExchange exchange) throws IOException {
        String[] release = release();
        String name = exchange.getRequestURI().getPath().substring((AFFAIRS + "appclient/download/").length());
        if (!name.equals(APP_PACKAGE + "-" + release[0] + ".apk")) {
            status(exchange, 404);
            return;
        }
        bytes(exchange, ("package " + APP_PACKAGE + " version " + release[1]).getBytes(StandardCharsets.UTF_8));
    }

    /** files/<name>: 401 without the Authorization token, else a document made for that name and token. */
    static void file(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || token.isEmpty()) {
            status(exchange, 401);
            return;
        }
        String name = exchange.getRequestURI().getPath().substring((AFFAIRS + "files/").length());
        bytes(exchange, (name + "\n" + token + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static void status(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    static void bytes(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The envelope's JSON (Photo2CardCompareForPublicSecurityBean), opened with certificate.cer's key. */
    static JsonObject open(String jd) throws Exception {
        byte[] json = new EnevlopeManager().open_enevlope(Hex.decode(jd), PortalKey.privateKey());
        return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** checkFace*: {code, tag, reason, result = uuid}. */
    static JsonObject checkFace(JsonObject req) {
        JsonObject res = new JsonObject();
        String failure = failure(req);
        if (failure == null) {
            res.addProperty("code", 0);
            res.addProperty("tag", 1);
            res.addProperty("reason", "比对成功");
            res.addProperty("result", UUID.randomUUID().toString());
        } else {
            res.addProperty("code", failure.isEmpty() ? 37 : 1);
            res.addProperty("tag", 0);
            res.addProperty("reason", failure.isEmpty() ? "姓名与身份证号不一致" : failure);
        }
        return res;
    }

    /** comparealive: {code, reason, result: {uuid, data: {results: [{score}]}}}. */
    static JsonObject compareAlive(JsonObject req) {
        JsonObject res = new JsonObject();
        String failure = failure(req);
        if (failure == null) {
            JsonObject score = new JsonObject();
            score.addProperty("score", "100");
            JsonArray results = new JsonArray();
            results.add(score);
            JsonObject data = new JsonObject();
            data.add("results", results);
            JsonObject result = new JsonObject();
            result.addProperty("uuid", UUID.randomUUID().toString());
            result.add("data", data);
            res.addProperty("code", 0);
            res.add("result", result);
        } else {
            res.addProperty("code", failure.isEmpty() ? 37 : 1);
            res.addProperty("reason", failure.isEmpty() ? "姓名与身份证号不一致" : failure);
        }
        return res;
    }

    /** Image identify: {code, reason, page: {pageNum, pageSize, total, list}}; nobody is on file here. */
    static JsonObject identify(JsonObject req) {
        JsonObject res = new JsonObject();
        if (image(string(req, "file64"))) {
            JsonObject page = new JsonObject();
            page.addProperty("pageNum", string(req, "pageNum"));
            page.addProperty("pageSize", string(req, "pageSize"));
            page.addProperty("total", 0);
            page.add("list", new JsonArray());
            res.addProperty("code", 0);
            res.add("page", page);
        } else {
            res.addProperty("code", 1);
            res.addProperty("reason", "图片无法识别");
        }
        return res;
    }

    /** null when the request passes, "" when the name is missing (code 37), else the reason. */
    private static String failure(JsonObject req) {
        if (string(req, "name").trim().isEmpty()) {
            return "";
        }
        if (!idNumber(string(req, "idCard"))) {
            return "身份证号码格式错误";
        }
        if (expired(string(req, "endDate"))) {
            return "身份证已过期";
        }
        return image(string(req, "strPhoto")) ? null : "照片无法识别";
    }

    /** 18 characters: 17 digits with a real birth date, then the ISO 7064 MOD 11-2 check character. */
    static boolean idNumber(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            format.parse(id.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    /** An end date (digits yyyyMMdd, separators allowed) before today; "长期" and none never expire. */
    static boolean expired(String endDate) {
        String digits = endDate.replaceAll("\\D", "");
        if (digits.length() != 8) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return digits.compareTo(format.format(new Date())) < 0;
    }

    /** Base64 (line breaks and a data URI prefix allowed) of a picture ImageIO can read. */
    static boolean image(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64.substring(base64.indexOf(',') + 1));
            return bytes.length > 0 && ImageIO.read(new ByteArrayInputStream(bytes)) != null;
        } catch (IllegalArgumentException | IOException e) {
            return false;
        }
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    interface Answer {
        JsonObject answer(JsonObject request) throws Exception;
    }

    /** POSTed JSON in, JSON out; a body that can't be read is a failure answer, not an HTTP error. */
    static HttpHandler json(Answer answer) {
        return exchange -> {
            JsonObject res;
            try {
                res = answer.answer(JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject());
            } catch (Exception e) {
                res = new JsonObject();
                res.addProperty("code", 1);
                res.addProperty("reason", "请求无法解析");
            }
            send(exchange, res.toString());
        };
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
