// Stand-in for the platform server that the app talks to (the real one can't be had here): a small
// HTTP server on this machine that keeps what the app sends in memory and answers from it.
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves, on 127.0.0.1 (or the host given):
 * <ul>
 * <li>POST /uniqueComservice2/base.do?do=httpInterface&amp;module=X&amp;method=Y with the body
 * {"param": Base64(UTF-8 JSON of the parameters)}: the handler of module X does method Y and the
 * answer is {"flag", "desc", "result"};</li>
 * <li>a multipart POST (field "file") to any path, such as base.do?method=uploadPic&amp;type=userphoto:
 * keeps the file and answers {"type":"success","name":"&lt;file url&gt;"};</li>
 * <li>GET /uniqueComservice2/files/NAME: an uploaded file, or a catalogue file of data/files/.</li>
 * </ul>
 * Start: {@code java -cp <test class path> com.lorletor.server.PlatformServer PORT [HOST]}.
 */
public class PlatformServer {
    public static final String FILES = "/uniqueComservice2/files/";

    private final Store store = new Store();
    /** One handler a module; each area adds its own here. */
    private final Map<String, ModuleHandler> modules = new HashMap<>();
    private final HttpServer http;

    public PlatformServer(int port) throws IOException {
        this("127.0.0.1", port);
    }

    public PlatformServer(String host, int port) throws IOException {
        modules.put("userService", new UserService(store));
        modules.put("systemService", new SystemService(store));
        modules.put("archiveTemplateService", new ArchiveTemplateService(store));
        modules.put("archivesAssessmentService", new ArchivesAssessmentService(store));
        modules.put("patientRoundsService", new PatientRoundsService(store));
        modules.put("healthService", new HealthService(store));
        modules.put("userChartService", new UserChartService(store));
        modules.put("userTestRelationService", new UserTestRelationService(store));
        modules.put("recipeService", new RecipeService(store));
        modules.put("surveryService", new SurveryService(store));
        modules.put("bloodSugarService", new BloodSugarService(store));
        modules.put("hyperTestService", new HyperTestService(store));
        modules.put("user2Service", new User2Service(store));
        modules.put("userServicePoService", new UserServicePoService(store));
        modules.put("userServiceEvaluateService", new UserServiceEvaluateService(store));
        modules.put("orderService", new OrderService(store));
        modules.put("productService", new ProductService(store));
        modules.put("productTypeService", new ProductTypeService(store));
        modules.put("appointService", new AppointService(store));
        modules.put("ePayService", new EPayService(store));
        modules.put("userTestDataService", new UserTestDataService(store));
        modules.put("appPatients", new AppPatients(store));
        modules.put("userTestOptionService", new UserTestOptionService(store));
        modules.put("userWeightTestService", new UserWeightTestService(store));
        modules.put("orgService", new OrgService(store));
        modules.put("depService", new DepService(store));
        modules.put("staffService", new StaffService(store));
        modules.put("orgTeamService", new OrgTeamService(store));
        modules.put("userFavorService", new UserFavorService(store));
        modules.put("attendanceService", new AttendanceService(store));
        modules.put("integralService", new IntegralService(store));
        modules.put("patientMsgService", new PatientMsgService(store));
        modules.put("mcClassService", new McClassService(store));
        modules.put("notesService", new NotesService(store));
        modules.put("userHealthyReportService", new UserHealthyReportService(store));
        modules.put("weatherService", new WeatherService(store));
        modules.put("commonHealthyPlanService", new CommonHealthyPlanService(store));
        modules.put("healthPlan2Service", new HealthPlan2Service(store));
        modules.put("monitorService", new MonitorService(store));
        modules.put("exerciseService", new ExerciseService(store));
        modules.put("actionStatService", new ActionStatService(store));
        modules.put("receiptMsgService", new ReceiptMsgService(store));
        modules.put("userElectrocardioTestService", new UserElectrocardioTestService(store));
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::serve);
    }

    public PlatformServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    /** The address to give the app (system property lorletor.server), e.g. http://127.0.0.1:8080. */
    public String url() {
        InetSocketAddress a = http.getAddress();
        return "http://" + a.getHostString() + ":" + a.getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String host = ex.getRequestHeaders().getFirst("Host");
            String serverUrl = host != null ? "http://" + host : url();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith(FILES)) {
                byte[] data = store.file(path.substring(FILES.length()));
                if (data == null) {
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    String mime = URLConnection.guessContentTypeFromName(path);
                    send(ex, 200, mime != null ? mime : "application/octet-stream", data);
                }
            } else if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                upload(ex, type, query(ex).get("type"), serverUrl);
            } else if (path.endsWith("/base.do")) {
                callModule(ex, serverUrl);
            } else {
                send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void callModule(HttpExchange ex, String serverUrl) throws IOException {
        Map<String, String> q = query(ex);
        ObjectNode params;
        byte[] raw = ex.getRequestBody().readAllBytes();
        if ("addCollectActionStats".equals(q.get("method")) && modules.get(q.get("module")) instanceof ActionStatService) {
            // 事件采集器的上传用它自己的编码 (DES), 由 ActionStatService 解开
            synchronized (store) {
                send(ex, 200, "application/json; charset=utf-8", ((ActionStatService) modules.get(q.get("module"))).collect(raw));
            }
            return;
        }
        try {
            JsonNode body = Store.JSON.readTree(raw);
            byte[] json = Base64.getMimeDecoder().decode(body.get("param").asText());
            params = (ObjectNode) Store.JSON.readTree(json);
        } catch (Exception e) {
            send(ex, 400, "text/plain", ("body must be {\"param\": base64(json)}: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Call call = new Call(q.get("module"), q.get("method"), params, serverUrl);
        ModuleHandler handler = call.module == null ? null : modules.get(call.module);
        Reply reply;
        if (handler == null || call.method == null) {
            reply = Reply.noMethod(call);
        } else {
            synchronized (store) {
                reply = handler.handle(call);
            }
        }
        if ("NO_SUCH_METHOD".equals(reply.flag)) {
            System.err.println("[platform] " + reply.desc);
        }
        send(ex, 200, "application/json; charset=utf-8", Store.JSON.writeValueAsBytes(reply.toJson()));
    }

    /** Keeps the part named "file" of a multipart body as files/TYPE/N.EXT. */
    private void upload(HttpExchange ex, String contentType, String folder, String serverUrl) throws IOException {
        String boundary = contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headStart = at + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher part = Pattern.compile("(?i)content-disposition:[^\r\n]*\\bname=\"file\"[^\r\n]*").matcher(head);
            if (part.find()) {
                Matcher file = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(part.group());
                String ext = file.find() && file.group(1) != null ? file.group(1) : "";
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
                String name = (folder == null || !folder.matches("\\w+") ? "file" : folder) + "/"
                        + store.nextId("files") + ext;
                store.putFile(name, data);
                ObjectNode answer = Store.JSON.createObjectNode();
                answer.put("type", "success");
                answer.put("name", serverUrl + FILES + name);
                send(ex, 200, "application/json; charset=utf-8", Store.JSON.writeValueAsBytes(answer));
                return;
            }
            at = next + 2;
        }
        send(ex, 400, "application/json; charset=utf-8", "{\"type\":\"fail\",\"name\":\"\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Starts the server on the port given (default 8080) and the host given (default 127.0.0.1); runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        PlatformServer server = new PlatformServer(host, port).start();
        System.out.println("[platform] listening on " + server.url());
    }
}
