/*
 * Posts album operations to the album server: creating an album, fetching an album's image links,
 * and looking up the business number bound to an album. Each method builds form parameters and
 * reads the server address from ZZBConfig through the calling activity. It then posts to that
 * address joined with the operation name, using the activity's own HTTP client. When the address
 * is null, nothing is sent: the method closes the activity's waiting dialog and shows an error
 * dialog instead.
 */
package com.altalix.imgmgr.request;

import android.util.Log;

import com.altalix.zzb.ZZBBaseActivity;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.RequestParamBuilder;

public class ImageRequest {

    private static ImageRequest gImageRequest;

    /**
     * Creates the shared instance lazily on the first call. The object has no instance fields, so
     * every caller shares the same stateless requester.
     */
    static public ImageRequest getImageRequest() {
        if(gImageRequest == null) {
            gImageRequest = new ImageRequest();
        }
        return gImageRequest;
    }
    public final static String TAG = ImageRequest.class.getSimpleName();

    /****
     * 创建相册
     * @param zzbActivity
     * @param responseHandler
     * @param uuid
     * @param albumName
     */
    public void createAlbum(ZZBBaseActivity zzbActivity, AsyncAbsHttpResponseHandler responseHandler,String uuid,String albumName) {

        RequestParams rps = RequestParamBuilder.getRequestParams();
        // TEMPLATEID is always sent as 1, and the uuid is sent as the creating user.
        rps.put("TEMPLATEID","1");
        rps.put("ALBUMNAME",albumName);
        rps.put("CREUSER",uuid);
        rps.put("ALBUMID",""); //新建相册,相册ID必须为空.

        Log.d(TAG, "createAlbum:  "+uuid);
        ZZBConfig config = ZZBConfig.getInstance(zzbActivity);
        String url = config.getAlbumServer();
        if (url != null){
            Log.d(TAG, "地址:"+url+"bizBind");
           // The address is joined directly to the endpoint name with no separator added, so the
           // configured address must already end with one.
           zzbActivity.getAsyncHttpClient().post(TAG, url + "createAlbum",
                   rps,  responseHandler);
        } else {
            // No request is sent on this path, so the handler is never called. That is why this
            // branch closes the waiting dialog itself before showing the error.
            zzbActivity.dismissWaitingDialog();
            Log.d(TAG,"影像服务器地址为空");
            zzbActivity.showDialog("影像服务器地址为空");
        }
    }

    /****
     * 获取相册|获取指定相册下的图片组的连接地址
     * @param zzbActivity
     * @param responseHandler
     * @param uuid
     * @param albumId
     */
    public void getAlbum(ZZBBaseActivity zzbActivity, AsyncAbsHttpResponseHandler responseHandler,String uuid,String albumId) {

        // Sends both the album ID and the user, whereas searchBizNo sends only the album ID.
        RequestParams rps = RequestParamBuilder.getRequestParams();

        rps.put("ALBUMID",albumId);
        rps.put("CREUSER",uuid);
        ZZBConfig config = ZZBConfig.getInstance(zzbActivity);
        String url = config.getAlbumServer();
        if (url != null){
            Log.d(TAG, "地址:"+url+"getAlbum");
            zzbActivity.getAsyncHttpClient().post(TAG, url + "getAlbum",
                    rps,  responseHandler);
        } else {
            zzbActivity.dismissWaitingDialog();
            Log.d(TAG,"影像服务器地址为空");
            zzbActivity.showDialog("影像服务器地址为空");
        }
    }

    /****
     * 按照影像相册号查询绑定业务编号信息
     * @param zzbActivity
     * @param responseHandler
     * @param albumId
     */
    public void searchBizNo(ZZBBaseActivity zzbActivity, AsyncAbsHttpResponseHandler responseHandler, String albumId) {

        // Only the album ID is sent, and no user is attached.
        RequestParams rps = RequestParamBuilder.getRequestParams();
        rps.put("ALBUMID",albumId);

        ZZBConfig config = ZZBConfig.getInstance(zzbActivity);
        String url = config.getAlbumServer();
        if (url != null){
            Log.d(TAG, "地址:"+url+"searchBizNo");
            zzbActivity.getAsyncHttpClient().post(TAG, url + "searchBizNo",
                    rps,  responseHandler);
        } else {
            zzbActivity.dismissWaitingDialog();
            Log.d(TAG,"影像服务器地址为空");
            zzbActivity.showDialog("影像服务器地址为空");
        }
    }
}
