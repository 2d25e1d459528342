// Stand-in for the identity service the SDK posts to (ticket, OCR, identity check, face match), which
// can't be had: one small HTTP server on loopback, reading its apps, people and ID card from a data
// file. OCR answers that card; the face score is computed from the two images received.
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class RpcServiceStub {
    private final Properties data = new Properties();
    private final HttpServer server;

    public RpcServiceStub(int port, String dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String reply;
        try {
            if (path.endsWith("/checkStatus")) {
                reply = ticket(params);
            } else if (!signed(params)) {
                reply = fail(100002, "bad signature");
            } else if (path.endsWith("/ocr")) {
                reply = ocr(params);
            } else if (path.endsWith("/idCardAuth")) {
                reply = identity(params);
            } else if (path.endsWith("/faceMatch")) {
                reply = faceMatch(params);
            } else {
                reply = fail(100404, "no such service");
            }
        } catch (Exception e) {
            reply = fail(100500, e.toString());
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // appId and appKey come Base64-encoded; data = md5(appId + appKey + timeStamp)
    private String ticket(Map<String, String> params) throws Exception {
        String appId = decode(params.get("appId"));
        String appKey = decode(params.get("appKey"));
        if (!appKey.equals(data.getProperty("app." + appId))) {
            return fail(100001, "unknown app");
        }
        return "{\"code\":200000,\"message\":" + quote(UUID.randomUUID().toString())
                + ",\"data\":" + quote(md5(appId + appKey + params.get("timeStamp"))) + "}";
    }

    // HMAC-SHA1, keyed with the app's key, over the sorted key+value pairs but sign, in Base64
    private boolean signed(Map<String, String> params) throws Exception {
        String key = data.getProperty("app." + params.get("appId"));
        if (key == null) {
            return false;
        }
        StringBuilder meta = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                meta.append(entry.getKey()).append(entry.getValue());
            }
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String sign = Base64.getEncoder().encodeToString(mac.doFinal(meta.toString().getBytes(StandardCharsets.UTF_8)));
        return sign.equals(params.get("sign"));
    }

    // ocrType 0 answers the card's front, 1 its back
    private String ocr(Map<String, String> params) {
        if (image(params.get("image")) == null) {
            return fail(100003, "no ID card in the image");
        }
        String side = "0".equals(params.get("ocrType")) ? "front." : "back.";
        StringBuilder fields = new StringBuilder();
        for (String name : new TreeSet<>(data.stringPropertyNames())) {
            if (name.startsWith(side)) {
                fields.append(fields.length() == 0 ? "" : ",").append(quote(name.substring(side.length())))
                        .append(":").append(quote(data.getProperty(name)));
            }
        }
        return "{\"code\":200000,\"data\":{" + fields + "}}";
    }

    private String identity(Map<String, String> params) {
        String name = data.getProperty("person." + params.get("idNum"));
        if (name == null || !name.equals(params.get("name"))) {
            return fail(100004, "no such person");
        }
        return "{\"code\":200000,\"data\":{\"result\":\"match\"}}";
    }

    // score: 100 less the mean difference, in percent, of the two images' 16x16 grey thumbnails
    private String faceMatch(Map<String, String> params) {
        BufferedImage live = image(params.get("liveImage"));
        BufferedImage card = image(params.get("idCardImage"));
        if (live == null || card == null) {
            return "{\"code\":200000,\"data\":{\"faceMatchData\":{\"code\":\"1\",\"message\":\"no face\"}}}";
        }
        double difference = 0;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                difference += Math.abs(grey(live, x, y) - grey(card, x, y));
            }
        }
        String score = String.format(Locale.ROOT, "%.2f", 100 - difference / 256 / 255 * 100);
        return "{\"code\":200000,\"data\":{\"faceMatchData\":{\"code\":\"0\",\"score\":" + quote(score) + "}}}";
    }

    private static int grey(BufferedImage image, int x, int y) {
        int rgb = image.getRGB(x * image.getWidth() / 16, y * image.getHeight() / 16);
        return (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
    }

    private static BufferedImage image(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64 == null ? "" : base64), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String fail(int code, String message) {
        return "{\"code\":" + code + ",\"message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
