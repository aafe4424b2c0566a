// Stand-in for the vehicle recorder, for tests and the start command; not the real device.
package stubs.device;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain stand-in for the vehicle recorder, bound to 127.0.0.1 only.
 *
 * <p>TCP (default port 8889): JSON requests, one JSON answer each, several per connection. Nothing
 * frames a message: a request is complete when its outermost object closes, so it may arrive in
 * pieces or together with the next one. Answers are {"response": ...} or {"error": "..."} written
 * in one piece without a trailing newline, all non-ASCII characters escaped as \\uXXXX (the app
 * decodes each 2048-byte chunk on its own).
 *
 * <p>HTTP (default port 8080): /conf/movita.cfg, /KSSSchema/&lt;id&gt;.png and /Rec/... (directory
 * listings in the style of lighttpd, files with byte ranges), all from the data folder, except
 * that /Rec/ may be pointed at another folder.
 */
public class DeviceStandIn implements AutoCloseable {

    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_TCP_PORT = 8889;
    public static final int DEFAULT_HTTP_PORT = 8080;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern RANGE = Pattern.compile("^\\s*bytes\\s*=\\s*(\\d*)\\s*-\\s*(\\d*)\\s*(,.*)?$");
    private static final Pattern SCHEMA_IMAGE = Pattern.compile("^[A-Za-z0-9_-]+\\.png$");

    private final Path dataDir;
    private volatile Path recordsDir;
    private volatile int tcpPort = DEFAULT_TCP_PORT;
    private volatile int httpPort = DEFAULT_HTTP_PORT;

    /** Guards password, appData, status and schemas. */
    private final Object lock = new Object();
    private String password;
    private JsonObject appData;
    private JsonObject status;
    private JsonArray schemas;

    private final List<String> scripts = new CopyOnWriteArrayList<>();
    private volatile String scriptAnswer;
    private final List<String> requestTypes = new CopyOnWriteArrayList<>();

    private volatile int throttleBytes;
    private volatile long throttleMillis;

    private ServerSocket serverSocket;
    private HttpServer httpServer;
    private ExecutorService tcpPool;
    private ExecutorService httpPool;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    /** Uses {@link #defaultDataDir()}. */
    public DeviceStandIn() {
        this(defaultDataDir());
    }

    /**
     * Reads appdata.json, status.json and schemas.json from dataDir; the records folder starts as
     * dataDir/Rec. The password starts unset, so the first login is a registration.
     */
    public DeviceStandIn(Path dataDir) {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        reset();
    }

    /** Back to the data files' state: no password, no scripts or requests seen, the data's Rec. */
    public DeviceStandIn reset() {
        synchronized (lock) {
            password = null;
            appData = readJson("appdata.json").getAsJsonObject();
            status = readJson("status.json").getAsJsonObject();
            schemas = readJson("schemas.json").getAsJsonArray();
        }
        scripts.clear();
        requestTypes.clear();
        recordsDir = dataDir.resolve("Rec");
        scriptAnswer = "true";
        return this;
    }

    /** What scriptExecute answers from now on ("true" after reset), e.g. a script's failure. */
    public DeviceStandIn setScriptAnswer(String answer) {
        scriptAnswer = answer;
        return this;
    }

    /** stubs/device/data under the working folder (the project folder under Maven). */
    public static Path defaultDataDir() {
        return Paths.get(System.getProperty("user.dir"), "stubs", "device", "data");
    }

    // ------------------------------------------------------------------ settings and state

    /** Before start(); 0 picks a free port, readable from tcpPort() after start(). */
    public DeviceStandIn setTcpPort(int port) {
        this.tcpPort = port;
        return this;
    }

    /** Before start(); 0 picks a free port, readable from httpPort() after start(). */
    public DeviceStandIn setHttpPort(int port) {
        this.httpPort = port;
        return this;
    }

    public int tcpPort() {
        return tcpPort;
    }

    public int httpPort() {
        return httpPort;
    }

    public Path dataDir() {
        return dataDir;
    }

    public Path recordsDir() {
        return recordsDir;
    }

