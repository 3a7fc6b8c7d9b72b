/*
 * Part of the stand-in for the Tencent COS SDKs (com.tencent.cos and com.tencent.upload): the one
 * HTTP call that both make, to the storage server named by the Java system property
 * "cos.upload.url" (a base URL such as http://127.0.0.1:PORT/cos; there is no default host).
 *
 * Every operation is a POST to <cos.upload.url>/<bucket><path>?op=<op>[&<more>] with the header
 * "Authorization: <sign>" when a sign is given. op=upload sends the file's bytes as the raw body
 * (application/octet-stream); the other ops (create, stat, list, delete, move&dest=<path>) send
 * an empty body. A directory path ends with "/". The server answers JSON:
 * {"code":0,"message":"...","data":{"access_url":"...","infos":[{"name":"...","ctime":0}]}}
 * with code 0 on success (-178: directory exists, -177: file exists). An I/O or JSON error gives
 * code -1.
 */
package com.tencent.cos.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class CosHttp {

    public static final String URL_PROPERTY = "cos.upload.url";

    public interface ProgressListener {
        void onProgress(long totalSize, long sendSize);
    }

    public static class Reply {
        public int code = -1;
        public String message;
        public String accessUrl;
        public JSONArray infos;
    }

    public static Reply request(String bucket, String path, String query, String auth, File file,
            int timeout, ProgressListener listener) {
        Reply reply = new Reply();
        try {
            URL base = new URL(System.getProperty(URL_PROPERTY));
            URL url = new URL(new URI(base.getProtocol(), base.getAuthority(),
                    base.getPath() + "/" + bucket + path, query, null).toASCIIString());
            if (COSLog.Debug) {
                Log.d("COS", "request: " + url);
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (auth != null) {
                conn.setRequestProperty("Authorization", auth);
            }
            long totalSize = file != null ? file.length() : 0;
            conn.setFixedLengthStreamingMode(totalSize);
            OutputStream out = conn.getOutputStream();
            if (file != null) {
                InputStream in = new FileInputStream(file);
                byte[] buf = new byte[64 * 1024];
                long sendSize = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    sendSize += n;
                    if (listener != null) {
                        listener.onProgress(totalSize, sendSize);
                    }
                }
                in.close();
            }
            out.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            conn.disconnect();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            reply.code = json.optInt("code", -1);
            reply.message = json.optString("message");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                reply.accessUrl = data.optString("access_url", null);
                reply.infos = data.optJSONArray("infos");
            }
        } catch (Exception e) {
            reply.code = -1;
            reply.message = e.toString();
        }
        return reply;
    }
}
