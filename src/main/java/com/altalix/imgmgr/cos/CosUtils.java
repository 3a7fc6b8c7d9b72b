/*
 * Wraps a COS client so the app can list, upload, delete, rename and create or remove directories
 * in one bucket, under remote paths built from the "platform" and "jobId" config values plus a
 * quote id. An upload first passes the local image through dealFile, which may write a rescaled
 * JPEG to a temp file. createBasePath then makes the remote directory before the SDK upload runs,
 * and the temp file is removed only when the upload reports code 0. Each remote call fills a
 * Message and logs its code and text. bucketId and COS_URL are static, so every instance shares
 * them.
 */
package com.altalix.imgmgr.cos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.altalix.imgmgr.model.AlbumVOModel;
import com.altalix.imgmgr.request.CosImageItem;
import com.altalix.imgmgr.util.ImgIOHelper;
import com.altalix.zzb.ZZBConfig;
import com.tencent.cos.COS;
import com.tencent.cos.COSImpl;
import com.tencent.cos.bean.CosDirectory;
import com.tencent.cos.bean.CosFile;
import com.tencent.cos.bean.HttpHeader;
import com.tencent.cos.bean.Message;
import com.tencent.cos.util.COSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CosUtils {
  public final static String TAG = CosUtils.class.getSimpleName();

  public final static String PHOTO_MODEL_IDCARD = "IDCARD"; //照片类型:身份证
  public final static String PHOTO_MODEL_DRIVINGLICENSE = "DRIVINGLICENSE"; //照片类型:驾驶证
  public final static String PHOTO_MODEL_CAROWNWRID = "CAROWNWRID"; //照片类型:车主
  public final static String PHOTO_MODEL_INSUREDID = "INSUREDID"; //被保人
  public final static String accessKey = "YOUR_ACCESS_KEY"; //Cos
  public final static String secretId = "YOUR_SECRET_ID";//Cos
  public final static int accessId = 0; //Cos

  /**
   * Read once when the class loads; if it is empty then, the first constructor call reads it again
   * and rebuilds COS_URL.
   */
  public static String bucketId = ZZBConfig.getInstance().get("img_bucket");  //存储桶名字

  /**
   * The quoted 'jpg' is output literally, so each formatted value is fourteen digits followed by
   * ".jpg".
   */
  public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss.'jpg'");

  public static String COS_URL = "http://cos.myqcloud.com/" + accessId + "/" + bucketId + "/";  //存储桶路径

  static boolean isCreatePath = false;

  Context mContext;

  /**
   * Built once per instance in the constructor and used by every remote operation below.
   */
  COS mTencentCos = null;

  /**
   * Becomes the last segment of the remote directory that doUploadFile creates and uploads into.
   */
  String mMultiQuoteId; //询价ID

  public CosUtils(Context context) {
    this.mContext = context;
    if (TextUtils.isEmpty(CosUtils.bucketId)) {
      CosUtils.bucketId = ZZBConfig.getInstance().get("img_bucket");
      COS_URL = COS_URL = "http://cos.myqcloud.com/" + accessId + "/" + bucketId + "/";
    }
    //创建COS实例
    HttpHeader httpHeader = new HttpHeader();
    // The SDK gets this host, a 20000 ms timeout and global debug logging before the client is
    // created.
    httpHeader.setHost("cosapi.myqcloud.com");
    httpHeader.setTimeOut(20000);
    COSLog.Debug = true;
    try {
      mTencentCos = new COSImpl(accessId, CosUtils.accessKey, CosUtils.secretId, httpHeader, context);
    } catch (Exception e1) {
      // A construction failure is only printed, and the instance is still returned.
      e1.printStackTrace();
    }
  }

  public CosUtils(Context context, String multiQuoteId) {
    this(context);
    this.mMultiQuoteId = multiQuoteId;

  }

  public String getMultiQuoteId() {
    return mMultiQuoteId;
  }

  public void setMultiQuoteId(String mMultiQuoteId) {
    this.mMultiQuoteId = mMultiQuoteId;
  }

  /**
   * 创建并得到存储桶路径
   */
  public String createBasePath(String mutiQuoteId) {
    String platform = ZZBConfig.getInstance().get("platform");
    String jobId = ZZBConfig.getInstance().get("jobId");
    // Example: platform "p", jobId "7" and id "q1" give "p/7/q1"; a null id becomes the text
    // "null".
    String basePath = platform + "/" + jobId + "/" + mutiQuoteId;
    doMkdir(basePath, null);
    return basePath;
  }

  /**
   * 得到Cos服务存储桶路径
   * @param mutiQuoteId
   * @return
   */
  public String getBasePath(String mutiQuoteId) {
    String platform = ZZBConfig.getInstance().get("platform");
    String jobId = ZZBConfig.getInstance().get("jobId");
    String basePath = platform + "/" + jobId + "/" + mutiQuoteId;
    return basePath;
  }

  /**
   * 历史照片存储桶路径
   */
  public String getHistoryPhotoPath() {
    String platform = ZZBConfig.getInstance().get("platform");
    String jobId = ZZBConfig.getInstance().get("jobId");
    // A fixed folder name under platform/jobId, shared by all quotes.
    String basePath = platform + "/" + jobId + "/specialPhotoPath";
    return basePath;
  }

  /**
   * 历史车库照片
   * @return
   */
  public List<CosImageItem.ImageItem> getHistoryImgs() {
    String basePath = this.getHistoryPhotoPath();
    //列出历史照片目录里的文件
    CosFileStruct cosFileStruct = this.doListFile(basePath);
    List<CosImageItem.ImageItem> list = new ArrayList<CosImageItem.ImageItem>();
    List<CosFile> cosFiles = cosFileStruct.fileList;
    for (int i = 0; i < cosFiles.size(); i++) { //循环处理照片
      CosFile cosFile = cosFiles.get(i);

      CosImageItem.ImageItem imageItem = new CosImageItem.ImageItem();
      // Example: path "p/7/specialPhotoPath" and file "a.jpg" give COS_URL +
      // "p/7/specialPhotoPath/a.jpg".
      imageItem.setURL(CosUtils.COS_URL + basePath + "/" + cosFile.getName());
      imageItem.setNAME(cosFile.getName());
      list.add(imageItem);

      Log.w(TAG, "@@##getHistory img:" + cosFile.getName());
    }

    return list;

  }

  /**
   * 得到询价待定目录里的照片
   */
  public CosFileStruct getMutiQuoteImg(String mutiQuoteId) {

    String basePath = this.getBasePath(mutiQuoteId); //得到储存桶路径
    CosFileStruct cosFileStruct = this.doListFile(basePath);  //根据路径得到Dir文件

    List<CosFile> cosFileList = cosFileStruct.fileList;

    return cosFileStruct;
  }

  /**
   * The SDK fills the struct's fileList and dirList in place; the struct is returned whatever the
   * result code, so callers get whatever entries the SDK left in the lists.
   */
  public CosFileStruct doListFile(String basePath) {
    CosFileStruct cosFileStruct = new CosFileStruct();
    Message message = new Message();
    Map<String, String> params = new HashMap<String, String>();

    params.put("bucketId", bucketId);
    params.put("path", basePath);
    int fileTotalNum = 0;
    int floderTotalNum = 0;
    mTencentCos.COSListFile(params, cosFileStruct.fileList, cosFileStruct.dirList, floderTotalNum, fileTotalNum, message, mContext);

    //COS返回的内容数据进行解析
    StringBuffer sbuffer = new StringBuffer();
    int i = 0;
    // Names are gathered for the log only when the listing reports code 0.
    if (message.getCode() == 0) {
      for (i = 0; i < cosFileStruct.fileList.size(); i++) {
        sbuffer.append(" file name : " + cosFileStruct.fileList.get(i).getName());
      }
      for (i = 0; i < cosFileStruct.dirList.size(); i++) {
        sbuffer.append(" dir name : " + cosFileStruct.dirList.get(i).getName());
      }
    }

    String returnParam = "code:" + message.getCode();
    returnParam += "; message:" + message.getMessage();
    returnParam += "; data:" + sbuffer.toString();

    Log.w(TAG, "@@##list file :" + returnParam);

    return cosFileStruct;
  }

  /**
   * Returns true only when an active network exists and its type is Wi-Fi; with no active network
   * it returns false.
   */
  private boolean isWIFI(){
    boolean isNet = false;
    ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    if (info != null) {
      int netType = info.getType(); //判断wifi
      if (netType == ConnectivityManager.TYPE_WIFI) {
        isNet = true;
      }
    }
    return isNet;
  }


  /**
   * 把文件转化为byte
   * @param f
   * @return
   */
  public byte[] getByte(File f) {
    if (f == null) {
      return null;
    }
    try {
      InputStream in = new FileInputStream(f);
      int length = (int) f.length();
      if (length > Integer.MAX_VALUE) {
        System.err.println("this file is max ");
        in.close();
        return null;
      }

      byte[] bytes = new byte[length];
      int offset = 0;
      int read = 0;
      // A single read may return fewer bytes than asked for, so the loop keeps reading. Example:
      // for a 10-byte file, reads of 6 and then 4 bytes bring offset to 10 and stop the loop. A -1
      // from end of stream also ends it.
      while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) >= 0) {
        offset += read;
      }
      // An early end of stream leaves offset below the length, which is reported as an error and
      // gives null.
      if (offset < bytes.length) {
        System.err.println("file length is error");
        in.close();
        return null;
      }
      in.close();
      return bytes;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }


  /**
   * When the "3g_wifi_compass" preference is missing or "1", the image is decoded, scaled to 1024
   * pixels wide and written as a quality-91 JPEG temp file. Any other setting, an unreadable or
   * undecodable image, or an IO error returns null, and the caller then uploads the original file.
   */
  private File dealFile(String filePath){
    File imgFile = new File(filePath);
    ZZBConfig config = ZZBConfig.getInstance();
    String compass = config.getStringFromPrefercence("3g_wifi_compass");
    if(compass==null)
      compass = "1";

    if ("1".equals(compass)) {
      byte[] data = this.getByte(imgFile);
      if (data != null) {
          Log.d(TAG,"3g下上传压缩图片 1024*768");
          Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
          if (b == null) {
              return null;
          }
          int bw = b.getWidth();
          int bh = b.getHeight();
          // Height keeps the aspect ratio in integer math, multiplying before dividing: 4000x3000
          // gives 1024*3000/4000 = 768. Images narrower than 1024 are scaled up.
          b = Bitmap.createScaledBitmap(b, 1024, 1024 * bh / bw, true);
          try {
              File dir = new File(ImgIOHelper.ZZB_STORE_DIR);
              if (!dir.isDirectory()) {
                  dir.mkdirs();
              }
              Date date = new Date();
              String str = ImgIOHelper.DATE_FORMAT.format(date);
              // The temp file goes in ImgIOHelper.ZZB_STORE_DIR, which is created first if needed,
              // and is named from the current time.
              File temp = new File(dir, "temp_"+ str);
              FileOutputStream out = new FileOutputStream(temp);
              b.compress(Bitmap.CompressFormat.JPEG, 91, out);
              out.close();
              return new File(dir, "temp_"+ str);
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
    }
    return null;
  }

  /**
   * fileLocation is a local path and destFile is the remote file name; the remote directory always
   * comes from mMultiQuoteId, so set that before calling.
   */
  public Message doUploadFile(String fileLocation, String destFile) {
    File tmp = this.dealFile(fileLocation);
    String filePath = fileLocation;
    if(tmp!=null){
      filePath = tmp.getAbsolutePath();
    }
    Message message = new Message();
    Map<String, String> params = new HashMap<String, String>();
    //创建目录--图片存放目录
    String basePath = createBasePath(this.mMultiQuoteId);

    params.put("bucketId", bucketId);
    params.put("path", basePath);
    params.put("localFilePath", filePath);//本地文件路径
    params.put("cosFile", destFile);//cos文件路径

    // The message is read right after this call returns, so its code and text come from this
    // upload.
    mTencentCos.COSUploadFile(params, message, mContext);

    String returnParam = "code : " + message.getCode();
    returnParam += " message : " + message.getMessage();
    Log.w(TAG, "@@##doUploadFile:" + returnParam);
    // The temp copy is deleted only after a successful upload; the original local file is never
    // touched.
    if(message.getCode() == 0){
      if(tmp!=null&&tmp.exists())
        tmp.delete();
    }
    return message;
  }

  /**
   * Despite its name, fileLocation goes in as the remote "path"; destFile names the remote object
   * to delete.
   */
  public Message doDeleteFile(String fileLocation, String destFile) {
    Message message = new Message();
    Map<String, String> params = new HashMap<String, String>();

    params.put("bucketId", bucketId);
    params.put("path", fileLocation);
    params.put("deleteObj", destFile);//cos文件路径

    mTencentCos.COSDeleteFile(params, message, mContext);

    String returnParam = "code : " + message.getCode();
    returnParam += " message : " + message.getMessage();

    Log.w(TAG, "@@##doDeleteFile:" + returnParam);

    return message;
  }

  /**
   * Moves the remote path in source to destFile; unlike the other operations, this call takes no
   * Context.
   */
  public Message doRename(String source, String destFile) {

    Message message = new Message();
    Map<String, String> params = new HashMap<String, String>();
    params.put("bucketId", bucketId);
    params.put("spath", source);
    params.put("dpath", destFile);
    mTencentCos.COSRename(params, message);

    String returnParam = "code:" + message.getCode();
    returnParam += "; message:" + message.getMessage();

    Log.w(TAG, "@@##doRename:" + returnParam);

    return message;
  }

  /**
   * Removes the remote directory given in folder and returns the SDK's result message.
   */
  public Message doRmdir(String folder) {
    Message message = new Message();
    Map<String, String> params = new HashMap<String, String>();

    params.put("bucketId", bucketId);
    params.put("path", folder);
    mTencentCos.COSRmDir(params, message, mContext);
    String returnParam = "code:" + message.getCode();
    returnParam += "; message:" + message.getMessage();
    Log.w(TAG, "@@##doRmdir:" + returnParam);
    return message;
  }

  /**
   * Cos创建目录
   * @param dir  需要创建的目录名
   * @param expires
   * @return
   */
  public Message doMkdir(String dir, String expires) {
    // expires may be null, as createBasePath passes; it is stored under the "expries" key as
    // written.
    Message message = new Message();
    Map<String, String> params = new HashMap<String, String>();

    params.put("bucketId", bucketId);
    params.put("path", dir);
    params.put("expries", expires);

    mTencentCos.COSMkDir(params, message, mContext);

    String returnParam = dir + "--code:" + message.getCode();
    returnParam += "; message:" + message.getMessage();
    Log.w(TAG, "@@##doMkdir:" + returnParam);

    return message;
  }

  /**
   * 将消息中的相册转化为自己的对象
   *
   * @param cosDirectory
   * @return
   */
  AlbumVOModel cosDirToAlbumVOModel(CosDirectory cosDirectory) {
    AlbumVOModel model = new AlbumVOModel();
    model.setAlbumId(cosDirectory.getName());
    model.setCreateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(cosDirectory.getCrtime() * 1000)));
    return model;
  }

}
