/*
 * Part of the back-end stand-in (see StandInServer): the image album server (the "img" server
 * code, UploadServer in the app) at /album/<request>. Form posts with the STATUS/MESSAGE envelope:
 * createAlbum, getAlbum, uploadPhoto (multipart, the file is kept), delAlbum, bizBindNew,
 * unBindNew, getAlbumsByBizBind; searchBizNo answers a bare JSON array. Albums, photos and
 * bindings are kept as sent.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every /album/ request goes through one handler. A name queued by failNext is used up by a single
 * HTTP 500. searchBizNo returns the album's BINDS array, or an empty array when the album is
 * unknown. Every other request goes to answer, which edits the shared albums and files maps in
 * place. createAlbum takes its id from QuoteStore, so that part must be registered on the same
 * server.
 */
public class AlbumServer implements StandInServer.Part {
    /**
     * Albums by ALBUMID: ALBUMID, ALBUMNAME, CREUSER, TEMPLATEID, IMAGELIST [{IMAGEKEY, MD5VALUE}],
     * BINDS [{BIZTYPE, bizTypeNew, bizNo}] (see RECORDS.md).
     */
    public final Map<String, JSONObject> albums = new ConcurrentHashMap<>();
    /** The photo files as sent, by ALBUMID + "/" + IMAGEKEY. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
    private StandInServer server;

    /** The next request of this name (e.g. "uploadPhoto") fails with HTTP 500: a test's error path. */
    public void failNext(String request) {
        failing.add(request);
    }

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.route("/album/", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws Exception {
                String request = exchange.path().substring("/album/".length());
                if (failing.remove(request)) {
                    exchange.send(500, "text/plain", "album server error");
                    return;
                }
                Map<String, String> form = exchange.form();
                if ("searchBizNo".equals(request)) {
                    JSONObject album = albums.get(String.valueOf(form.get("ALBUMID")));
                    exchange.sendJson(album == null ? new JSONArray() : binds(album));
                    return;
                }
                exchange.sendJson(answer(request, form, exchange));
            }
        });
    }

    private JSONObject answer(String request, Map<String, String> form, StandInServer.Exchange exchange) throws Exception {
        String albumId = form.get("ALBUMID");
        if ("createAlbum".equals(request)) {
            String id = server.part(QuoteStore.class).newId("ALB");
            albums.put(id, new JSONObject().put("ALBUMID", id).put("ALBUMNAME", form.get("ALBUMNAME"))
                    .put("CREUSER", form.get("CREUSER")).put("TEMPLATEID", form.get("TEMPLATEID"))
                    .put("IMAGELIST", new JSONArray()).put("BINDS", new JSONArray()));
            return status("0", "创建相册成功").put("ALBUMID", id);
        }
        if ("getAlbumsByBizBind".equals(request)) {
            JSONArray list = new JSONArray();
            for (JSONObject album : albums.values()) {
                if (find(binds(album), "bizNo", form.get("BIZNO")) >= 0) {
                    list.put(album);
                }
            }
            return status("0", "").put("ALBUMLIST", list);
        }
        if ("unBindNew".equals(request)) {
            for (JSONObject album : albums.values()) {
                if (albumId != null && !albumId.equals(album.getString("ALBUMID"))) {
                    continue;
                }
                JSONArray binds = binds(album);
                for (int i = binds.length() - 1; i >= 0; i--) {
                    JSONObject bind = binds.getJSONObject(i);
                    if (bind.getString("bizNo").equals(form.get("BIZNONEW"))
                            && bind.getString("bizTypeNew").equals(form.get("BIZTYPENEW"))) {
                        binds.remove(i);
                    }
                }
            }
            return status("0", "解绑成功");
        }
        JSONObject album = albumId == null ? null : albums.get(albumId);
        if (album == null) {
            return status("1", "相册不存在");
        }
        JSONArray images = album.getJSONArray("IMAGELIST");
        if ("getAlbum".equals(request)) {
            return status("0", "").put("ALBUMLIST", album);
        }
        if ("uploadPhoto".equals(request)) {
            if (exchange.files().isEmpty()) {
                return status("1", "没有照片文件");
            }
            byte[] data = exchange.files().get(0).data;
            String key = form.get("IMAGEKEY");
            // An upload under an existing IMAGEKEY replaces that row, so each key appears at most
            // once in IMAGELIST.
            int i = find(images, "IMAGEKEY", key);
            if (i >= 0) {
                images.remove(i);
            }
            images.put(new JSONObject().put("IMAGEKEY", key).put("MD5VALUE", md5(data)));
            files.put(albumId + "/" + key, data);
            return status("0", "上传成功");
        }
        if ("delAlbum".equals(request)) {
            String key = form.get("IMAGEKEY");
            int i = find(images, "IMAGEKEY", key);
            if (i < 0) {
                return status("1", "照片不存在");
            }
            images.remove(i);
            files.remove(albumId + "/" + key);
            return status("0", "删除成功");
        }
        if ("bizBindNew".equals(request)) {
            JSONArray binds = binds(album);
            for (int i = 0; i < binds.length(); i++) {
                JSONObject bind = binds.getJSONObject(i);
                if (bind.getString("bizNo").equals(form.get("BIZNONEW"))
                        && bind.getString("bizTypeNew").equals(form.get("BIZTYPENEW"))) {
                    return status("-2", "相册已绑定");
                }
            }
            binds.put(new JSONObject().put("BIZTYPE", form.get("BIZTYPE"))
                    .put("bizTypeNew", form.get("BIZTYPENEW")).put("bizNo", form.get("BIZNONEW")));
            return status("0", "绑定成功");
        }
        return status("1", "no such request: " + request);
    }

    private static JSONArray binds(JSONObject album) throws Exception {
        return album.getJSONArray("BINDS");
    }

    private static int find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject status(String status, String message) throws Exception {
        return new JSONObject().put("STATUS", status).put("MESSAGE", message);
    }

    /**
     * The digest is written as upper-case hex, zero-padded to 32 digits, so a digest with leading
     * zero bytes still gives 32 characters.
     */
    static String md5(byte[] data) throws Exception {
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
