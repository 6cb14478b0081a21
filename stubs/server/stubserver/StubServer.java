/*
 * Stand-in for the app's backend API server (not served): the user API under /clip_api/v1.0/ and
 * the playlist/video API under /playlist/api/v1/ on one port of 127.0.0.1, answering in the
 * envelope {"Status":0,"ErrMsg":"","Data":...} with a Date header. It also serves the files its
 * answers link to: solid PNGs at /img/<rrggbb>-<w>x<h>.png, seeded video bytes at /media/<id>.mp4,
 * uploaded avatars at /avatars/<file>, and the Firebase Storage stand-in's files (folder: System
 * property firebase.storage.dir, default java.io.tmpdir/firebase-storage) at /storage/<bucket>/<path>.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String[] BASES = {"/clip_api/v1.0/", "/playlist/api/v1/"};
    private static final Pattern IMAGE = Pattern.compile("/img/([0-9a-fA-F]{6})-(\\d{1,4})x(\\d{1,4})\\.png");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    // An ftyp box: enough of an MP4 for a player shadow
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};

    private final HttpServer server;
    private final String baseUrl;
    private final Backend backend;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        backend = new Backend(baseUrl);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server with freshly seeded state; port 0 picks a free port.
     */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /**
     * The push tokens the server keeps for a user, by device id; for tests, the app never asks.
     */
    public Map<String, String> pushTokens(String name) {
        synchronized (backend) {
            return backend.pushTokens(name);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            date.setTimeZone(TimeZone.getTimeZone("GMT"));
            exchange.getResponseHeaders().set("Date", date.format(new Date()));
            for (String base : BASES) {
                if (path.startsWith(base)) {
                    api(exchange, path.substring(base.length()), body);
                    return;
                }
            }
            byte[] file = exchange.getRequestMethod().equals("GET") ? file(path) : null;
            if (file == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String type = path.endsWith(".mp4") ? "video/mp4" : imageType(file);
                send(exchange, 200, type != null ? type : URLConnection.guessContentTypeFromName(path), file);
            }
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String endpoint, byte[] body) throws IOException {
        if (!Backend.ENDPOINTS.contains(endpoint)) {
            send(exchange, 404, "text/plain", ("no endpoint " + endpoint).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!exchange.getRequestMethod().equals(Backend.GETS.contains(endpoint) ? "GET" : "POST")) {
            send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(type, body, params);
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            Object data;
            synchronized (backend) {
                data = backend.call(endpoint, params, new String(body, StandardCharsets.UTF_8));
            }
            envelope.put("Status", 0);
            envelope.put("ErrMsg", "");
            envelope.put("Data", data);
        } catch (Backend.ApiError e) {
            // Codes with a leading zero ("005") stay strings so the client reads them back as sent
            envelope.put("Status", e.code.matches("-?[1-9][0-9]*") ? (Object) Integer.valueOf(e.code) : e.code);
            envelope.put("ErrMsg", e.getMessage());
            envelope.put("Data", null);
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private byte[] file(String path) throws IOException {
        Matcher image = IMAGE.matcher(path);
        if (image.matches()) {
            int width = Integer.parseInt(image.group(2)), height = Integer.parseInt(image.group(3));
            return width > 0 && height > 0 && width <= 2048 && height <= 2048
                    ? png(width, height, Integer.parseInt(image.group(1), 16)) : null;
        }
        synchronized (backend) {
            if (path.startsWith("/media/") && path.endsWith(".mp4")) {
                return backend.isVideo(path.substring(7, path.length() - 4)) ? MP4 : null;
            }
            if (path.startsWith("/avatars/")) {
                return backend.avatar(path.substring(9));
            }
        }
        if (path.startsWith("/storage/")) {
            Path root = Paths.get(System.getProperty("firebase.storage.dir",
                    Paths.get(System.getProperty("java.io.tmpdir"), "firebase-storage").toString())).toAbsolutePath().normalize();
            Path file = root.resolve(path.substring(9)).normalize();
            return file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        }
        return null;
    }

    /**
     * The image type of PNG or JPEG bytes, null for anything else.
     */
    static String imageType(byte[] data) {
        if (data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        }
        return data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? "image/jpeg" : null;
    }

    /**
     * A solid RGB PNG, written by hand so no java.awt is needed.
     */
    static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflater.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        // 8-bit truecolour, deflate, no filter, no interlace
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(out);
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.writeInt(data.length);
        png.write(name);
        png.write(data);
        png.writeInt((int) crc.getValue());
    }

    private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            params.put(URLDecoder.decode(key, "UTF-8"), equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
    }

    /**
     * Text parts of a multipart/form-data body, by their form-data name.
     */
    private static void parseMultipart(String type, byte[] body, Map<String, String> params) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find()) {
                String value = part.substring(split + 4);
                value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
                params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
