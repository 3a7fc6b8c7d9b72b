/*
 * Stand-in for the Tencent COS SDK's COS interface: synchronous calls on a bucket, each filling
 * the given Message. The params hold "bucketId" and "path" plus, by call, "localFilePath" and
 * "cosFile" (upload), "deleteObj" (delete), "spath" and "dpath" (rename).
 */
package com.tencent.cos;

import android.content.Context;

import com.tencent.cos.bean.CosDirectory;
import com.tencent.cos.bean.CosFile;
import com.tencent.cos.bean.Message;

import java.util.List;
import java.util.Map;

public interface COS {

    void COSListFile(Map<String, String> params, List<CosFile> fileList, List<CosDirectory> dirList,
            int folderTotalNum, int fileTotalNum, Message message, Context context);

    void COSUploadFile(Map<String, String> params, Message message, Context context);

    void COSDeleteFile(Map<String, String> params, Message message, Context context);

    void COSRename(Map<String, String> params, Message message);

    void COSRmDir(Map<String, String> params, Message message, Context context);

    void COSMkDir(Map<String, String> params, Message message, Context context);
}
