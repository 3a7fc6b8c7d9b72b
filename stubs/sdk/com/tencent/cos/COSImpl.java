/*
 * Stand-in for the Tencent COS SDK's COSImpl: runs each COS call as one request to the storage
 * server named by the system property "cos.upload.url" (protocol in CosHttp). Paths are taken
 * relative to the bucket. The stand-in server checks no keys, so the access key and secret id are
 * not sent.
 */
package com.tencent.cos;

import android.content.Context;

import com.tencent.cos.bean.CosDirectory;
import com.tencent.cos.bean.CosFile;
import com.tencent.cos.bean.HttpHeader;
import com.tencent.cos.bean.Message;
import com.tencent.cos.util.CosHttp;

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;

public class COSImpl implements COS {

    private HttpHeader mHttpHeader;

    /**
     * accessId and context are ignored as well, so the app id never reaches the server, unlike the
     * real COS v3 request, whose path carries the app id.
     */
    public COSImpl(int accessId, String accessKey, String secretId, HttpHeader httpHeader, Context context) {
        mHttpHeader = httpHeader;
    }

    @Override
    public void COSListFile(Map<String, String> params, List<CosFile> fileList, List<CosDirectory> dirList,
            int folderTotalNum, int fileTotalNum, Message message, Context context) {
        // folderTotalNum and fileTotalNum are never read, and each entry keeps only its name (and
        // ctime for a directory), unlike the real list reply, which also gives sizes and times.
        CosHttp.Reply reply = send(params, "/" + params.get("path") + "/", "op=list", null, message);
        if (reply.code == 0 && reply.infos != null) {
            for (int i = 0; i < reply.infos.length(); i++) {
                JSONObject info = reply.infos.optJSONObject(i);
                String name = info.optString("name");
                if (name.endsWith("/")) {
                    dirList.add(new CosDirectory(name.substring(0, name.length() - 1), info.optLong("ctime")));
                } else {
                    fileList.add(new CosFile(name));
                }
            }
        }
    }

    @Override
    public void COSUploadFile(Map<String, String> params, Message message, Context context) {
        send(params, "/" + params.get("path") + "/" + params.get("cosFile"), "op=upload",
                new File(params.get("localFilePath")), message);
    }

    @Override
    public void COSDeleteFile(Map<String, String> params, Message message, Context context) {
        send(params, "/" + params.get("path") + "/" + params.get("deleteObj"), "op=delete", null, message);
    }

    @Override
    public void COSRename(Map<String, String> params, Message message) {
        send(params, "/" + params.get("spath"), "op=move&dest=/" + params.get("dpath"), null, message);
    }

    @Override
    public void COSRmDir(Map<String, String> params, Message message, Context context) {
        send(params, "/" + params.get("path") + "/", "op=delete", null, message);
    }

    @Override
    public void COSMkDir(Map<String, String> params, Message message, Context context) {
        send(params, "/" + params.get("path") + "/", "op=create", null, message);
    }

    private CosHttp.Reply send(Map<String, String> params, String path, String query, File file, Message message) {
        CosHttp.Reply reply = CosHttp.request(params.get("bucketId"), path, query, null, file,
                mHttpHeader.getTimeOut(), null);
        message.setCode(reply.code);
        message.setMessage(reply.message);
        return reply;
    }
}
