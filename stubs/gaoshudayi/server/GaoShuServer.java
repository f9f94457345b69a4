// Stand-in for the app's HTTP server (which we don't have), written for the tests and the start command.
// It keeps questions, replies and uploaded files in a data folder and answers the app's /gaoshudayi/ requests.
package gaoshudayi.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class GaoShuServer {
    // Field names in output order; a leading '#' marks an int field, the rest are strings.
    static final String[] QUESTION_FIELDS = {"#id", "openId", "fabiaoriqi", "neirong", "username",
            "#huifuzhuangtai", "#huifushu", "imageaddress", "luyinaddress", "touxiang"};
    static final String[] REPLY_FIELDS = {"#id", "huifuneirong", "huifuzhe", "huifuzheopenid", "huifuimage",
            "huifuluyin", "huifuriqi", "huifuzhetouxiang"};
    static final String[] VIDEO_FIELDS = {"#id", "#flag", "name", "shipinaddress", "imageaddress", "miaoshu"};
    static final int PAGE = 5;

    private final File dataDir;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private final List<JsonObject> questions;
    private final List<JsonObject> replies;

    private GaoShuServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.questions = load("questions.json", QUESTION_FIELDS);
        this.replies = load("replies.json", REPLY_FIELDS);
    }

    public static HttpServer start(int port, File dataDir) throws IOException {
        GaoShuServer s = new GaoShuServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", s::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("GaoShuServer on http://127.0.0.1:" + server.getAddress().getPort() + "/gaoshudayi/");
    }

    // ---- data ----

    private List<JsonObject> load(String name, String[] strings) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        File f = new File(dataDir, name);
        if (!f.isFile()) return list;
        JsonElement root = JsonParser.parseString(Files.readString(f.toPath(), StandardCharsets.UTF_8));
        if (root.isJsonArray()) {
            for (JsonElement e : root.getAsJsonArray()) list.add(normalize(e.getAsJsonObject(), strings));
        }
        return list;
    }

    private void save(String name, List<JsonObject> list) throws IOException {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        Files.writeString(new File(dataDir, name).toPath(), gson.toJson(a), StandardCharsets.UTF_8);
    }

    /** Copies the known fields in a fixed order; a missing or null string becomes "", a missing int 0. */
    private static JsonObject normalize(JsonObject o, String[] fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) {
            if (f.startsWith("#")) {
                out.addProperty(f.substring(1), intOf(o, f.substring(1)));
            } else {
                JsonElement v = o.get(f);
                out.addProperty(f, v == null || v.isJsonNull() ? "" : v.getAsString());
            }
        }
        return out;
    }

    private static int intOf(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    private static JsonArray parseArray(byte[] body) {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private synchronized String insertQuestions(byte[] body) throws IOException {
        int next = 0;
        for (JsonObject q : questions) next = Math.max(next, intOf(q, "id"));
        for (JsonElement e : parseArray(body)) {
            JsonObject q = normalize(e.getAsJsonObject(), QUESTION_FIELDS);
            q.addProperty("id", ++next);
            q.addProperty("huifushu", 0);
            q.addProperty("huifuzhuangtai", 0);
            questions.add(q);
        }
        save("questions.json", questions);
        return "success";
    }

    private synchronized String insertReplies(byte[] body) throws IOException {
        boolean ok = true;
        for (JsonElement e : parseArray(body)) {
            JsonObject r = normalize(e.getAsJsonObject(), REPLY_FIELDS);
            int id = intOf(r, "id");
            JsonObject q = questions.stream().filter(x -> intOf(x, "id") == id).findFirst().orElse(null);
            if (q == null) {
                ok = false;
                continue;
            }
            replies.add(r);
            q.addProperty("huifushu", intOf(q, "huifushu") + 1);
            q.addProperty("huifuzhuangtai", 1);
        }
        save("replies.json", replies);
        save("questions.json", questions);
        return ok ? "success" : "fail";
    }

    private synchronized JsonArray listQuestions(Map<String, String> p) {
        int flag = num(p.get("flag"));
        int from = num(p.get("flag2"));
        List<JsonObject> sorted = new ArrayList<>(questions);
        sorted.sort(Comparator.comparingInt((JsonObject q) -> intOf(q, "id")).reversed());
        Predicate<JsonObject> base = flag == 2 || flag == 5 || flag == 7
                ? q -> intOf(q, "huifushu") == 0 : q -> true;
        Predicate<JsonObject> sel;
        int limit = Integer.MAX_VALUE;
        switch (flag) {
            case 1, 2 -> { sel = base; limit = PAGE; }
            case 4, 5 -> { sel = base.and(q -> intOf(q, "id") < from); limit = PAGE; }
            case 6, 7 -> sel = base.and(q -> intOf(q, "id") >= from);
            case 3 -> sel = q -> q.get("openId").getAsString().equals(p.getOrDefault("openId", ""));
            default -> sel = q -> false;
        }
        JsonArray out = new JsonArray();
        sorted.stream().filter(sel).limit(limit).forEach(out::add);
        return out;
    }

    private synchronized JsonArray listReplies(Map<String, String> p) {
        int flag = num(p.get("flag"));
        JsonArray out = new JsonArray();
        for (int i = replies.size() - 1; i >= 0; i--) {
            JsonObject r = replies.get(i);
            boolean match = flag == 1 ? intOf(r, "id") == num(p.get("id"))
                    : flag == 2 && r.get("huifuzheopenid").getAsString().equals(p.getOrDefault("openId", ""));
            if (match) out.add(r);
        }
        return out;
    }

    private JsonArray listVideos(Map<String, String> p) throws IOException {
        JsonArray out = new JsonArray();
        boolean filter = "1".equals(p.get("flag"));
        int want = num(p.get("flag1"));
        for (JsonObject v : load("shipin.json", VIDEO_FIELDS)) {
            if (!filter || intOf(v, "flag") == want) out.add(v);
        }
        return out;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String prefix = "/gaoshudayi/";
            String rel = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
            switch (rel) {
                case "upload/jibenxinxiinsert.do" -> text(ex, 200, insertQuestions(body));
                case "upload/huifuinsert.do" -> text(ex, 200, insertReplies(body));
                case "upload/execute.do" -> upload(ex, body, "question/image");
                case "upload/questionluyin.do" -> upload(ex, body, "question/luyin");
                case "upload/answerimage.do" -> upload(ex, body, "answer/image");
                case "upload/answerluyin.do" -> upload(ex, body, "answer/luyin");
                case "upload/jibenxinxi.do" -> json(ex, listQuestions(p));
                case "upload/huifu.do" -> json(ex, listReplies(p));
                case "upload/shipin.do" -> json(ex, listVideos(p));
                case "CityServlet" -> cityServlet(ex, p);
                default -> {
                    if (rel.startsWith("shipin/")) sendFile(ex, "shipin", rel.substring("shipin/".length()));
                    else text(ex, 404, "not found");
                }
            }
        } catch (Exception e) {
            text(ex, 500, "error: " + e);
        } finally {
            ex.close();
        }
    }

    private void cityServlet(HttpExchange ex, Map<String, String> p) throws IOException {
        String kind = "luyin".equals(p.get("flag1")) ? "luyin" : "image";
        String dir = switch (p.getOrDefault("flag", "")) {
            case "1" -> "question/" + kind;
            case "2" -> "answer/" + kind;
            case "3" -> "shipin";
            default -> null;
        };
        if (dir == null) text(ex, 404, "not found");
        else sendFile(ex, dir, p.getOrDefault("filename", ""));
    }

    private void sendFile(HttpExchange ex, String dir, String name) throws IOException {
        name = baseName(name);
        File f = new File(new File(dataDir, dir), name);
        if (name.isEmpty() || !f.isFile()) {
            text(ex, 404, "not found");
            return;
        }
        String n = name.toLowerCase();
        String type = n.endsWith(".png") ? "image/png"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private void upload(HttpExchange ex, byte[] body, String dir) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        int bi = ct == null ? -1 : ct.indexOf("boundary=");
        if (bi < 0) {
            text(ex, 400, "no multipart boundary");
            return;
        }
        String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        String fileName = null, partName = null;
        byte[] file = null;
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= data.length && data[start] == '-' && data[start + 1] == '-') break;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, delim, start);
            if (headEnd < 0 || next < 0 || headEnd > next) break;
            String headers = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(data, headEnd + 4, next);
            String name = param(headers, "name");
            String filename = param(headers, "filename");
            if (filename != null) {
                file = content;
                partName = filename;
            } else if ("fileName".equals(name)) {
                fileName = new String(content, StandardCharsets.UTF_8).trim();
            }
            pos = next;
        }
        String target = baseName(fileName != null && !fileName.isEmpty() ? fileName : partName == null ? "" : partName);
        if (file == null || target.isEmpty()) {
            text(ex, 400, "no file");
            return;
        }
        File d = new File(dataDir, dir);
        d.mkdirs();
        Files.write(new File(d, target).toPath(), file);
        text(ex, 200, "success");
    }

    private static String param(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String piece : line.split(";")) {
                String t = piece.trim();
                if (t.startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String baseName(String name) {
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    }

    private static int num(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
            m.putIfAbsent(k, v);
        }
        return m;
    }

    private void json(HttpExchange ex, JsonArray a) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", a.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, int code, String s) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