    /** The folder served under /Rec/; may be changed while running. */
    public DeviceStandIn setRecordsDir(Path dir) {
        this.recordsDir = dir.toAbsolutePath().normalize();
        return this;
    }

    /** null clears it, so the next handShake answers "register". */
    public DeviceStandIn setPassword(String password) {
        synchronized (lock) {
            this.password = password;
        }
        return this;
    }

    public String getPassword() {
        synchronized (lock) {
            return password;
        }
    }

    /** A copy of the app data the device holds now. */
    public JsonObject appData() {
        synchronized (lock) {
            return appData.deepCopy();
        }
    }

    public String appDataJson() {
        return GSON.toJson(appData());
    }

    public DeviceStandIn setAppData(JsonObject data) {
        synchronized (lock) {
            this.appData = data.deepCopy();
        }
        return this;
    }

    public DeviceStandIn setAppData(String json) {
        return setAppData(JsonParser.parseString(json).getAsJsonObject());
    }

    public JsonObject status() {
        synchronized (lock) {
            return status.deepCopy();
        }
    }

    public DeviceStandIn setStatus(String json) {
        JsonObject parsed = JsonParser.parseString(json).getAsJsonObject();
        synchronized (lock) {
            this.status = parsed;
        }
        return this;
    }

    public JsonArray schemas() {
        synchronized (lock) {
            return schemas.deepCopy();
        }
    }

    /** Every script string scriptExecute received, in order. */
    public List<String> scripts() {
        return new ArrayList<>(scripts);
    }

    public void clearScripts() {
        scripts.clear();
    }

    /** Every requestType received (null ones as "null"), in order. */
    public List<String> requests() {
        return new ArrayList<>(requestTypes);
    }

