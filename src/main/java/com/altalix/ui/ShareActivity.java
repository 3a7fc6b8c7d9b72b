/*
 * Shows a QR code for a share URL passed in the Intent and lets the user send that URL through
 * ShareUtils to WeChat or QQ. onCreate reads the "url", "title" and "content" extras, shows the
 * title only if it is non-empty, and renders the QR bitmap. Each share handler creates ShareUtils
 * on first use. It replaces an empty title or content with default text, stored back into the
 * fields, and passes a filled ShareContent to ShareUtils.
 */
package com.altalix.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.utils.ShareUtils;
import com.altalix.utils.ShareUtils.ShareContent;
import com.draberia.zzb.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class ShareActivity extends Activity {
	ShareUtils mShareUtils = null;
	
	String mShareUrl = null;
	String mTitle = null;
	String mContent = null;
	
	ImageView mImageView = null;
	TextView mCancelBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		mImageView = (ImageView)findViewById(R.id.imageView_code);
		mCancelBtn = (TextView)findViewById(R.id.btn_cancel);
		
		mShareUrl = getIntent().getStringExtra("url");
		mTitle = getIntent().getStringExtra("title");
		mContent = getIntent().getStringExtra("content");
		if(!TextUtils.isEmpty(mTitle)){
			TextView titleTv = (TextView)findViewById(R.id.tv_title);
			titleTv.setText(mTitle);
		}
		
		// If QR generation failed, bitmap is null and the image view shows nothing.
		Bitmap bitmap = generateQRCode(mShareUrl);
		mImageView.setImageBitmap(bitmap);
	
	}
	/**
	 * Differs from shareForWechat only in passing true to shareForWeiXin.
	 */
	public void shareForWechatFriend(View v) {
		if(mShareUtils == null)
			mShareUtils = new ShareUtils(this);
		ShareContent shareContent = new ShareContent();
		if(TextUtils.isEmpty(mTitle))
			mTitle = "掌中保推荐有礼";
		shareContent.setTitle(mTitle);
		if(TextUtils.isEmpty(mContent))
			mContent = "亲爱的客户,请点击查看详情!";
		// The content goes through setQQContent for both WeChat and QQ shares.
		shareContent.setQQContent(mContent);
		shareContent.setUrl(mShareUrl);
		mShareUtils.shareForWeiXin(shareContent, true);
	}

	public void shareForWechat(View v) {
		if(mShareUtils == null)
			mShareUtils = new ShareUtils(this);
		ShareContent shareContent = new ShareContent();
		if(TextUtils.isEmpty(mTitle))
			mTitle = "掌中保推荐有礼";
		shareContent.setTitle(mTitle);
		if(TextUtils.isEmpty(mContent))
			mContent = "亲爱的客户,请点击查看详情!";
		shareContent.setQQContent(mContent);
		shareContent.setUrl(mShareUrl);
		mShareUtils.shareForWeiXin(shareContent, false);
	}
	
	
	public void shareForQQ(View view) {
		if(mShareUtils == null)
			mShareUtils = new ShareUtils(this);
		ShareContent shareContent = new ShareContent();
		if(TextUtils.isEmpty(mTitle))
			mTitle = "掌中保推荐有礼";
		shareContent.setTitle(mTitle);
		if(TextUtils.isEmpty(mContent))
			mContent = "亲爱的客户,请点击查看详情!";
		shareContent.setQQContent(mContent);
		shareContent.setUrl(mShareUrl);
		mShareUtils.shareForQQ(shareContent);
	}
	/**
	 * Copies the matrix into a row-major ARGB array, with set bits black and others white. Index
	 * is x + y * width; with w = 1000, the pixel at x = 3, y = 2 lands at 2003. RGB_565 is enough
	 * for two colours.
	 */
	private Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] rawData = new int[w * h];
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				int color = Color.WHITE;
				if (matrix.get(i, j)) {
					color = Color.BLACK;
				}
				rawData[i + (j * w)] = color;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// 生成二维码Bitmap
	private Bitmap generateQRCode(String content) {
		Bitmap bitmap = null;
		try {
			QRCodeWriter writer = new QRCodeWriter();
			// The 1000 by 1000 size is a request to the writer, and the bitmap takes the matrix's
			// actual width and height.
			BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, 1000, 1000);
			bitmap = bitMatrix2Bitmap(matrix);
		} catch (WriterException e) {
			// Only WriterException is caught here, which leaves bitmap null.
			e.printStackTrace();

		}
		return bitmap;
	}
	
	
	/**
	 * Bound by View signature, presumably from the layout's cancel button; it just closes the
	 * activity.
	 */
	public void cancel(View v) {
		finish();
	}
	
}
