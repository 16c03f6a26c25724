/*
 * Stand-in for the services portal's backend, which can't be had here: a small in-memory server
 * (JDK com.sun.net.httpserver only) seeded from portal-data.txt beside this file. It answers the
 * app's API under /api/PortalServices/ and serves the service request pages under /services/.
 * Payment is not part of it: nothing here answers that a request was paid.
 *
 * Run alone: java stubs/backend/PortalBackend.java [port] [data file]
 * then start the app with -Dixvono.backend=http://127.0.0.1:PORT
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PortalBackend {

    public static final String DATA_FILE = "stubs/backend/portal-data.txt";

    // Status numbers in the order of GetClientSummary's fields (the field names are the app's)
    private static final int[] STATUSES = {1, 2, 4, 5, 6, 7, 8};
    private static final String[] SUMMARY_FIELDS = {"ClientNew", "ClientApproved", "ClientInProgress",
            "ClinetAccomplished", "ClientRefused", "ClientCanceled", "ClientExpired"};

    private final List<Map<String, Object>> personal = new ArrayList<>();
    private final List<Map<String, Object>> business = new ArrayList<>();
    private final Map<Integer, Boolean> serviceSkipsPayment = new LinkedHashMap<>();
    private final List<Map<String, Object>> users = new ArrayList<>();
    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final List<Map<String, Object>> requests = new ArrayList<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        PortalBackend backend = new PortalBackend(args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("Portal backend stand-in on " + backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    public PortalBackend(String dataFile) throws IOException {
        List<Map<String, Object>> subCategories = null, services = null;
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "category":
                    subCategories = new ArrayList<>();
                    (f[1].equals("business") ? business : personal)
                            .add(object("Title", f[2], "Image1", f[3], "SubCategories", subCategories));
                    break;
                case "sub":
                    services = new ArrayList<>();
                    subCategories.add(object("Title", f[1], "Services", services));
                    break;
                case "service":
                    boolean skips = Boolean.parseBoolean(f[4]);
                    services.add(object("Id", Integer.parseInt(f[1]), "Title", f[2], "Name", f[3], "SkipPayment", skips));
                    serviceSkipsPayment.put(Integer.parseInt(f[1]), skips);
                    break;
                case "user":
                    addUser(Integer.parseInt(f[1]), f[2], f[3], f[4], f[5], f[6], f[7]);
                    break;
                case "request":
                    List<Object> options = new ArrayList<>();
                    for (String option : split(f[10])) {
                        String[] pair = option.split("=", 2);
                        options.add(object("OptionTitle", pair[0], "OptionValue", pair[1]));
                    }
                    List<Object> attachments = new ArrayList<>();
                    for (String path : split(f[11])) attachments.add(object("Path", path));
                    requests.add(object("Id", Integer.parseInt(f[1]), "UserId", Integer.parseInt(f[2]),
                            "ServiceId", Integer.parseInt(f[3]), "Status", Integer.parseInt(f[4]),
                            "Count", Integer.parseInt(f[5]), "CurrentPrice", Integer.parseInt(f[6]),
                            "Details", f[7], "Notes", f[8], "TotalDuration", f[9],
                            "RequestOptions", options, "Attachments", attachments));
                    break;
                default:
                    throw new IOException("unknown record: " + line);
            }
        }
    }

    /** Starts serving on 127.0.0.1 (port 0 takes a free one) and returns the base address. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/PortalServices/", this::api);
        server.createContext("/services/", this::servicePage);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Map<String, String>> messages() {
        return new ArrayList<>(messages);
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String action = exchange.getRequestURI().getPath().substring("/api/PortalServices/".length());
        Map<String, Object> user;
        switch (action) {
            case "GetAllServices":
                json(exchange, object("Status", true, "Items",
                        object("PersonalCategories", personal, "BusinessCategories", business)));
                return;
            case "GetUserInfo":
                user = find(users, "Email", q.get("userName"));
                boolean known = user != null && q.get("password").equals(passwords.get(q.get("userName")));
                json(exchange, known ? object("Status", true, "Items", user) : object("Status", false));
                return;
            case "Register":
                if (find(users, "Email", q.get("email")) != null) {
                    json(exchange, object("Status", false));
                    return;
                }
                int id = users.size() + 1;
                addUser(id, String.format("U-%04d", id), q.get("email"), q.get("password"), q.get("name"),
                        q.get("mobileNumber"), q.get("groupId"));
                json(exchange, object("Status", true));
                return;
            case "GetUserPassword":
                user = find(users, "Email", q.get("userEmail"));
                if (user != null) {
                    System.out.println("Mail to " + user.get("Email") + ": your password is " + passwords.get(user.get("Email")));
                }
                json(exchange, object("Status", user != null));
                return;
            case "UpdateUser":
                user = find(users, "Id", Integer.valueOf(q.get("id")));
                if (user != null) {
                    user.put("FullName", q.get("name"));
                    user.put("MobielNumber", q.get("mobileNumber"));
                }
                json(exchange, object("Status", user != null));
                return;
            case "UpdateUserPassword":
                boolean matches = q.get("oldPassword").equals(passwords.get(q.get("email")));
                if (matches) passwords.put(q.get("email"), q.get("newPassword"));
                json(exchange, object("Status", matches));
                return;
            case "GetClientSummary":
                Map<String, Object> summary = new LinkedHashMap<>();
                for (int i = 0; i < STATUSES.length; i++) {
                    summary.put(SUMMARY_FIELDS[i], requestsOf(Integer.parseInt(q.get("userId")), STATUSES[i]).size());
                }
                json(exchange, object("Status", true, "Items", summary));
                return;
            case "GetClientServices":
                json(exchange, object("Status", true, "Items",
                        requestsOf(Integer.parseInt(q.get("userId")), Integer.parseInt(q.get("requestStatus")))));
                return;
            case "ConfirmRequest":
                // A waiting request of a service that skips payment goes on to work without paying
                Map<String, Object> request = find(requests, "Id", Integer.valueOf(q.get("Id")));
                boolean confirmed = request != null && request.get("Status").equals(2)
                        && serviceSkipsPayment.get(request.get("ServiceId"));
                if (confirmed) request.put("Status", 4);
                send(exchange, 200, "text/plain", String.valueOf(confirmed));
                return;
            case "ContactUs":
                Map<String, String> message = new LinkedHashMap<>(q);
                messages.add(message);
                send(exchange, 200, "text/plain", "true");
                return;
            default:
                send(exchange, 404, "text/plain", "unknown action " + action);
        }
    }

    /**
     * /services/{name}/{service id}/requests/{user id}: a form that adds a new request of that user
     * for that service, then ends on the same address plus "/done".
     */
    private synchronized void servicePage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        if (parts.length < 6 || !parts[4].equals("requests") || find(users, "Id", Integer.valueOf(parts[5])) == null
                || !serviceSkipsPayment.containsKey(Integer.valueOf(parts[3]))) {
            send(exchange, 404, "text/html", "<p>لا توجد هذه الخدمة</p>");
        } else if (parts.length > 6 && parts[6].equals("done")) {
            send(exchange, 200, "text/html", "<p>تم إرسال الطلب</p>");
        } else if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = query(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            int id = 101;
            for (Map<String, Object> request : requests) id = Math.max(id, (Integer) request.get("Id") + 1);
            requests.add(object("Id", id, "UserId", Integer.valueOf(parts[5]), "ServiceId", Integer.valueOf(parts[3]),
                    "Status", 1, "Count", Integer.valueOf(form.get("count")), "CurrentPrice", 0,
                    "Details", form.get("details"), "Notes", "", "TotalDuration", "0",
                    "RequestOptions", new ArrayList<>(), "Attachments", new ArrayList<>()));
            exchange.getResponseHeaders().set("Location", path + "/done");
            send(exchange, 303, "text/html", "");
        } else {
            send(exchange, 200, "text/html", "<form method=\"post\">"
                    + "<input name=\"count\" type=\"number\" value=\"1\"><textarea name=\"details\"></textarea>"
                    + "<button type=\"submit\">إرسال الطلب</button></form>");
        }
    }

    private void addUser(int id, String userId, String email, String password, String name, String mobile, String type) {
        users.add(object("Id", id, "UserId", userId, "Email", email, "FullName", name, "MobielNumber", mobile, "UserType", type));
        passwords.put(email, password);
    }

    private List<Map<String, Object>> requestsOf(int userId, int status) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> request : requests) {
            if (request.get("UserId").equals(userId) && request.get("Status").equals(status)) found.add(request);
        }
        return found;
    }

    private static Map<String, Object> find(List<Map<String, Object>> records, String field, Object value) {
        for (Map<String, Object> record : records) {
            if (record.get(field).equals(value)) return record;
        }
        return null;
    }

    private static Map<String, Object> object(Object... fields) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) object.put((String) fields[i], fields[i + 1]);
        return object;
    }

    private static List<String> split(String list) {
        return list.isEmpty() ? new ArrayList<>() : Arrays.asList(list.split(";"));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    // JSON is sent as UTF-8 with no charset in its Content-Type, as the real backend does
    private static void json(HttpExchange exchange, Object value) throws IOException {
        StringBuilder out = new StringBuilder();
        write(out, value);
        send(exchange, 200, "application/json", out.toString());
    }

    private static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String comma = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(comma);
                write(out, entry.getKey());
                out.append(':');
                write(out, entry.getValue());
                comma = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String comma = "";
            for (Object item : (List<?>) value) {
                out.append(comma);
                write(out, item);
                comma = ",";
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        } else {
            out.append(value);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
