/*
 * Shares a ShareContent through SMS, WeChat or QQ. The constructor registers a WeChat API handle
 * and creates a QQ Tencent instance, and both are kept for the lifetime of the object.
 * showShareDialog lists the three channels and sends the chosen position to callSMS,
 * shareForWeiXin (chat session) or shareForQQ. shareForQQ and showShareDialog cast mContext to
 * Activity, so that is what the context must be.
 */
package com.altalix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.IllegalFormatException;

import com.draberia.zzb.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class  ShareUtils {
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private static final String  TAG = ShareUtils.class.getSimpleName();
	private IWXAPI mIwxapi;
	Tencent mTencent;
	Context mContext;
	/**
	 * Parallel arrays: index i gives both the label and the icon. The order (SMS, WeChat, QQ) must
	 * match cases 0 to 2 of the dialog's switch.
	 */
	private String[] items = {"短信","微信","QQ好友"};
	private int[] drawIds = {R.drawable.logo_sms,R.drawable.logo_wechat,R.drawable.logo_qq};
	
	public ShareUtils(Context context){
		mContext = context;
		mIwxapi = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID, true);
		// registerApp runs once per instance, before any sendReq call can use the handle.
		mIwxapi.registerApp(WEIXIN_APP_ID); 
		mTencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());
	}
	
	/**
	 * A plain holder whose fields have package access and are read directly by the share methods.
	 * SMSContent can hold a format specifier, which callSMS fills with url.
	 */
	public static class ShareContent{
		/**短信内容*/
		String SMSContent;
		/**分享文字内容*/
		String QQContent;
		/**分享图片或者网页地址*/
		String url ;
		/**消息标题*/
		String title;
		
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getSMSContent() {
			return SMSContent;
		}
		public void setSMSContent(String sMSContent) {
			SMSContent = sMSContent;
		}
		public String getQQContent() {
			return QQContent;
		}
		public void setQQContent(String qQContent) {
			QQContent = qQContent;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
	}
	
	
	
	/**
	 * 分享给微信
	 * @param content  分享内容
	 * @param isFrend  true:分享朋友圈 false: 分享微信好友
	 * @return
	 */
	public boolean shareForWeiXin(ShareContent content, boolean isFrend) {
		
		 boolean result = false;
		// WeChat sharing requires a non-empty QQContent even when a URL is present. When it is
		// missing, a toast is shown and false is returned.
		if(content == null || TextUtils.isEmpty(content.QQContent)){
			Toast.makeText(mContext, "分享信息不能为空", Toast.LENGTH_SHORT).show();
			 return result;
		}
		
		 WXMediaMessage msg;
		 
		// A non-empty url produces a webpage message; otherwise the message is text built from
		// QQContent.
		if(!TextUtils.isEmpty(content.url)){
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = content.url;
			msg = new WXMediaMessage(webpage);
		}else{
			WXTextObject textObj = new WXTextObject();
			textObj.text = content.QQContent;
			msg = new WXMediaMessage(textObj);
		}
		
		msg.title = content.title;
		msg.description = content.QQContent;
		
		// The thumbnail is always the launcher icon, converted to bytes.
		Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_launcher);
		msg.thumbData = WechatUtil.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is "webpage" followed by the current milliseconds, which gives each
		// request a distinct id for matching SDK responses.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// isFrend true posts to Timeline (Moments); false sends to a chat session.
		req.scene = isFrend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		
		// The result only says whether the request was handed to the WeChat app, not whether the
		// user finished sharing.
		result = mIwxapi.sendReq(req);	
		return result;
	}
	
	/**
	 * 分享给QQ
	 * @param content  分享内容
	 */
	public void shareForQQ(ShareContent content){
		if(content == null || TextUtils.isEmpty(content.QQContent)){
			Toast.makeText(mContext, "分享信息不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		Bundle params = new Bundle();
		// When title or url is empty, a fixed app name or a default share page is used instead.
		if(!TextUtils.isEmpty(content.title)){
			params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE,  content.QQContent);
		}else{
			params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE,  "掌中保");
		}
		if(!TextUtils.isEmpty(content.url)){
			params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL,content.url);
		}else{
			params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL,"http://www.share.example");
		}
		params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY,  content.title);
		params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_APP_NAME,  "掌中保");
		 
		
		// The listener only logs the error, completion or cancel outcome; nothing is returned to
		// the caller.
		mTencent.shareToQQ((Activity)mContext, params, new IUiListener() {
			
			@Override
			public void onError(UiError arg0) {
				Log.w(TAG, "@@##onError:"+arg0.errorMessage);
			}
			
			@Override
			public void onComplete(Object arg0) {
				Log.w(TAG, "@@##onComplete:"+arg0.toString());
			}
			
			@Override
			public void onCancel() {
				Log.w(TAG, "@@##onCancel!");
			}
		});
		
	}
	
	

	private void callSMS(ShareContent content) {
		if(content == null || TextUtils.isEmpty(content.SMSContent)){
			Toast.makeText(mContext, "分享信息不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		// smsto: with no number opens the SMS composer without a recipient, and the text is passed
		// as sms_body.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		sendIntent.setData(smsToUri);
		String smsBody;
		try {
			// SMSContent is used as a format string with url. For example, "see %s" with url "u"
			// gives "see u". A malformed pattern or a missing argument throws
			// IllegalFormatException, and the raw text is sent instead.
			smsBody = String.format(content.SMSContent, content.url);
		} catch (IllegalFormatException e) {
			smsBody = content.SMSContent;
		}
		sendIntent.putExtra("sms_body", smsBody);
		mContext.startActivity(sendIntent);
	}
	private String buildTransaction(final String type) {
		 // A null type gives the milliseconds alone.
		 return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();	 
	}
	
	public void showShareDialog(final ShareContent content){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Count and positions come from items, and getView reuses convertView when one is given.
		BaseAdapter adp = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView == null){
					convertView = LayoutInflater.from(mContext).inflate(R.layout.share_item, null);
				}
				ImageView imageView = (ImageView)convertView.findViewById(R.id.iv_share_icon);
				imageView.setImageResource(drawIds[position]);
				TextView textView = (TextView)convertView.findViewById(R.id.tv_share_name);
				textView.setText(items[position]);
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return items[position];
			}
			
			@Override
			public int getCount() {
				return items.length;
			}
		};
		builder.setAdapter(adp , new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
					case 0:
						callSMS(content);
						break;
						
					case 1:
						shareForWeiXin(content,false);
						break;
						
					case 2:
						// QQ sharing, like WeChat and SMS, runs on the UI thread.
						((Activity)mContext).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								shareForQQ(content);
							}
						});
						break;
				}
			}
		});
		
	 final AlertDialog alertDialog =  builder.create();
	 alertDialog.setTitle("发送到客户");
	 // The dialog is not shown while the activity is finishing, because showing a dialog on a dead
	 // window throws.
	 if(!((Activity)mContext).isFinishing())alertDialog.show();
	}
}
