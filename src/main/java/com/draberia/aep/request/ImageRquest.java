/*
 * Talks to the album image server to bind an album to a business record, unbind it, and list the
 * albums bound to a record. getImageRquest lazily creates one shared instance. Each method fills
 * flat form parameters, reads the album base URL from the activity and posts to that base with the
 * endpoint name appended. When the base is null, it dismisses the waiting dialog and shows an
 * error dialog instead, so callers do not need to clear their own progress indicator.
 */
package com.draberia.aep.request;

import android.util.Log;

import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.RequestParamBuilder;

public class ImageRquest {
	public final static String BIZ_TYPE_ENQUIRY = "enquiry";
	public final static String BIZ_TYPE_MULTIINFO = "multiInfo";
	public static final String TAG = ImageRquest.class.getSimpleName();
	private static ImageRquest gImageRquest;

	public static ImageRquest getImageRquest() {
		if (gImageRquest == null) {
			gImageRquest = new ImageRquest();
		}
		return gImageRquest;
	}

	public void bindAlbumId(BaseActivity baseActivity,
							final AsyncAbsHttpResponseHandler handler, String bizId, String albumId, String uuid,
							String bizType) {
		RequestParams reqParam = RequestParamBuilder.getRequestParams();
		// BIZTYPE is fixed to CXTB while the caller's bizType, such as BIZ_TYPE_ENQUIRY, goes into
		// BIZTYPENEW; bizId is sent as both BIZNO and BIZNONEW.
		reqParam.put("BIZTYPE", "CXTB");
		reqParam.put("ALBUMID", albumId);
		reqParam.put("BIZNO", bizId);
		reqParam.put("CREUSER", uuid);
		reqParam.put("BIZTYPENEW", bizType);
		reqParam.put("BIZNONEW", bizId);

		String url = baseActivity.getAlbumURL();
		if (url != null) {
			Log.d(TAG, "地址:" + url + "bizBindNew");
			// The endpoint name is appended with no separator, so the base must already end in
			// one; only a null base is rejected, not an empty one.
			baseActivity.getAsyncHttpClient().post(TAG, url + "bizBindNew", reqParam, handler);
		} else {
			baseActivity.dismissWaitingDialog();
			Log.d(TAG, "影像服务器地址为空");
			baseActivity.showDialog("影像服务器地址为空");
		}

	}

	/**
	 * 接口作用: albumId与bizNo解除绑定 <br/>
	 *
	 * @param baseActivity
	 * @param handler
	 * @param bizId          业务Id
	 */
	public void unBindImage(BaseActivity baseActivity,
							AsyncAbsHttpResponseHandler handler, String bizId, String albumId, String uuid,
							String bizType) {
		RequestParams reqParam = RequestParamBuilder.getRequestParams();
		// Unbinding sends only the new-style keys, with no BIZTYPE or BIZNO.
		reqParam.put("ALBUMID", albumId);
		reqParam.put("BIZTYPENEW", bizType);
		reqParam.put("BIZNONEW", bizId);
		reqParam.put("CREUSER", uuid);

		String url = baseActivity.getAlbumURL();
		if (url != null) {
			Log.d(TAG, "地址:" + url + "unBindNew");
			baseActivity.getAsyncHttpClient().post(TAG, url + "unBindNew", reqParam, handler);

		} else {
			baseActivity.dismissWaitingDialog();
			Log.d(TAG, "影像服务器地址为空");
			baseActivity.showDialog("影像服务器地址为空");
		}

	}

	public void getAlbumsByBizBind(BaseActivity baseActivity,
								   AsyncAbsHttpResponseHandler handler, String bizNo, String uuid) {
		RequestParams reqParam = RequestParamBuilder.getRequestParams();
		reqParam.put("BIZTYPE", "CXTB");
		reqParam.put("BIZNO", bizNo);
		reqParam.put("CREUSER", uuid);

		String url = baseActivity.getAlbumURL();
		if (url != null) {
			Log.d(TAG, "地址:" + url + "getAlbumsByBizBind");
			baseActivity.getAsyncHttpClient().post(TAG, url + "getAlbumsByBizBind", reqParam, handler);
		} else {
			baseActivity.dismissWaitingDialog();
			Log.d(TAG, "影像服务器地址为空");
			baseActivity.showDialog("影像服务器地址为空");
		}

	}


}
