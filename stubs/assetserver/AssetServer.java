// Stand-in for the asset-management web server (/webapi/*.do) that the Android app talks to.
// It is used for tests and manual tries; it is NOT the real server. It loads data.json into
// memory, answers the app's requests from that data and keeps what the app sends (inventory
// results, uploaded images, retirement reports) in memory only; nothing is written back.
package assetserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetServer {

    static final String BAD_TOKEN = "セッションが無効です。再度ログインしてください";
    static final DateTimeFormatter LIMIT_FORMAT = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    static final String[] ASSET_FIELDS = {"AST_CTG_CD", "ASSET_NAME", "MAKER_NAME", "BUY_OFF_YMD",
            "FIXED_ASSET_NO", "LOC_CD", "USE_STATUS_KBN", "LABEL_STATUS_KBN", "SIYOU_ORG_CD",
            "SIYOU_USER_CD", "AST_STATUS_CD"};
    static final String[] INVENTORY_FIELDS = {"INVENTORY_REPORT_CD", "INVENTORY_MEMO", "END_FLG",
            "ADD_FLG", "SCAN_FLG", "SORT_NO", "INVENTORY_DO_TIME", "INVENTORY_DO_USER_CD"};

    /** Server version sent on login; "2.1.0" makes the app take its older import path. */
    public String version;
    /** Length of the login time limit in minutes; negative gives a limit already passed. */
    public int limitMinutes;

    /** Master/transaction rows by getmst code (SMIVS, SMASM, SMIVT, ...), keys as the app's columns. */
    public final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    /** IVT_INVENTORY_TRN rows (same list as tables.get("SMIVT")). */
    public final List<JSONObject> inventory;
    /** ASM_ASSET_MST rows (same list as tables.get("SMASM")). */
    public final List<JSONObject> assets;
    /** Asset images by IMAGE_NO, served by getfile.do. */
    public final Map<String, byte[]> images = new HashMap<>();
    /** Files received by upfile.do, by the name the app sent. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Bodies received by upinventry.do with a valid token, one per request. */
    public final List<JSONObject> inventorySends = new ArrayList<>();
    /** Bodies received by upretirement.do. */
    public final List<JSONObject> retirements = new ArrayList<>();
    /** Tokens handed out by login.do, mapped to the user code. */
    public final Map<String, String> sessions = new HashMap<>();

    private final JSONObject settings;
    private final JSONArray users;
    private HttpServer server;

    public AssetServer(Path dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        settings = data.getJSONObject("settings");
        users = data.getJSONArray("users");
        version = settings.getString("version");
        limitMinutes = settings.getInt("limitMinutes");
        JSONObject tableData = data.getJSONObject("tables");
        for (Iterator<String> it = tableData.keys(); it.hasNext(); ) {
            String code = it.next();
            JSONArray rows = tableData.getJSONArray(code);
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                list.add(rows.getJSONObject(i));
            }
            tables.put(code, list);
        }
        inventory = tables.get("SMIVT");
        assets = tables.get("SMASM");
        JSONObject imageData = data.getJSONObject("images");
        for (Iterator<String> it = imageData.keys(); it.hasNext(); ) {
            String no = it.next();
            images.put(no, Base64.getMimeDecoder().decode(imageData.getString(no)));
        }
    }

    /** Starts listening on 127.0.0.1; port 0 picks a free port. Returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                switch (path) {
                case "/webapi/login.do": sendJson(exchange, login(params)); break;
                case "/webapi/getmst.do": sendJson(exchange, getMaster(params)); break;
                case "/webapi/getfile.do": getFile(exchange, params); break;
                case "/webapi/getlimit.do": sendJson(exchange, getLimit(params)); break;
                case "/webapi/upfile.do": sendJson(exchange, upFile(params)); break;
                case "/webapi/upinventry.do": sendJson(exchange, upInventory(params)); break;
                case "/webapi/upretirement.do": sendJson(exchange, upRetirement(params)); break;
                default: send(exchange, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException e) {
            sendJson(exchange, error("リクエストが不正です: " + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JSONObject login(Map<String, String> params) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("USER_ID").equals(params.get("user_id")) && user.getString("PW").equals(params.get("pw"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                sessions.put(token, user.getString("USER_CD"));
                JSONObject result = ok();
                result.put("USER_CD", user.getString("USER_CD"));
                result.put("LIMIT", LocalDateTime.now().plusMinutes(limitMinutes).format(LIMIT_FORMAT));
                result.put("TOKEN", token);
                result.put("VERSION", version);
                return result;
            }
        }
        return error("ユーザーIDまたはパスワードが違います");
    }

    private JSONObject getMaster(Map<String, String> params) throws JSONException {
        if (!sessions.containsKey(params.get("token"))) {
            return error(BAD_TOKEN);
        }
        String mst = params.getOrDefault("mst", "");
        List<JSONObject> rows = tables.get(mst);
        if (rows == null) {
            return error("マスタ区分が不正です: " + mst);
        }
        String settingCode = params.get("inventory_setting_cd");
        if ("SMASM".equals(mst) && settingCode != null && !settingCode.isEmpty()) {
            Set<String> inGroup = new HashSet<>();
            for (JSONObject trn : inventory) {
                if (settingCode.equals(trn.optString("INVENTORY_SETTING_CD"))) {
                    inGroup.add(trn.optString("ASSET_CD"));
                }
            }
            List<JSONObject> filtered = new ArrayList<>();
            for (JSONObject asset : assets) {
                if (inGroup.contains(asset.optString("ASSET_CD"))) {
                    filtered.add(asset);
                }
            }
            rows = filtered;
        }
        JSONObject result = ok();
        result.put("records", new JSONArray(rows));
        return result;
    }

    private void getFile(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        // A bad token is answered with 403 (not 200) so the app never saves the error text as an image.
        if (!sessions.containsKey(params.get("token"))) {
            send(exchange, 403, "application/json; charset=UTF-8", error(BAD_TOKEN).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] image = images.get(params.get("file_no"));
        if (image == null) {
            send(exchange, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean png = image.length > 1 && image[0] == (byte) 0x89 && image[1] == 'P';
        send(exchange, 200, png ? "image/png" : "image/jpeg", image);
    }

    private JSONObject getLimit(Map<String, String> params) throws JSONException {
        if (!sessions.containsKey(params.get("token"))) {
            return error(BAD_TOKEN);
        }
        JSONObject result = ok();
        result.put("IMGFILE_RESIZE_W", settings.getString("IMGFILE_RESIZE_W"));
        result.put("IMGFILE_RESIZE_H", settings.getString("IMGFILE_RESIZE_H"));
        return result;
    }

    private JSONObject upFile(Map<String, String> params) throws JSONException {
        JSONObject data = new JSONObject(params.getOrDefault("data", "{}"));
        if (!validHeader(data)) {
            return error(BAD_TOKEN);
        }
        JSONObject body = data.getJSONObject("Body");
        String name = body.optString("name");
        if (name.isEmpty()) {
            return error("ファイル名がありません");
        }
        try {
            files.put(name, Base64.getMimeDecoder().decode(body.getString("data")));
        } catch (IllegalArgumentException e) {
            return error("画像データが不正です: " + name);
        }
        return ok();
    }

    private JSONObject upInventory(Map<String, String> params) throws JSONException {
        JSONObject data = new JSONObject(params.getOrDefault("data", "{}"));
        if (!validHeader(data)) {
            return error(BAD_TOKEN);
        }
        JSONObject body = data.getJSONObject("Body");
        inventorySends.add(body);
        String ym = body.getString("INVENTORY_YM");
        String settingCode = body.getString("INVENTORY_SETTING_CD");
        if (find(tables.get("SMIVS"), "INVENTORY_YM", ym, "INVENTORY_SETTING_CD", settingCode) == null) {
            return error("棚卸設定が存在しません: " + ym + " " + settingCode);
        }
        JSONArray records = body.getJSONArray("records");
        List<String> unknown = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            String assetCode = records.getJSONObject(i).optString("ASSET_CD");
            if (find(assets, "ASSET_CD", assetCode) == null) {
                unknown.add(assetCode);
            }
        }
        if (!unknown.isEmpty()) {
            return error("資産が登録されていません: " + String.join(", ", unknown));
        }
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            String assetCode = record.getString("ASSET_CD");
            JSONObject trn = find(inventory, "INVENTORY_YM", ym, "INVENTORY_SETTING_CD", settingCode, "ASSET_CD", assetCode);
            if (trn == null) {
                trn = new JSONObject();
                trn.put("INVENTORY_YM", ym);
                trn.put("INVENTORY_SETTING_CD", settingCode);
                trn.put("ASSET_CD", assetCode);
                inventory.add(trn);
            }
            copyFields(record, trn, INVENTORY_FIELDS);
            JSONObject asset = find(assets, "ASSET_CD", assetCode);
            copyFields(record, asset, ASSET_FIELDS);
            // A new image name that was uploaded by upfile.do becomes the asset's image.
            String imageName = record.optString("IMAGE_NAME");
            if (!imageName.isEmpty() && !imageName.equals(asset.optString("IMAGE_NAME")) && files.containsKey(imageName)) {
                String imageNo = nextImageNo();
                images.put(imageNo, files.get(imageName));
                asset.put("IMAGE_NO", imageNo);
                asset.put("IMAGE_NAME", imageName);
            }
        }
        return ok();
    }

    private JSONObject upRetirement(Map<String, String> params) throws JSONException {
        JSONObject data = new JSONObject(params.getOrDefault("data", "{}"));
        if (!validHeader(data)) {
            return error(BAD_TOKEN);
        }
        JSONObject body = data.getJSONObject("Body");
        if (!body.has("records")) {
            return error("除却データがありません");
        }
        retirements.add(body);
        return ok();
    }

    private boolean validHeader(JSONObject data) {
        JSONObject header = data.optJSONObject("Header");
        return header != null && data.optJSONObject("Body") != null && sessions.containsKey(header.optString("token"));
    }

    /** Copies the named fields as strings; a field the app left out (null on its side) is removed. */
    private static void copyFields(JSONObject from, JSONObject to, String[] names) throws JSONException {
        for (String name : names) {
            if (from.has(name) && !from.isNull(name)) {
                to.put(name, String.valueOf(from.get(name)));
            } else {
                to.remove(name);
            }
        }
    }

    /** First row whose fields equal the given key/value pairs, or null. */
    private static JSONObject find(List<JSONObject> rows, String... keysAndValues) {
        rows: for (JSONObject row : rows) {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                if (!keysAndValues[i + 1].equals(row.optString(keysAndValues[i]))) {
                    continue rows;
                }
            }
            return row;
        }
        return null;
    }

    private String nextImageNo() {
        int no = images.size() + 1;
        while (images.containsKey(String.valueOf(no))) {
            no++;
        }
        return String.valueOf(no);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static JSONObject ok() {
        return new JSONObject(Map.of("SUCCESS", "true"));
    }

    private static JSONObject error(String message) {
        return new JSONObject(Map.of("SUCCESS", "false", "ERRORS", message));
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** args: [port (default 8080)] [version]; reads stubs/assetserver/data.json from the working directory. */
    public static void main(String[] args) throws Exception {
        AssetServer assetServer = new AssetServer(Paths.get("stubs/assetserver/data.json"));
        if (args.length > 1) {
            assetServer.version = args[1];
        }
        int port = assetServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
