// Stands in for the app's API server (the endpoints of com.dortavel.net.Host) on 127.0.0.1:
// HTTP plumbing over Store, RetrievePic, and GET stub/pushes for the Getui stand-in.
// Run: java -cp <classes>:<gson jar> apiserver.ApiServer [port, default 1014]
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private final HttpServer server;
    private final Store store = new Store();

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 1014);
        System.out.println("API stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }

    /** port 0 = any free port */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    // ---------------------------------------------------------------- state, for tests (copies)

    /** the last validation code issued for a phone and not used yet */
    public String validationCode(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    /** the account of a phone (Id, Telephone, Name, …, ClientId, OpenId, TransferPassWord, Lat, Lon) */
    public JsonObject customer(String phone) {
        return byPhone(store.customers, phone);
    }

    /** the driver record of a phone (as GetDriverInfo answers it, plus ClientId, Lat, Lon) */
    public JsonObject driver(String phone) {
        return byPhone(store.drivers, phone);
    }

    private JsonObject byPhone(Map<String, JsonObject> users, String phone) {
        synchronized (store) {
            JsonObject u = Store.byPhone(users, phone);
            return u == null ? null : u.deepCopy();
        }
    }

    /** every order, oldest first, in the MyRoute shape (plus Rating, PayModel once set) */
    public List<JsonObject> orders() {
        return copies(store.orders.values());
    }

    /** every credit record (Driver/AddCreditRecord) so far, oldest first */
    public List<JsonObject> credits() {
        return copies(store.credits);
    }

    private List<JsonObject> copies(Collection<JsonObject> all) {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            all.forEach(o -> list.add(o.deepCopy()));
            return list;
        }
    }

    /** every push payload queued for a client id so far (fetching does not remove them from here) */
    public List<String> pushes(String clientId) {
        synchronized (store) {
            return new ArrayList<>(store.pushLog.getOrDefault(clientId, List.of()));
        }
    }

    /** an uploaded file: moduleCode = the form part name (front, opposite, carlisence, broadcast) or "portrait" */
    public byte[] file(String moduleCode, String moduleId) {
        synchronized (store) {
            return store.files.get(moduleCode + "/" + moduleId);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes(), out = null;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (store) {
                JsonElement reply = null;
                if (method.equals("GET") && path.equals("/stub/pushes")) {
                    reply = store.fetchPushes(query.getOrDefault("clientid", ""));
                } else if (method.equals("GET") && path.equals("/api/File/RetrievePic")) {
                    out = file(query.get("moduleCode"), query.get("moduleId"));
                    type = "image/jpeg";
                } else if (method.equals("POST") && path.startsWith("/api/")) {
                    String name = path.substring(5), contentType = ex.getRequestHeaders().getFirst("Content-Type");
                    if (name.startsWith("FileUpload/") && contentType != null && contentType.startsWith("multipart/form-data")) {
                        Map<String, String> fields = new HashMap<>();
                        Map<String, byte[]> files = new HashMap<>();
                        multipart(body, contentType, fields, files);
                        reply = store.upload(name, fields, files);
                    } else {
                        // loopj sends the JSON as text/plain: the body is read as JSON whatever the type says
                        reply = store.call(name, Store.parse(new String(body, StandardCharsets.UTF_8)),
                                "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
                    }
                }
                if (reply != null) {
                    out = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    /** multipart/form-data: text parts into fields, parts with a filename into files */
    private static void multipart(byte[] body, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : all.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            String head = split < 0 ? "" : part.substring(0, split);
            Matcher name = PART_NAME.matcher(head);
            if (!name.find()) {
                continue;
            }
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
