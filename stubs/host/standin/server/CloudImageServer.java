/*
 * Part of the back-end stand-in (see StandInServer): the quote photos' cloud storage.
 * - COS/GetSign (MSM): issues an upload signature, good for seven days.
 * - /cos/<bucket><path>?op=...: the storage server the COS SDK stand-ins post to (protocol in
 *   stubs/sdk/com/tencent/cos/util/CosHttp.java; the start and the tests point the system property
 *   "cos.upload.url" at url("/cos")). It refuses a request without a signature it issued, keeps
 *   directories and files, and serves a stored file on GET at its access URL.
 * - /imgtq/imageAPI/...: the photos' metadata by multi-quote (tqSaveContent, tqSearchAlbumById).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GetSign stores each random signature with a last day seven days ahead. storage checks the
 * Authorization header against that map and refuses a sign that is unknown or past its day. It
 * then creates directories or stores files once each, and GET serves a stored file back from the
 * access_url that upload returns. The imgtq route merges IMAGELIST rows by KEY into one album per
 * multi-quote id.
 */
public class CloudImageServer implements StandInServer.Part {
    /** Issued signatures and their last day (yyyy-MM-dd). */
    public final Map<String, String> signs = new ConcurrentHashMap<>();
    /** Stored files by "/<bucket><path>". */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Set<String> dirs = Collections.synchronizedSet(new HashSet<String>());
    /** The photos of a multi-quote as tqSaveContent keeps them, by MultiQuoteId (see RECORDS.md). */
    public final Map<String, JSONObject> albums = new ConcurrentHashMap<>();

    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.command("COS/GetSign", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) throws Exception {
                String sign = UUID.randomUUID().toString();
                String expiredDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 7 * 86400000L));
                signs.put(sign, expiredDate);
                return StandInServer.success(new JSONObject().put("result",
                        new JSONObject().put("sign", sign).put("expiredDate", expiredDate)));
            }
        });
        server.route("/cos/", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws Exception {
                String path = exchange.path().substring("/cos".length());
                if ("GET".equals(exchange.method())) {
                    byte[] file = files.get(path);
                    if (file == null) {
                        exchange.send(404, "text/plain", "no such file: " + path);
                    } else {
                        exchange.send(200, "image/jpeg", file);
                    }
                    return;
                }
                exchange.sendJson(storage(path, exchange));
            }
        });
        server.route("/imgtq/", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws Exception {
                String[] parts = exchange.path().split("/");
                String multiQuoteId = parts[parts.length - 1];
                if (exchange.path().contains("/tqSaveContent/")) {
                    exchange.sendJson(save(multiQuoteId, new JSONObject(exchange.text())));
                } else if (exchange.path().contains("/tqSearchAlbumById/")) {
                    JSONObject album = albums.get(multiQuoteId);
                    exchange.sendJson(album == null ? status("1", "没有影像资料")
                            : status("0", "").put("ALBUMINFO", album));
                } else {
                    exchange.send(404, "text/plain", "no such request: " + exchange.path());
                }
            }
        });
    }

    private JSONObject storage(String path, StandInServer.Exchange exchange) throws Exception {
        String auth = exchange.header("Authorization");
        String lastDay = auth == null ? null : signs.get(auth);
        if (lastDay == null || lastDay.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
            return reply(-96, "签名校验失败", null);
        }
        String op = exchange.query().get("op");
        // The search starts before a trailing slash. So "/b/photos/a.jpg" gives the parent
        // "/b/photos/", and "/b/photos/" gives "/b/".
        String parent = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
        if ("create".equals(op)) {
            if (!dirs.add(path)) {
                return reply(-178, "目录已存在", null);
            }
            return reply(0, "创建成功", null);
        }
        if ("upload".equals(op)) {
            // A file directly under the bucket root skips the check for a created directory.
            if (parent.indexOf('/', 1) < parent.length() - 1 && !dirs.contains(parent)) {
                return reply(-166, "目录不存在", null);
            }
            if (files.containsKey(path)) {
                return reply(-177, "文件已存在", null);
            }
            files.put(path, exchange.body());
            return reply(0, "上传成功", server.url("/cos" + path));
        }
        if ("stat".equals(op)) {
            if (!files.containsKey(path)) {
                return reply(-197, "文件不存在", null);
            }
            return reply(0, "", server.url("/cos" + path));
        }
        return reply(-1, "no such op: " + op, null);
    }

    /** IMAGELIST rows: ACTION "0" adds, "1" replaces the row of the same KEY, "2" removes it. */
    private JSONObject save(String multiQuoteId, JSONObject item) throws Exception {
        JSONObject album = albums.get(multiQuoteId);
        JSONArray images = album == null ? new JSONArray() : album.getJSONArray("IMAGELIST");
        JSONArray sent = item.optJSONArray("IMAGELIST");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject image = sent.getJSONObject(i);
            for (int j = images.length() - 1; j >= 0; j--) {
                if (images.getJSONObject(j).optString("KEY").equals(image.optString("KEY"))) {
                    images.remove(j);
                }
            }
            if (!"2".equals(image.optString("ACTION"))) {
                images.put(image);
            }
        }
        albums.put(multiQuoteId, item.put("IMAGELIST", images));
        return status("0", "保存成功");
    }

    private static JSONObject reply(int code, String message, String accessUrl) throws Exception {
        JSONObject data = new JSONObject();
        if (accessUrl != null) {
            data.put("access_url", accessUrl);
        }
        return new JSONObject().put("code", code).put("message", message).put("data", data);
    }

    private static JSONObject status(String status, String message) throws Exception {
        return new JSONObject().put("STATUS", status).put("MESSAGE", message);
    }
}
