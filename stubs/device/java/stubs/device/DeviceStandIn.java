// Stand-in for the vehicle recorder, for tests and the start command; not the real device.
package stubs.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * A plain stand-in for the vehicle recorder, bound to 127.0.0.1 only, answering from the data
 * folder stubs/device/data.
 *
 * <p>TCP 8889: one JSON request in, one JSON answer out ({"response": ...} or {"error": "..."}),
 * several per connection. Non-ASCII characters are sent as \\uXXXX escapes, since the app decodes
 * each 2048-byte chunk on its own.
 *
 * <p>HTTP 8080: /conf/movita.cfg, /KSSSchema/&lt;id&gt;.png and /Rec/... (folder listings with the
 * names in class "n" cells of a tbody, folders ending in "/"; files with a "bytes=N-" range).
 */
public class DeviceStandIn implements AutoCloseable {

    private static final String HOST = "127.0.0.1";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final Path dataDir;
    private volatile Path recordsDir;

    /** Guards password, appData, status and schemas. */
    private final Object lock = new Object();
    private String password;
    private JsonObject appData;
    private JsonObject status;
    private JsonArray schemas;

    private final List<String> scripts = new CopyOnWriteArrayList<>();
    private final List<String> requestTypes = new CopyOnWriteArrayList<>();
    private volatile String scriptAnswer;
    private volatile int throttleBytes;
    private volatile long throttleMillis;

    private ServerSocket serverSocket;
    private HttpServer httpServer;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    public DeviceStandIn() {
        this.dataDir = Paths.get(System.getProperty("user.dir"), "stubs", "device", "data").toAbsolutePath();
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
        throttleBytes = 0;
        return this;
    }

