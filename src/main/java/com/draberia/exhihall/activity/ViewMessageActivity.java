/*
 * Shows a pushed message that arrives as a JSON string in the "Message" extra and decides what its
 * single button does. onCreate and onNewIntent both parse that extra into mBWPushMessage and
 * rebuild the screen with initUI, so a new intent replaces the message shown. By default the
 * button closes the screen; with a business id it opens a payment screen, is hidden, or routes
 * through onClickHanldeMsg to a detail screen or to login. onRequestEnuiryInfo posts a quote query
 * for an enquiry id, and onSuccessGetEnquiry reads the reply to open a verification screen or
 * cancel the message's notification.
 */
package com.draberia.exhihall.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.R;

import org.baoxian.xmpp.app.BWPushMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从各个渠道到达的消息在点击后， 进入此页面，  
 * 用户点击按钮跳转到相应处理界面。
 *
 */
public class ViewMessageActivity extends BaseActivity{
	public static final String TAG = ViewMessageActivity.class.getName();
	public static final String MSG_OK      = "S";
	public static final String MSG_FAIL    = "F";
	public static final String MSG_CANCEL  = "C";
	public static final String MSG_DELIVER = "D";
	public static final String MSG_HOLD    = "H";
	public static final String MSG_HX      = "HX";

	private BWPushMessage mBWPushMessage;
	private String mMsgString;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.view_msg_ui);
		mMsgString = getIntent().getStringExtra("Message");
		try{
			// If parsing throws, mBWPushMessage stays null and an error dialog is shown; initUI
			// still runs and shows the placeholder title.
			mBWPushMessage = JSON.parseObject(mMsgString,BWPushMessage.class);
		} catch(Exception e) {
			e.printStackTrace();
			Log.d(TAG,"Parse msg  error!");
			showErrorInfo("参数错误！");
		}

        initUI();
	}

	@Override
    public void onNewIntent(Intent intent){

        super.onNewIntent(intent);

        if(intent != null){
            mMsgString = intent.getStringExtra("Message");
            try{
                // A parse failure here keeps the previous mBWPushMessage, while mMsgString already
                // holds the new text.
                mBWPushMessage = JSON.parseObject(mMsgString,BWPushMessage.class);
            } catch(Exception e) {
                e.printStackTrace();
                Log.d(TAG,"Parse msg  error!");
                showErrorInfo("参数错误！");
            }
            initUI();
        }
    }

	private void initUI() {
		Log.d(TAG, "View Msg:"+mMsgString);

		TextView tv_msg_title = (TextView)findViewById(R.id.tv_msg_title);
		// A null message or title shows the placeholder title; a null text leaves the content
		// field as the layout sets it.
		if(mBWPushMessage != null && mBWPushMessage.getMsgTitle() != null) {
			tv_msg_title.setText(mBWPushMessage.getMsgTitle());
		} else {
			tv_msg_title.setText("无标题");
		}
		EditText edit_msg_content = (EditText)findViewById(R.id.edit_msg_content);
		if(mBWPushMessage != null && mBWPushMessage.getMsgText() != null) {
			edit_msg_content.setText(mBWPushMessage.getMsgText());
		}

		Button btn_handle_msg = (Button)findViewById(R.id.btn_handle_msg);
		btn_handle_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This default close action is replaced below when the message carries a business
				// id.
				finish();
			}
		});

		try{
			if(mBWPushMessage != null && mBWPushMessage.getBizId() != null) {
				String result = mBWPushMessage.getBizId();
				if(result != null) {
					String sender = mBWPushMessage.getMsgSender();
					// Messages from this sender open the payment screen only when enablePay is
					// exactly "true"; any other value hides the button. Every other sender gets a
					// details button.
					if("去哪保".equals(sender)) {
						String enablePay = mBWPushMessage.getEnablePay();
						if(enablePay != null && "true".equals(enablePay)) {
							btn_handle_msg.setText("查看详情");
							btn_handle_msg.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ViewMessageActivity.this, QunabaoPayActivity.class);
									// The message object itself goes in as an extra, which
									// compiles only if BWPushMessage is Serializable or
									// Parcelable.
									intent.putExtra("msg", mBWPushMessage);
									startActivity(intent);
								}
							});
						} else {
							btn_handle_msg.setVisibility(View.GONE);
						}
					} else {
						btn_handle_msg.setText("查看详情");
						btn_handle_msg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onClickHanldeMsg(mBWPushMessage);
							}
						});
					}
				} else {
					btn_handle_msg.setText("返回");
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

	}
	
	//推送消息的分类处理：
	private void onClickHanldeMsg(BWPushMessage bwMessage){

		// A message without a business id cannot be routed, so only a toast is shown.
		if(bwMessage == null || bwMessage.getBizId() == null) {
			showToast("消息为空！");
			return;
		}

		if(isLogin()) {
			// Logged-in users go to the detail screen; everyone else goes to login carrying the
			// message.
			JumpToActivity.onClickViewMsgDetail(ViewMessageActivity.this, bwMessage);
		} else{
			goLogin(bwMessage);
		}
	}

	private void goLogin(BWPushMessage bwMessage) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("msgLogin", true);
		// The message travels as a JSON string under "BWPushMessage" with the msgLogin flag;
		// finishing keeps Back from returning to this screen.
		intent.putExtra("BWPushMessage", JSON.toJSONString(bwMessage));
		startActivity(intent);
		finish();
	}
	
	private boolean isLogin() {
		int isLogin = ZZBConfig.getInstance(this).getInt("isLogin", 0);
		// Only a stored value of 1 counts as logged in; 0 is passed as the default for an unset
		// key.
		return isLogin == 1;
	}
	
	 /**
     * 获取报价所需信息
     */
    public void onRequestEnuiryInfo(final String bizId) {
    	// A null bizId sends no request at all.
    	if(bizId != null) {
	        RequestParams request = RequestParamBuilder.getRequestParams();
	        //[1]CmdHead
	        ParamLine line = new ParamLine("MSM_HEADER");
	        line.putExtraParam("CmdType", "FHBX");
	        line.putExtraParam("CmdModule", "QUOTE");
	        line.putExtraParam("CmdId", "Get");
	        line.putExtraParam("CmdVer", "100");
	        line.putExtraParam("ToKen", " ");
	        // The request carries two lines: the MSM_HEADER command fields and the MSM_PARAM line
	        // holding enquiryId.
	        request.put(line.getKey(),line.getNameValuePairValue());
	        //[2]Param
	        ParamLine paramLine = new ParamLine("MSM_PARAM");
	        paramLine.putExtraParam("enquiryId", bizId);
	        request.put(paramLine.getKey(), paramLine.getNameValuePairValue());
	
	        Log.d(TAG, "enquiryId:" + bizId);
	        AsyncAbsHttpResponseHandler msgHandle = new ZZBJSONMessageHandler() {
	            @Override
	            public void onSuccess(JSONObject response) {
	                try {
	                    if (response != null) {
	                        if (response.getInt("Code") == 0) { // 0表示正常，没有错误
	                            onSuccessGetEnquiry(response, bizId);
	                        } else {
	                            // A nonzero Code shows the server's "Text" in a dialog; a missing
	                            // field raises JSONException, which is only printed.
	                            showDialog(response.getString("Text"));
	                        }
	
	                    } else {
	                        Toast.makeText(getApplicationContext(), "请求数据失败!", Toast.LENGTH_SHORT).show();
	                    }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
	
	            @Override
	            public void onStart() {
	                super.onStart();
	                // The waiting dialog is tagged with TAG and is dismissed both in onFinish and
	                // in onFailure.
	                showWaitingDialog("请求数据中", "请求验证码中......", TAG);
	            }
	
	            @Override
	            public void onFinish() {
	                super.onFinish();
	                dismissWaitingDialog();
	            }
	
	            @Override
	            public void onFailure(Throwable error, String content) {
	                Log.d(TAG, "onFailure: " + content);
	                dismissWaitingDialog();
	                showDialog(content);
	            }
	        };
	
	        getAsyncHttpClient().post(TAG, getServerURL(), request, msgHandle);
    	}

    }    
    
    public void onSuccessGetEnquiry(JSONObject response,String bizId) {
    	Log.i(TAG, response.toString());

        try {
            // Body, Quote, vehicleEnquiry and currentState must all be present; a missing one
            // throws JSONException, which the catch below handles.
            JSONObject vehicleEnquiryObj = response.getJSONObject("Body").getJSONObject("Quote").
            		getJSONObject("vehicleEnquiry");
            String currentState = vehicleEnquiryObj.getString("currentState");

            String statusCode = null;
            // With no quoteResult the method does nothing more: no screen opens and no
            // notification is cancelled.
            if(vehicleEnquiryObj.has("quoteResult")) {
                JSONObject quoteResultObj = vehicleEnquiryObj.getJSONObject("quoteResult");
                if (quoteResultObj.has("statusCode")) {
                    statusCode = quoteResultObj.getString("statusCode");
                }

                if (quoteResultObj.has("msg")) {
                }

                //“QuoteError”状态、“verifyXXX”错误类型,跳到“输入验证码”界面来做验证
                if (currentState.equals("QuoteError") && statusCode != null && statusCode.startsWith("verify")) {

                	JSONObject verifyListObj = null;
                    if( quoteResultObj.has("quoteInfo")) {
                    	JSONObject quoteInfo = quoteResultObj.getJSONObject("quoteInfo");
                    	if( quoteInfo.has("verifyList") ) {
                            verifyListObj = quoteInfo.getJSONObject("verifyList");		
                    	}
                    }

                    Intent intent = new Intent();
                    // The verification screen is reached through an implicit action, with the
                    // verify list as a JSON string and the enquiry id as extras.
                    intent.setAction("com.draberia.action.fhbx.Verify");
                    // verifyListObj is null when quoteInfo or verifyList is missing; that reply is
                    // handled by the JSONException handler below like any other malformed reply.
                    if (verifyListObj == null) {
                        throw new JSONException("verifyList missing");
                    }
                    intent.putExtra("VerifyList", verifyListObj.toString());
                    intent.putExtra("EnquiryId", bizId);
                    startActivity(intent);

                } else{
                	cancleMsg(bizId);
                	showErrorInfo("该消息暂时不需要处理了,点击\"确认\"返回！");
                }
            }
        } catch (JSONException e) {
        	// A malformed reply also cancels the notification, then shows a toast instead of
        	// closing the screen.
        	cancleMsg(bizId);
            showToast("消息格式错误,请重试！");
            e.printStackTrace();
        }
    }

    private void cancleMsg(String enquiryId) {
        NotificationManager mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is enquiryId.hashCode(), so only a notification posted under that
        // same id is removed; enquiryId must not be null.
        mNotifMan.cancel(enquiryId.hashCode());
    }
    
    private void showErrorInfo(String tips) {
    	AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(tips);
        dlg.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Every error dialog closes the activity on confirm, including the parse-error
            	// dialog from onCreate.
            	finish(); //退出ViewMessageActivity
            }
        });
        dlg.show();    	
    }
}
