package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app calls, none of which can be had here: the app's own server
 * (form POSTs of p0..pN under /fo4book/, p0 AES-encrypted with the keys in the app's strings
 * abcd and efgh), the game's open API (/nexon/, /static/), its data-center pages (/web/), the
 * image host (/img/ and the upload at /imgur/) and the help and terms pages (/page/).
 * It answers every call from the request and its data (stubs/server/data.json), keeps what is
 * written in memory, and draws a plain placeholder PNG for each image. The port comes from the
 * system property or environment variable stub.port / STUB_PORT (default 18765, the port the
 * app's strings name).
 */
public class StubServer {
    private static StubServer instance;

    final HttpServer http;
    final JSONObject data;
    final Handlers handlers;
    private final byte[] key;
    private final String salt;
    private final String apiKey;
    /** The last form each app-server path received, decrypted, for tests. */
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();

    public static synchronized StubServer start() {
        if (instance == null) {
            String port = System.getProperty("stub.port", System.getenv().getOrDefault("STUB_PORT", "18765"));
            try {
                instance = new StubServer(Integer.parseInt(port), Paths.get("."));
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) {
        StubServer server = start();
        System.out.println("stub server on http://localhost:" + server.http.getAddress().getPort() + "/");
    }

    StubServer(int port, Path root) throws IOException, JSONException {
        String strings = new String(Files.readAllBytes(root.resolve("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        salt = stringResource(strings, "abcd");
        key = hex(stringResource(strings, "efgh"));
        apiKey = stringResource(strings, "nexon_api_key");
        data = new JSONObject(new String(Files.readAllBytes(root.resolve("stubs/server/data.json")), StandardCharsets.UTF_8));
        handlers = new Handlers(this);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.createContext("/", this::handle);
        http.start();
    }

    private static String stringResource(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException("no string " + name);
        }
        return m.group(1);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Undoes CryptoHelper.encryptAes: hex, AES with the app's key, then the salt cut off. */
    String decrypt(String hexText) {
        if (hexText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            String text = new String(cipher.doFinal(hex(hexText)), StandardCharsets.UTF_8);
            return text.endsWith(salt) ? text.substring(0, text.length() - salt.length()) : text;
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized Map<String, String> lastRequest(String path) {
        return lastRequests.get(path);
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(k, v);
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            if (path.startsWith("/fo4book/")) {
                String name = path.substring("/fo4book/".length()).replace(".jsp", "");
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                form.put("p0", decrypt(form.get("p0")));
                synchronized (this) {
                    lastRequests.put(name, form);
                }
                Object result = handlers.app(name, form);
                out = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/nexon/") || path.startsWith("/static/")) {
                if (!apiKey.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                    status = 401;
                    out = "{\"message\":\"Unauthorized\"}".getBytes(StandardCharsets.UTF_8);
                } else {
                    Object result = handlers.openApi(path.substring(path.indexOf('/', 1) + 1), parseForm(ex.getRequestURI().getRawQuery()));
                    if (result == null) {
                        status = 404;
                        result = "{\"message\":\"Not Found\"}";
                    }
                    out = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.startsWith("/web/")) {
                type = "text/html; charset=utf-8";
                Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
                form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                out = handlers.dataCenter(path.substring("/web/".length()), form).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/imgur/")) {
                out = handlers.upload(body).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/img/")) {
                type = "image/png";
                byte[] uploaded = handlers.uploaded(path);
                out = uploaded != null ? uploaded : placeholder(path);
            } else if (path.startsWith("/page/")) {
                type = "text/html; charset=utf-8";
                // Every path under /page/ gets the same short page, with only the text after
                // /page/ as its heading and one fixed line below it, unlike the app's real help
                // and terms pages, which carry their own text.
                out = ("<html><body><h3>" + path.substring(6) + "</h3><p>안내 페이지</p></body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                out = "{}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 200;
            out = "{\"errMsg\":\"서버 오류\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A 48x48 PNG filled with one colour per kind of image (the folder after /img/). */
    static byte[] placeholder(String path) throws IOException {
        String[] parts = path.split("/");
        String kind = parts.length > 2 ? parts[2] : "";
        int rgb;
        switch (kind) {
            case "player": rgb = 0x78909C; break;
            case "action": rgb = 0x90A4AE; break;
            case "season": rgb = 0xFFB300; break;
            case "team": case "club": rgb = 0x3F51B5; break;
            case "league": rgb = 0x4CAF50; break;
            case "nation": rgb = 0xF44336; break;
            case "division": rgb = 0x9C27B0; break;
            default: rgb = 0x607D8B;
        }
        return png(48, 48, rgb);
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + w * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        ihdr.write(new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws IOException {
        out.write(new byte[]{(byte) (d.length >> 24), (byte) (d.length >> 16), (byte) (d.length >> 8), (byte) d.length});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(d);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(d);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