    public Path recordsDir() {
        return recordsDir;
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

    public DeviceStandIn setAppData(JsonObject data) {
        synchronized (lock) {
            this.appData = data.deepCopy();
        }
        return this;
    }

    public DeviceStandIn setAppData(String json) {
        return setAppData(JsonParser.parseString(json).getAsJsonObject());
    }

    /** What scriptExecute answers from now on ("true" after reset), e.g. a script's failure. */
    public DeviceStandIn setScriptAnswer(String answer) {
        scriptAnswer = answer;
        return this;
    }

    /** Every script string scriptExecute received, in order. */
    public List<String> scripts() {
        return new ArrayList<>(scripts);
    }

    public void clearScripts() {
        scripts.clear();
    }

    /** Every requestType received, in order. */
    public List<String> requests() {
        return new ArrayList<>(requestTypes);
    }

    /** Sends /Rec/ files bytesPerChunk bytes every pauseMillis, so a download can be paused. */
    public DeviceStandIn setThrottle(int bytesPerChunk, long pauseMillis) {
        throttleBytes = bytesPerChunk;
        throttleMillis = pauseMillis;
        return this;
    }

    // ------------------------------------------------------------------ lifecycle

    public synchronized DeviceStandIn start() throws IOException {
        if (serverSocket != null) {
            return this;
        }
        InetAddress loopback = InetAddress.getByName(HOST);
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(loopback, 8889));
        httpServer = HttpServer.create(new InetSocketAddress(loopback, 8080), 50);
        httpServer.createContext("/", this::handleHttp);
        httpServer.setExecutor(command -> daemon(command).start());
        httpServer.start();
        ServerSocket accepting = serverSocket;
        daemon(() -> acceptLoop(accepting)).start();
        return this;
    }

    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
            for (Socket s : clients) {
                s.close();
            }
        } catch (IOException ignored) {
        }
        clients.clear();
        httpServer.stop(0);
        serverSocket = null;
        httpServer = null;
    }

    @Override
    public void close() {
        stop();
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "device-stand-in");
        thread.setDaemon(true);
        return thread;
    }

    // ------------------------------------------------------------------ TCP protocol

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                clients.add(s);
                daemon(() -> serve(s)).start();
            } catch (IOException e) {
                // closed by stop(): the loop condition ends it
            }
        }
    }

    /** Reads until the text so far parses as one JSON object, answers it, and goes on. */
    private void serve(Socket s) {
        try (Socket socket = s) {
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            StringBuilder pending = new StringBuilder();
            char[] chunk = new char[2048];
            int n;
            while ((n = in.read(chunk)) != -1) {
                pending.append(chunk, 0, n);
                JsonObject request;
                try {
                    request = JsonParser.parseString(pending.toString()).getAsJsonObject();
                } catch (JsonParseException | IllegalStateException e) {
                    continue;
                }
                pending.setLength(0);
                out.write(asciiJson(answer(request)).getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        } catch (IOException e) {
            // the client went away or stop() closed the socket
        } finally {
            clients.remove(s);
        }
    }

    /** The answer to one request. */
    private JsonObject answer(JsonObject request) {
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
                password = given;
                return response(new JsonPrimitive(true));
            }
            if (password != null && !password.equals(given)) {
                return error("unauthorized");
            }
            switch (String.valueOf(type)) {
                case "getData":
                    return response(appData.deepCopy());
                case "setData":
                    request.getAsJsonObject("data").entrySet().forEach(e -> appData.add(e.getKey(), e.getValue().deepCopy()));
                    return response(appData.deepCopy());
                case "getStatus":
                    return response(status.deepCopy());
                case "searchCamera":
                    return response(new JsonPrimitive(true));
                case "scriptExecute":
                    scripts.add(string(request.getAsJsonObject("request"), "script"));
                    return response(new JsonPrimitive(scriptAnswer));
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
    private static String asciiJson(JsonElement e) {
        String json = e.toString();
        StringBuilder b = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            b.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ HTTP

    private void handleHttp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Path file = null;
            if ("/conf/movita.cfg".equals(path)) {
                file = dataDir.resolve("movita.cfg");
            } else if (path.startsWith("/KSSSchema/")) {
                // Sent as plain bytes, not image/png: on the JVM host, URL.getContent() turns
                // image/png into an ImageProducer, where Android (and SchemaOption) gives a stream.
                file = dataDir.resolve("KSSSchema").resolve(path.substring("/KSSSchema/".length()));
            } else if (path.startsWith("/Rec/")) {
                file = recordsDir.resolve(path.substring("/Rec/".length()));
                if (Files.isDirectory(file)) {
                    send(ex, 200, listing(file).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            if (file != null && Files.isRegularFile(file)) {
                sendFile(ex, file);
            } else {
                send(ex, 404, "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the client went away half-way
        } finally {
            ex.close();
        }
    }

    /** A folder listing: a "../" row, then folders ("name/") and files, names in class "n" cells. */
    private static String listing(Path dir) throws IOException {
        StringBuilder b = new StringBuilder("<html><body><table>\n<thead><tr><th class=\"n\">Name</th></tr></thead>\n<tbody>\n");
        b.append("<tr><td class=\"n\"><a href=\"../\">..</a>/</td></tr>\n");
        List<Path> entries = new ArrayList<>();
        try (Stream<Path> list = Files.list(dir)) {
            list.filter(p -> !p.getFileName().toString().startsWith(".")).sorted().forEach(entries::add);
        }
        for (Path p : entries) {
            String name = p.getFileName() + (Files.isDirectory(p) ? "/" : "");
            b.append("<tr><td class=\"n\"><a href=\"").append(name).append("\">").append(name).append("</a></td></tr>\n");
        }
        return b.append("</tbody>\n</table></body></html>\n").toString();
    }

    private void sendFile(HttpExchange ex, Path file) throws IOException {
        long length = Files.size(file);
        long first = 0;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches() && Long.parseLong(m.group(1)) < length) {
            first = Long.parseLong(m.group(1));
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + (length - 1) + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(code, length - first);
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
            raf.seek(first);
            OutputStream out = ex.getResponseBody();
            byte[] buf = new byte[throttleBytes > 0 ? throttleBytes : 8192];
            int n;
            while ((n = raf.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
                if (throttleBytes > 0) {
                    Thread.sleep(throttleMillis);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private JsonElement readJson(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("device stand-in: cannot read " + name, e);
        }
    }
}