    /** Waits until at least count scripts have run; true if they did within the time. */
    public boolean awaitScripts(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (scripts.size() < count) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * Slows /Rec/ file bodies down to bytesPerChunk bytes every pauseMillis, so a test can pause a
     * download half-way. 0 turns it off (the default).
     */
    public DeviceStandIn setThrottle(int bytesPerChunk, long pauseMillis) {
        this.throttleBytes = Math.max(0, bytesPerChunk);
        this.throttleMillis = Math.max(0, pauseMillis);
        return this;
    }

    // ------------------------------------------------------------------ lifecycle

    public synchronized DeviceStandIn start() throws IOException {
        if (serverSocket != null) {
            return this;
        }
        InetAddress loopback = InetAddress.getByName(HOST);
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(loopback, tcpPort), 50);
        HttpServer hs;
        try {
            hs = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
        } catch (IOException e) {
            ss.close();
            throw e;
        }
        tcpPort = ss.getLocalPort();
        httpPort = hs.getAddress().getPort();

        tcpPool = Executors.newCachedThreadPool(daemonThreads("device-standin-tcp"));
        httpPool = Executors.newCachedThreadPool(daemonThreads("device-standin-http"));

        hs.createContext("/", this::handleHttp);
        hs.setExecutor(httpPool);
        hs.start();

        serverSocket = ss;
        httpServer = hs;
        final ServerSocket accepting = ss;
        tcpPool.execute(() -> acceptLoop(accepting));
        return this;
    }

    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
        httpServer.stop(0);
        tcpPool.shutdownNow();
        httpPool.shutdownNow();
        serverSocket = null;
        httpServer = null;
        tcpPool = null;
        httpPool = null;
    }

    public synchronized boolean isRunning() {
        return serverSocket != null;
    }

    @Override
    public void close() {
        stop();
    }

    // ------------------------------------------------------------------ TCP protocol

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                clients.add(s);
                ExecutorService pool = tcpPool;
                if (pool == null) {
                    s.close();
                    return;
                }
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            } catch (java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            StringBuilder pending = new StringBuilder();
            char[] chunk = new char[2048];
            int n;
            while ((n = in.read(chunk)) != -1) {
                pending.append(chunk, 0, n);
                String message;
                while ((message = nextMessage(pending)) != null) {
                    JsonObject answer = answer(message);
                    out.write(asciiJson(answer).getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the client went away or stop() closed the socket
        } finally {
            clients.remove(s);
        }
    }

    /**
     * Takes the first complete message off the front of pending: a whole JSON object, or (when
     * something other than '{' comes first) the text up to the next '{', returned as is so that
     * it is answered as a bad request. Null while the object is still incomplete.
     */
    static String nextMessage(StringBuilder pending) {
        int start = 0;
        while (start < pending.length() && Character.isWhitespace(pending.charAt(start))) {
            start++;
        }
        if (start == pending.length()) {
            pending.setLength(0);
            return null;
        }
        if (pending.charAt(start) != '{') {
            int next = pending.indexOf("{", start);
            int end = next < 0 ? pending.length() : next;
            String junk = pending.substring(start, end);
            pending.delete(0, end);
            return junk;
        }
        int depth = 0;
        boolean inString = false;
        boolean escaped = false;
        for (int i = start; i < pending.length(); i++) {
            char c = pending.charAt(i);
            if (inString) {
                if (escaped) {
                    escaped = false;
                } else if (c == '\\') {
                    escaped = true;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
                if (depth == 0) {
                    String message = pending.substring(start, i + 1);
                    pending.delete(0, i + 1);
                    return message;
                }
            }
        }
        return null;
    }

    /** The answer to one request text. */
    JsonObject answer(String message) {
        JsonObject request;
        try {
            JsonElement parsed = JsonParser.parseString(message);
            if (!parsed.isJsonObject()) {
                return error("bad-request");
            }
            request = parsed.getAsJsonObject();
        } catch (JsonParseException e) {
            return error("bad-request");
        }
        String type = string(request, "requestType");
        String given = string(request, "password");
        requestTypes.add(String.valueOf(type));

        synchronized (lock) {
            if ("handShake".equals(type)) {
                if (password == null) {
                    return response(new JsonPrimitive("register"));
                }
                return password.equals(given) ? response(new JsonPrimitive("authorized")) : error("unauthorized");
            }
            if ("setPassword".equals(type)) {
                if (given == null || given.isEmpty()) {
                    return response(new JsonPrimitive(false));
                }
                password = given;
                return response(new JsonPrimitive(true));
            }
            if (password != null && !password.equals(given)) {
                return error("unauthorized");
            }
            if (type == null) {
                return error("unknown");
            }
            switch (type) {
                case "getData":
                    return response(appData.deepCopy());
                case "setData": {
                    JsonElement data = request.get("data");
                    if (data == null || !data.isJsonObject()) {
                        return error("bad-request");
                    }
                    appData = data.getAsJsonObject().deepCopy();
                    return response(appData.deepCopy());
                }
                case "getStatus":
                    return response(status.deepCopy());
                case "searchCamera":
                    return response(new JsonPrimitive(true));
                case "scriptExecute": {
                    JsonElement r = request.get("request");
                    String script = r != null && r.isJsonObject() ? string(r.getAsJsonObject(), "script") : null;
                    if (script == null) {
                        return error("bad-request");
                    }
                    scripts.add(script);
                    return response(new JsonPrimitive(scriptAnswer));
                }
                case "KSS Schema":
                    return response(schemas.deepCopy());
                default:
                    return error("unknown");
            }
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static JsonObject response(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("response", value);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    /** JSON text with every non-ASCII character written as a \\uXXXX escape. */
    static String asciiJson(JsonElement e) {
        String json = GSON.toJson(e);
        StringBuilder b = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c < 0x80) {
                b.append(c);
            } else {
                b.append(String.format("\\u%04x", (int) c));
            }
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ HTTP

    private void handleHttp(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                sendText(ex, 405, "method not allowed\n");
                return;
            }
            String path = ex.getRequestURI().getPath();
            if ("/conf/movita.cfg".equals(path)) {
                sendFile(ex, dataDir.resolve("movita.cfg"), "text/plain; charset=utf-8");
            } else if (path.startsWith("/KSSSchema/")) {
                String name = path.substring("/KSSSchema/".length());
                Path file = dataDir.resolve("KSSSchema").resolve(name);
                if (SCHEMA_IMAGE.matcher(name).matches() && Files.isRegularFile(file)) {
                    // Not image/png: on the JVM host, URL.getContent() turns image/png into an
                    // ImageProducer, where Android (and SchemaOption) expects an InputStream.
                    sendFile(ex, file, "application/octet-stream");
                } else {
                    sendText(ex, 404, "not found\n");
                }
            } else if (path.equals("/Rec")) {
                redirect(ex, "/Rec/");
            } else if (path.startsWith("/Rec/")) {
                handleRecords(ex, path);
            } else {
                sendText(ex, 404, "not found\n");
            }
        } catch (IOException e) {
            // the client went away half-way
        } finally {
            ex.close();
        }
    }

    private void handleRecords(HttpExchange ex, String path) throws IOException {
        Path root = recordsDir;
        Path target = root.resolve(path.substring("/Rec/".length())).normalize();
        if (!target.startsWith(root)) {
            sendText(ex, 403, "forbidden\n");
        } else if (Files.isDirectory(target)) {
            if (!path.endsWith("/")) {
                redirect(ex, ex.getRequestURI().getRawPath() + "/");
            } else {
                byte[] html = listing(path, target).getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "text/html; charset=utf-8", html);
            }
        } else if (Files.isRegularFile(target) && !path.endsWith("/")) {
            sendFile(ex, target, contentType(target));
        } else {
            sendText(ex, 404, "not found\n");
        }
    }

    /** A lighttpd-style listing: the name cells (class "n") are in the table's tbody. */
    static String listing(String urlPath, Path dir) throws IOException {
        List<Path> dirs = new ArrayList<>();
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(dir)) {
            for (Path p : entries) {
                String name = p.getFileName().toString();
                if (name.startsWith(".")) {
                    continue;
                }
                (Files.isDirectory(p) ? dirs : files).add(p);
            }
        }
        Collections.sort(dirs);
        Collections.sort(files);

        String title = "Index of " + html(urlPath);
        StringBuilder b = new StringBuilder();
        b.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>").append(title)
                .append("</title>\n</head>\n<body>\n<h2>").append(title).append("</h2>\n")
                .append("<div class=\"list\">\n<table summary=\"Directory Listing\" cellpadding=\"0\" cellspacing=\"0\">\n")
                .append("<thead><tr><th class=\"n\">Name</th><th class=\"m\">Last Modified</th>")
                .append("<th class=\"s\">Size</th><th class=\"t\">Type</th></tr></thead>\n<tbody>\n");
        b.append("<tr class=\"d\"><td class=\"n\"><a href=\"../\">..</a>/</td><td class=\"m\">&nbsp;</td>")
                .append("<td class=\"s\">- &nbsp;</td><td class=\"t\">Directory</td></tr>\n");
        for (Path p : dirs) {
            String name = p.getFileName().toString();
            b.append("<tr class=\"d\"><td class=\"n\"><a href=\"").append(href(name)).append("/\">")
                    .append(html(name)).append("</a>/</td><td class=\"m\">").append(modified(p))
                    .append("</td><td class=\"s\">- &nbsp;</td><td class=\"t\">Directory</td></tr>\n");
        }
        for (Path p : files) {
            String name = p.getFileName().toString();
            b.append("<tr><td class=\"n\"><a href=\"").append(href(name)).append("\">").append(html(name))
                    .append("</a></td><td class=\"m\">").append(modified(p)).append("</td><td class=\"s\">")
                    .append(size(Files.size(p))).append("</td><td class=\"t\">").append(contentType(p))
                    .append("</td></tr>\n");
        }
        b.append("</tbody>\n</table>\n</div>\n</body>\n</html>\n");
        return b.toString();
    }

    private void sendFile(HttpExchange ex, Path file, String contentType) throws IOException {
        long length = Files.size(file);
        long first = 0;
        long last = length - 1;
        int code = 200;
        Headers h = ex.getResponseHeaders();
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range);
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    long suffix = Long.parseLong(m.group(2));
                    first = Math.max(0, length - suffix);
                } else {
                    first = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        last = Math.min(last, Long.parseLong(m.group(2)));
                    }
                }
                if (first >= length || first > last) {
                    h.set("Content-Range", "bytes */" + length);
                    sendText(ex, 416, "range not satisfiable\n");
                    return;
                }
                code = 206;
                h.set("Content-Range", "bytes " + first + "-" + last + "/" + length);
            }
        }
        long count = last - first + 1;
        h.set("Content-Type", contentType);
        h.set("Accept-Ranges", "bytes");
        h.set("Last-Modified", httpDate(Files.getLastModifiedTime(file).toMillis()));
        if ("HEAD".equals(ex.getRequestMethod())) {
            h.set("Content-Length", Long.toString(count));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, count > 0 ? count : -1);
        if (count <= 0) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
            raf.seek(first);
            OutputStream out = ex.getResponseBody();
            int step = throttleBytes > 0 ? throttleBytes : 8192;
            byte[] buf = new byte[step];
            long left = count;
            while (left > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
                if (throttleBytes > 0 && left > 0) {
                    out.flush();
                    try {
                        Thread.sleep(throttleMillis);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            out.flush();
        }
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        sendText(ex, 301, "moved to " + location + "\n");
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.flush();
        }
    }

    // ------------------------------------------------------------------ helpers

    private JsonElement readJson(String name) {
        Path file = dataDir.resolve(name);
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (IOException | JsonParseException e) {
            throw new IllegalStateException("device stand-in: cannot read " + file, e);
        }
    }

    private static String contentType(Path p) {
        String name = p.getFileName().toString().toLowerCase(Locale.ROOT);
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".avi")) return "video/x-msvideo";
        if (name.endsWith(".mkv")) return "video/x-matroska";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".txt") || name.endsWith(".cfg") || name.endsWith(".log")) return "text/plain";
        return "application/octet-stream";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String href(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String modified(Path p) throws IOException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.ENGLISH);
        return f.format(new Date(Files.getLastModifiedTime(p).toMillis()));
    }

    private static String httpDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    private static String size(long bytes) {
        if (bytes < 1024) return bytes + "";
        double v = bytes;
        String[] units = {"K", "M", "G", "T"};
        int i = -1;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return String.format(Locale.ROOT, "%.1f%s", v, units[i]);
    }

    private static ThreadFactory daemonThreads(String prefix) {
        AtomicInteger n = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, prefix + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    // ------------------------------------------------------------------ manual use

    /**
     * Starts the stand-in and waits until the process is stopped. Options: --data DIR,
     * --records DIR, --tcp-port N, --http-port N, --password PASS.
     */
    public static void main(String[] args) throws Exception {
        Path data = defaultDataDir();
        Path records = null;
        Integer tcp = null;
        Integer http = null;
        String pass = null;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            String v = i + 1 < args.length ? args[i + 1] : null;
            if (v == null) {
                usage("missing value for " + a);
            }
            switch (a) {
                case "--data": data = Paths.get(v); break;
                case "--records": records = Paths.get(v); break;
                case "--tcp-port": tcp = Integer.parseInt(v); break;
                case "--http-port": http = Integer.parseInt(v); break;
                case "--password": pass = v; break;
                default: usage("unknown option " + a);
            }
            i++;
        }
        DeviceStandIn device = new DeviceStandIn(data);
        if (records != null) device.setRecordsDir(records);
        if (tcp != null) device.setTcpPort(tcp);
        if (http != null) device.setHttpPort(http);
        if (pass != null) device.setPassword(pass);
        device.start();
        Runtime.getRuntime().addShutdownHook(new Thread(device::stop));
        System.out.println("device stand-in (not the real device): tcp " + HOST + ":" + device.tcpPort()
                + ", http http://" + HOST + ":" + device.httpPort() + "/, data " + device.dataDir()
                + ", records " + device.recordsDir()
                + (pass == null ? ", no password (first login registers)" : ", password set"));
        new java.util.concurrent.CountDownLatch(1).await();
    }

    private static void usage(String problem) {
        System.err.println(problem);
        System.err.println("usage: DeviceStandIn [--data DIR] [--records DIR] [--tcp-port N] [--http-port N] [--password PASS]");
        System.exit(2);
    }
}
