// Stand-in for the app's backend (see ApiServer): upload tokens, the upload host that the Qiniu SDK
// (com.qiniu:qiniu-android-sdk, whose zone QiniuUploader points at this server) puts files to, and
// the uploaded files read back under /img/.
package server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes of uploads: "getToken" hands out a Qiniu upload token for a bucket; POST / takes the SDK's
 * multipart form upload (token, key, file) and stores the file in "files" under its key; GET
 * /img/KEY returns a stored file.
 */
public class UploadRoutes {

    private static final String ACCESS_KEY = "cc-stand-in";
    /** Qiniu's etag hashes a file in blocks of 4 MB. */
    private static final int BLOCK = 4 * 1024 * 1024;

    public static void register(final ApiServer server) {
        // The secret is drawn anew on each start, so a token made before a restart fails here,
        // unlike Qiniu, whose secret key stays fixed.
        final byte[] secret = new byte[20];
        new SecureRandom().nextBytes(secret);
        // A token valid for an hour, made as Qiniu makes them: accessKey:sign:policy, the policy the
        // URL-safe Base64 of {"scope":bucket,"deadline":seconds} and sign its HMAC-SHA1.
        server.route("getToken", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(Map<String, String> p, ApiServer.Session s) throws Exception {
                String bucket = p.get("bucket") == null ? "" : p.get("bucket").trim();
                if (bucket.isEmpty()) {
                    throw ApiServer.ApiError.fail("没有指定空间");
                }
                String policy = base64(new JSONObject().put("scope", bucket)
                        .put("deadline", System.currentTimeMillis() / 1000 + 3600).toString().getBytes(StandardCharsets.UTF_8));
                return new JSONObject().put("token", ACCESS_KEY + ":" + base64(hmac(secret, policy)) + ":" + policy);
            }
        });
        // The form upload; answers {"hash","key"} (or {"error"}) with an X-Reqid as Qiniu's host does.
        server.page("/", new ApiServer.PageHandler() {
            @Override
            public ApiServer.Page handle(String method, String path, Map<String, String> query, String contentType, byte[] body)
                    throws Exception {
                if (!"POST".equals(method)) {
                    return null;
                }
                Map<String, byte[]> form = multipart(contentType, body);
                String[] token = text(form.get("token")).split(":");
                if (token.length != 3 || !ACCESS_KEY.equals(token[0]) || !token[1].equals(base64(hmac(secret, token[2])))) {
                    return reply(server, 401, new JSONObject().put("error", "bad token"));
                }
                JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8));
                if (policy.optLong("deadline") < System.currentTimeMillis() / 1000) {
                    return reply(server, 401, new JSONObject().put("error", "expired token"));
                }
                byte[] file = form.get("file");
                if (file == null) {
                    return reply(server, 400, new JSONObject().put("error", "file is required"));
                }
                String hash = etag(file);
                String key = form.containsKey("key") ? text(form.get("key")) : hash;
                String scope = policy.optString("scope");
                String bucket = scope.split(":")[0];
                if (scope.contains(":") && !scope.equals(bucket + ":" + key)) {
                    return reply(server, 403, new JSONObject().put("error", "key doesn't match with scope"));
                }
                // An existing key is always overwritten, even under a bucket-only scope, where
                // Qiniu refuses to replace a file with other content.
                server.table("files").put(key, new JSONObject().put("key", key).put("bucket", bucket).put("hash", hash)
                        .put("fsize", file.length).put("data", Base64.getEncoder().encodeToString(file)));
                return reply(server, 200, new JSONObject().put("hash", hash).put("key", key));
            }
        });
        // A stored file; a Qiniu style suffix ("-200.png", "-640s.png") asks for the same file.
        server.page("/img/", new ApiServer.PageHandler() {
            @Override
            public ApiServer.Page handle(String method, String path, Map<String, String> query, String contentType, byte[] body) {
                String key = path.substring("/img/".length());
                JSONObject file = server.table("files").get(key);
                // The stored bytes come back unscaled, whereas Qiniu applies the named style.
                String stem = key.replaceFirst("-[0-9a-z]+\\.(png|jpg)$", "");
                // an avatar's iconId is its key cut at the first dot ("abc.jpg" is shown as "abc-200.png")
                for (JSONObject stored : server.table("files").values()) {
                    String name = stored.optString("key");
                    if (file == null && (name.equals(stem) || name.startsWith(stem + "."))) {
                        file = stored;
                    }
                }
                if (file == null) {
                    return null;
                }
                String type = URLConnection.guessContentTypeFromName(file.optString("key"));
                return new ApiServer.Page(200, type == null ? "application/octet-stream" : type,
                        Base64.getDecoder().decode(file.optString("data")));
            }
        });
    }

    private static ApiServer.Page reply(ApiServer server, int status, JSONObject json) {
        return new ApiServer.Page(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8))
                .header("X-Reqid", server.newId());
    }

    /** The fields of a multipart/form-data body by name; a file's field holds its bytes. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> fields = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return fields;
        }
        String boundary = "--" + contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (name.find()) {
                String content = part.substring(end + 4);
                content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
                fields.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return fields;
    }

    /** Qiniu's etag: 0x16 + SHA-1 of a file of one block, else 0x96 + SHA-1 of its blocks' SHA-1s. */
    static String etag(byte[] data) throws Exception {
        if (data.length <= BLOCK) {
            return base64(prefixed(0x16, sha1(data)));
        }
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        for (int from = 0; from < data.length; from += BLOCK) {
            blocks.write(sha1(Arrays.copyOfRange(data, from, Math.min(data.length, from + BLOCK))));
        }
        return base64(prefixed(0x96, sha1(blocks.toByteArray())));
    }

    private static byte[] prefixed(int first, byte[] rest) {
        byte[] all = new byte[rest.length + 1];
        all[0] = (byte) first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    private static byte[] sha1(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    private static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static String text(byte[] field) {
        return field == null ? "" : new String(field, StandardCharsets.UTF_8);
    }
}
