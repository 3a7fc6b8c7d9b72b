/*
 * Loads the default album template from the app's assets as JSON and turns it into an
 * AlbumInfoModel. The raw text is read fully, the "AlbumTemplate" object is taken out, and each
 * photo's single "Key" object is wrapped into an array. Then fastjson maps the result to the
 * model. Every failure along the way ends in a null result instead of an exception.
 */
package com.altalix.imgmgr.util;

import android.content.Context;

import com.altalix.imgmgr.model.AlbumInfoModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumTemplate {
	/**
	 * 圈子 工单模版
	 */
	
	private static String readAssertResrouce(Context context, String strFileName) {
		try {
		    InputStream is = context.getResources().getAssets().open("album_template.txt");  
		    ByteArrayOutputStream  bos = new ByteArrayOutputStream();
		    // Reads in 1 KB chunks until read returns -1; toString then decodes the collected
		    // bytes with the platform default charset.
		    byte[] b = new byte[1024];  
		    int len=-1;  
		    while((len=is.read(b))!=-1)  
		    {  
		         bos.write(b,0,len);  
		    }  
		    is.close();   
		    return bos.toString();   
		} catch (IOException e) {   
		    e.printStackTrace();   
		}   
		return null;
	}

	/**
	 * Edits the template in place: a photo whose PhotoKeys.Key is a single object gets it wrapped,
	 * so {"Key":{...}} becomes {"Key":[{...}]}, and the model mapping always sees a list. Keys
	 * that are already arrays are left alone. A missing PhotosInfo or Photo throws, and that is
	 * caught, so the template stays as it was from that point on.
	 */
	private static void fixedAlbumJSONArray(JSONObject templateorder) {
		if (templateorder == null) {
			return;
		}
		try {
			JSONArray photo = templateorder.getJSONObject("PhotosInfo").getJSONArray("Photo");
			
			for (int i = 0; i < photo.length(); i++) {
				JSONObject photoObj = photo.getJSONObject(i);
				 if (photoObj.has("PhotoKeys")) {
					 JSONObject photoKeysObj = photoObj.getJSONObject("PhotoKeys");
					 if (photoKeysObj.has("Key") && (photoKeysObj.get("Key") instanceof JSONObject)) {
						 JSONObject key = photoKeysObj.getJSONObject("Key");
						 JSONArray array = new JSONArray();
						 array.put(key);
						 photoKeysObj.put("Key", array);
					 }
				 }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static AlbumInfoModel getDefaultAlbumTemplte(Context context) {
		AlbumInfoModel albumTemplate = null;
		try {
			String m = readAssertResrouce(context, "album_template.txt");
			// Null text (asset read failed) or a JSON without "AlbumTemplate" leaves the result
			// null.
			if (m != null) {
				JSONObject jsonObj = new JSONObject(m);
				if (jsonObj.has("AlbumTemplate")) {
					JSONObject albumTemplateObj = jsonObj
							.getJSONObject("AlbumTemplate");
					fixedAlbumJSONArray(albumTemplateObj);
					albumTemplate = com.alibaba.fastjson.JSONObject.parseObject(albumTemplateObj.toString(), AlbumInfoModel.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return albumTemplate;
	}
}
