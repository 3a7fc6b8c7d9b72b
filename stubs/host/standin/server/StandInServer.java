/*
 * Stand-in for the app's back-end servers: the MSM command server (zzb_server / app_server), the
 * album, query, form, ATM, verdict and cloud-image servers and the web pages, as one small HTTP
 * server on loopback that the start command and the tests start and stop. MSM commands are
 * dispatched on CmdModule/CmdId to the command groups registered in the constructor; the other
 * servers are routes by path. Each group keeps what it is sent and answers from it.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    /** The port the app's own server setting (res/values host_* strings) names. */
    public static final int DEFAULT_PORT = 18080;

    /** One MSM command: answers the whole {Code, Text, Body} envelope. */
    public interface Command {
        JSONObject run(Msm request) throws Exception;
    }

    /** A plain HTTP route of one of the other servers. */
    public interface Route {
        void handle(Exchange exchange) throws Exception;
    }

    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, JSONObject> answers = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    private final Map<Class<?>, Object> parts = new HashMap<>();
    /** Every MSM request received, in order. */
    public final List<Msm> received = Collections.synchronizedList(new ArrayList<Msm>());
    private HttpServer http;

    public StandInServer() {
        add(new QuoteStore());
        add(new LoginCommands());
        add(new CarCommands());
        add(new QuoteCommands());
        add(new FollowCommands());
        add(new FormServer());
        add(new InsureCommands());
        add(new OrderCommands());
        add(new PayCommands());
        add(new PolicyCommands());
        add(new AlbumServer());
        add(new CloudImageServer());
        add(new WebPages());
    }

    private void add(Object part) {
        parts.put(part.getClass(), part);
        if (part instanceof Part) {
            ((Part) part).register(this);
        }
    }

    /** A command group or server part, to read what it keeps or to set it up in a test. */
    public <T> T part(Class<T> cls) {
        return cls.cast(parts.get(cls));
    }

    /** What a command group implements to put its commands and routes on the server. */
    public interface Part {
        void register(StandInServer server);
    }

    public void command(String moduleAndId, Command command) {
        commands.put(moduleAndId.toUpperCase(), command);
    }

    public void route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    /** Makes the next request for moduleAndId get this response (a test's error path). */
    public void answerNext(String moduleAndId, JSONObject response) {
        answers.put(moduleAndId.toUpperCase(), response);
    }

    public StandInServer start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(new Exchange(exchange));
            }
        });
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The URL of a path on this server, as the app is to be pointed at it. */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void serve(Exchange exchange) throws IOException {
        try {
            String path = exchange.path();
            for (Map.Entry<String, Route> route : routes.entrySet()) {
                if (path.startsWith(route.getKey())) {
                    route.getValue().handle(exchange);
                    return;
                }
            }
            if (path.endsWith("/msm")) {
                Msm request = new Msm(exchange.form());
                received.add(request);
                exchange.sendJson(msm(request));
                return;
            }
            exchange.send(404, "text/plain", "no such path: " + path);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.send(500, "text/plain", String.valueOf(e));
        }
    }

    private JSONObject msm(Msm request) throws Exception {
        String key = (request.module + "/" + request.id).toUpperCase();
        JSONObject answer = answers.remove(key);
        if (answer != null) {
            return answer;
        }
        Command command = commands.get(key);
        if (command == null) {
            return error(404, "no such command: " + request.module + "/" + request.id);
        }
        return command.run(request);
    }

    /** {Code:0, Text:"", Body:body} */
    public static JSONObject ok(JSONObject body) {
        JSONObject response = new JSONObject();
        try {
            response.put("Code", 0).put("Text", "").put("Body", body);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return response;
    }

    /** {Code:0, Body:{Success:value}}: a write's "true", or a query's data. */
    public static JSONObject success(Object value) {
        try {
            return ok(new JSONObject().put("Success", value));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** {Code:code, Text:text}: the server refused the command. */
    public static JSONObject error(int code, String text) {
        try {
            return new JSONObject().put("Code", code).put("Text", text).put("Body", new JSONObject());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** {Code:0, Body:{Success:{errors:{code, msg}}}}: a business error of a write. */
    public static JSONObject businessError(String code, String msg) {
        try {
            return success(new JSONObject().put("errors", new JSONObject().put("code", code).put("msg", msg)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** One HTTP exchange, with the request read once. */
    public static class Exchange {
        public final HttpExchange raw;
        private byte[] body;

        Exchange(HttpExchange raw) {
            this.raw = raw;
        }

        public String method() {
            return raw.getRequestMethod();
        }

        public String path() {
            return raw.getRequestURI().getPath();
        }

        public Map<String, String> query() {
            return Forms.parse(raw.getRequestURI().getRawQuery());
        }

        public String contentType() {
            String type = raw.getRequestHeaders().getFirst("Content-Type");
            return type == null ? "" : type;
        }

        public String header(String name) {
            return raw.getRequestHeaders().getFirst(name);
        }

        public byte[] body() throws IOException {
            if (body == null) {
                InputStream in = raw.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                body = out.toByteArray();
            }
            return body;
        }

        public String text() throws IOException {
            return new String(body(), StandardCharsets.UTF_8);
        }

        /** The form fields of a urlencoded body (and the query string), or the text parts of a multipart one. */
        public Map<String, String> form() throws IOException {
            Map<String, String> form = new LinkedHashMap<>(query());
            if (contentType().startsWith("multipart/")) {
                for (Multipart.Part part : Multipart.parse(contentType(), body())) {
                    if (part.filename == null) {
                        form.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                    }
                }
            } else {
                form.putAll(Forms.parse(text()));
            }
            return form;
        }

        /** The file parts of a multipart body. */
        public List<Multipart.Part> files() throws IOException {
            List<Multipart.Part> files = new ArrayList<>();
            if (contentType().startsWith("multipart/")) {
                for (Multipart.Part part : Multipart.parse(contentType(), body())) {
                    if (part.filename != null) {
                        files.add(part);
                    }
                }
            }
            return files;
        }

        public void sendJson(Object json) throws IOException {
            send(200, "application/json;charset=UTF-8", json.toString());
        }

        public void send(int status, String type, String text) throws IOException {
            send(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String type, byte[] data) throws IOException {
            raw.getResponseHeaders().set("Content-Type", type);
            raw.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            OutputStream out = raw.getResponseBody();
            out.write(data);
            out.close();
        }
    }
}
