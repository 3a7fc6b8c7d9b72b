/*
 * Shows the verification questions a quote needs, then sends the user's answers and asks for the
 * quote again. onCreate takes the verify list from the intent extra, or gets the enquiry from the
 * application cache or the server. onSuccessGetEnquiry pulls a verify list out of that enquiry,
 * and initVerifyList builds one input row per entry with createVerifyRow. Each row adds its answer
 * view to mUserAnswerViewist. submit posts the answers by list index and then runs requestQuote,
 * updateEnquiryInfo and onSuccessUpdateEnquiry in that order, each started from the previous
 * success handler. One waiting dialog stays open across the chain until updateEnquiryInfo
 * finishes.
 */
package com.draberia.aep.zhanye.quoteResult;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.zhanye.QuoteBaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.AEPApplication;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示报价所需的验证问题, 并提交用户的回答
 */
public class VerifyActivity extends QuoteBaseActivity {
	/**
	 * Used as the log tag, as the request tag for every post, and as the waiting dialog tag.
	 */
	public static final String TAG = "VerifyActivity";
	/**
	 * Intent extra holding the verify list as JSON text; when it is missing or empty, the enquiry
	 * is looked up by EXTRA_ENQUIRYID instead.
	 */
	public static final String EXTRA_VERIFY = "VerifyList";
	public static final String EXTRA_ENQUIRYID = "EnquiryId";
	
	
	/**
	 * Model codes in the same order as the model-pick spinner items, so a spinner position maps
	 * straight to a code; createVerifyRow replaces the array each time it builds a
	 * vehicleModelPickVerify row.
	 */
	private String[] mModeCodes;
	
	/**
	 * Verify list object whose "row" value may be one JSONObject or a JSONArray of them.
	 */
	private JSONObject mVerifyList;
	/**
	 * Answer views in the order their rows were built; index i here matches answers[i] and the
	 * i-th entry posted by submit.
	 */
	private ArrayList<View> mUserAnswerViewist;
	/**
	 * Message set by validInput for submit to show as a toast.
	 */
	private String mLastErrorTips;
	
	/**
	 * Enquiry id used in every request, as the cache key and for cancelling the notification.
	 */
	private String mEnquiryId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_ui);
		String vehicleEnquirStr = getIntent().getStringExtra(EXTRA_VERIFY);
		// Cleared so getUserAnswers only maps spinner positions to codes once a model-pick row has
		// been built.
		mModeCodes = null;
		mEnquiryId = getIntent().getStringExtra(EXTRA_ENQUIRYID);
		if(vehicleEnquirStr!=null && vehicleEnquirStr.length()>0){
			try {
				mVerifyList = new JSONObject(vehicleEnquirStr);
			} catch (JSONException e) {
				e.printStackTrace();
				// A null message makes showErrorAndExit show its default parameter-error text; the
				// return skips wiring the submit button.
				showErrorAndExit(null);
				return;
			}
			initVerifyList();
		}
		else{
			// With a null id and nothing cached, no request is sent and the screen has no rows.
			onRequestEnuiryInfo(mEnquiryId);
		}
		
		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}


	private void onRequestEnuiryInfo(String enquiryId) {
		AEPApplication aepApplication = ((AEPApplication)getApplication());
		// The cache is checked first, keyed by enquiry id; onSuccessUpdateEnquiry stores the
		// vehicleEnquiry object under that key.
		Object obj = aepApplication.getObject(enquiryId);
		if(obj!=null && obj instanceof JSONObject){
			JSONObject jsonObj = (JSONObject) obj;
			onSuccessGetEnquiry(jsonObj);
		}
		else if(enquiryId!=null){
			RequestParams request = RequestParamBuilder.getRequestParams();
			// The MSM_HEADER line selects the command (type FHBX, module QUOTE, id Get), and
			// MSM_PARAM carries the enquiry id.
			ParamLine  line = new ParamLine("MSM_HEADER");
			line.putExtraParam("CmdType", "FHBX");
			line.putExtraParam("CmdModule", "QUOTE");
			line.putExtraParam("CmdId", "Get");
			line.putExtraParam("CmdVer", "100");
			line.putExtraParam("ToKen", " ");
			request.put(line.getKey(), line.getNameValuePairValue());
			
			line = new ParamLine("MSM_PARAM");
			line.putExtraParam("enquiryId", enquiryId);
			request.put(line.getKey(), line.getNameValuePairValue());
			
			Log.d(TAG, "enquiryId:"+enquiryId);
			AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler(){
				@Override
				public void onSuccess(JSONObject response) {
					try {
						if(response!=null){
							if(response.getInt("Code")==0){
								// On Code 0, the enquiry is read from Body.Quote.vehicleEnquiry,
								// the same path onSuccessUpdateEnquiry reads.
								JSONObject quote  = response.getJSONObject("Body").getJSONObject("Quote");
								JSONObject obj = quote.getJSONObject("vehicleEnquiry");
								onSuccessGetEnquiry(obj);
							}else{
								// A non-zero Code shows the server's Text but leaves the activity
								// open with no rows.
								showDialog(response.getString("Text"));
							}
						}else{
							showErrorAndExit("返回数据错误,请重试！");
						}
					} catch (JSONException e) {
						// A missing key is only logged, so the screen stays empty.
						e.printStackTrace();
					}
				}
				
				 public void onStart() {
					super.onStart();
					showWaitingDialog("请求数据中","请求验证码中......",TAG);
				}
				 
				 public void onFinish() {
					super.onFinish();
					dismissWaitingDialog();
				}
				 
				public void onFailure(Throwable error, String content) {
					Log.d(TAG, "onFailure: "+content);
					// The dialog is dismissed here as well as in onFinish.
					dismissWaitingDialog();
					showDialog(content);
				}
			};
			getAsyncHttpClient().post(TAG, getServerURL(), request, handler);
		}
	}
	
	/**
	 * 成功获取报价信息, 获取 需要验证的 信息, 之后 进行展示以便于用户回答验证问题
	 * @param obj 调用 报价信息列表查询 接口 返回的 数据 
	 */
	public void onSuccessGetEnquiry(JSONObject obj){
		if(obj!=null){
			try {
				// getString throws if currentState is missing; the catch below only logs it, so no
				// dialog appears.
				String currentState = obj.getString("currentState");
				JSONObject VerifyList = null;
				String statusCode = null;
				if(obj.has("quoteResult")){
					JSONObject quoteResult = obj.getJSONObject("quoteResult");
					if(quoteResult.has("statusCode")){
						statusCode = quoteResult.getString("statusCode");
					}
					// A list is taken only when both hold. For example, currentState "QuoteError"
					// with a statusCode starting "verify" passes, while any other state or a
					// missing statusCode falls through to the error dialog.
					if(currentState.equals("QuoteError") && statusCode != null && statusCode.startsWith("verify")){
						if(quoteResult.has("quoteInfo")){
							JSONObject quoteInfo = quoteResult.getJSONObject("quoteInfo");
							if(quoteInfo.has("verifyList")){
								VerifyList  = quoteInfo.getJSONObject("verifyList");
							}
						}
						
					}
					if(VerifyList!=null){
						mVerifyList = VerifyList;
						initVerifyList();
						// The return skips the error dialog that all other paths reach.
						return;
					}
				}
				// Reached when quoteResult is absent, the state or status does not match, or
				// quoteInfo has no verifyList.
				showErrorAndExit("未请求到需要录入的验证问题！");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void submit(){
		
		// validInput checks only EditText rows for emptiness; spinner rows always pass.
		if(!validInput()){
			showToast(mLastErrorTips);
		}else{
			 String[] answers = getUserAnswers();
			 if(answers!=null){
				 // The text built here is only logged and shown as a toast; it is not sent.
				 StringBuffer str  = new StringBuffer();
				 str.append("用户答案:");
				 for(int i=0;i<answers.length;i++){
					 str.append(answers[i]);
					 Log.d(TAG, i + " : " + answers[i]);
				 }
				 
				 RequestParams params = RequestParamBuilder.getRequestParams();
				
				 ParamLine line = new ParamLine("MSM_HEADER");
				 line.putExtraParam("CmdType", "FHBX");
				 line.putExtraParam("CmdModule", "QUOTE");
				 line.putExtraParam("CmdId", "VerifyList");
				 line.putExtraParam("CmdVer", "100");
				 line.putExtraParam("ToKen", " ");
				 params.put(line.getKey(), line.getNameValuePairValue());
				 line = new ParamLine("XML");
				 // verifyList is put into this line's JSON object before getXMLValue is read
				 // below.
				 JSONObject object = line.getJSONObject();
				
				 JSONArray array = new JSONArray();
				 try {
					// Each answer becomes one entry, e.g. captcha text "ab12" gives
					// {"row":{"userAnswers":[{"row":"ab12"}],"type":"captchaVerify"}}.
					for(int i=0;i<answers.length;i++){
						 JSONObject r1 = new JSONObject();
						 View view = mUserAnswerViewist.get(i);
						 // The tag is the verify type string that createVerifyRow set on the view.
						 String type = (String)view.getTag();
						 JSONArray userAnswers = new JSONArray();
						 JSONObject r = new JSONObject();
						 r.put("row", answers[i]);
						 userAnswers.put(r);
						 r = new JSONObject();
						 r.put("userAnswers", userAnswers);
						 if(type!=null)
							 r.put("type", type);
						 r1.put("row", r);
						 array.put(r1);
					 }
					 object.put("verifyList", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 
				 String content = line.getXMLValue();
				 Log.d(TAG, content);
				 line = new ParamLine("MSM_PARAM");
				 line.putExtraParam("enquiryId", mEnquiryId);
				 line.putExtraParam("content", content);
				 params.put(line.getKey(), line.getNameValuePairValue());
				 
				 // Final copy so the handler can pass the id to requestQuote.
				 final  String enquiryId = mEnquiryId;
				 AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler(){
					@Override
					public void onSuccess(JSONObject response) {
						try {
							if(response!=null){
								if(response.getInt("Code")==0){
									// On success the waiting dialog stays open; requestQuote only
									// changes its message.
									requestQuote(enquiryId);
								}else{
									dismissWaitingDialog();
									showDialog(response.getString("Text"));
								}
							}else{
								dismissWaitingDialog();
								Toast.makeText(getApplicationContext(), "请求数据失败!", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					 public void onStart() {
						super.onStart();
						showWaitingDialog("请求验证码中","请求验证码中......",TAG);
					}
					 
					 // onFinish does not dismiss the dialog, so it stays up through the chained
					 // requests; the error branches dismiss it themselves.
					 public void onFinish() {
						super.onFinish();
						
					}
					 
					public void onFailure(Throwable error, String content) {
						Log.d(TAG, "onFailure: "+content);
						dismissWaitingDialog();
						showDialog(content);
					}
				};
				getAsyncHttpClient().post(TAG, getServerURL(), params, handler);
			  // The toast appears right after the post is queued, before any response.
			  showToast(str.toString());
			 }
			 else{
				 showToast("获取用户录入出错！");
			 }
		}
		
	}
	
	public void showSuccDialog(String msg) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(msg);
		// Not cancelable, so only the button closes it, and that also finishes the activity.
		dlg.setCancelable(false);
		dlg.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				VerifyActivity.this.finish();
			}
		});
		dlg.show();
	}
	
	/**
	 * 解析验证列表, 为每个验证项生成录入行
	 */
	private void initVerifyList(){
		
		ViewGroup linearLayout = (ViewGroup) findViewById(R.id.l_verifyLayout);
		
		if(mVerifyList!=null){
			try {
				JSONArray a;
				// get throws if "row" is missing. A single object is wrapped into a one-element
				// array so the loop below handles both shapes.
				Object _r = mVerifyList.get("row");
				if(_r instanceof JSONArray)
					a = mVerifyList.getJSONArray("row");
				else if(_r instanceof JSONObject){
					a = new JSONArray();
					a.put((JSONObject) _r);
				}else{
					a = null;
				}
				// Rebuilt on each call, so it holds only the answer views of this build.
				mUserAnswerViewist = new ArrayList<View>();
				for(int i=0;i<a.length();i++){
					JSONObject row = a.getJSONObject(i);
					View view = createVerifyRow(row);
					// Rows whose type cannot be read come back null and are not added.
					if(view!=null)
					linearLayout.addView(view);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 根据从报价解析的参数，生成一个录入行
	 * @param o 验证项
	 * @return 录入行, 解析失败时可能为 null
	 */
	private View createVerifyRow(JSONObject o){
		View result = null;
		LayoutInflater layoutInflater = getLayoutInflater();
		if(o!=null){
			try {
				// A missing type throws before inflating, so the method returns null.
				String type = o.getString("type");

				// The row layout holds every widget; each branch shows only the ones its type
				// needs. Any other type returns the row with no answer view registered.
				result = layoutInflater.inflate(R.layout.verify_row, null);
				TextView tv_question = (TextView) result.findViewById(R.id.tv_question);
				View edit = result.findViewById(R.id.edit_verify_input);
				ImageView imgV = (ImageView) result.findViewById(R.id.img_image);
				Spinner spinner = (Spinner) result.findViewById(R.id.spinner_preAnswers);
				TextView tv_prompt = (TextView) result.findViewById(R.id.tv_prompt);
				if(type.equals("questionVerify")){
					//通用文字验证  需要展示问题
					tv_prompt.setText("请回答问题：");
					String subject = o.getString("subject");
					tv_question.setVisibility(View.VISIBLE);
					tv_question.setText(subject);
					// With preset answers the user picks from a spinner; otherwise the user types
					// into the edit field.
					if(o.has("preAnswers")){
						JSONArray array = o.getJSONArray("preAnswers");
						String[] items = new String[array.length()];
						for(int i=0;i<array.length();i++){
							items[i] = array.getString(i);
						}
						ArrayAdapter<String> adapter = createAdapter(items);
						spinner.setVisibility(View.VISIBLE);
						spinner.setAdapter(adapter);
						spinner.setPrompt("请选择答案");
						// The tag carries the verify type into the "type" field that submit posts.
						spinner.setTag("questionVerify");
						mUserAnswerViewist.add(spinner);
					}
					else{
						edit.setVisibility(View.VISIBLE);
						edit.setTag("questionVerify");
						mUserAnswerViewist.add(edit);
					}
				}
				else if(type.equals("vehicleModelPickVerify")){
					//车型选择验证 用户需要从车型列表中重选车型
					tv_prompt.setText("重选车型：");
					tv_question.setVisibility(View.VISIBLE);
					tv_question.setText("车型列表");
					JSONArray array;
					// subject.row may be an array or a single object, as in initVerifyList.
					if(o.getJSONObject("subject").get("row") instanceof JSONArray)
						array= o.getJSONObject("subject").getJSONArray("row");
					else{
						array = new JSONArray();
						JSONObject row =o.getJSONObject("subject").getJSONObject("row");
						array.put(row);
					}
					String[] items = new String[array.length()];
					// Filled in step with items. For example, rows {modelDesc A, modelCode X} and
					// {modelDesc B, modelCode Y} give items [A, B] and codes [X, Y], so choosing B
					// sends Y.
					mModeCodes = new String[array.length()];
					for(int i=0;i<array.length();i++){
						JSONObject row = array.getJSONObject(i);
						String modelDesc = row.getString("modelDesc");
						items[i] = modelDesc;
						mModeCodes[i] = row.getString("modelCode");
					}
					ArrayAdapter<String> adapter = createAdapter(items);
					spinner.setVisibility(View.VISIBLE);
					spinner.setAdapter(adapter);
					spinner.setPrompt("请选择车型");
					spinner.setTag("vehicleModelPickVerify");
					mUserAnswerViewist.add(spinner);
				}
				else if(type.equals("captchaVerify")){
					//图形验证码 展示验证码图形并给出输入
					tv_prompt.setText("输入验证码内容：");
					String subject = o.getString("subject");
					// subject holds Base64 image bytes; BitmapFactory.decodeByteArray returns null
					// when the bytes are not an image, and the ImageView then shows nothing.
					byte[] data = Base64.decode(subject, Base64.DEFAULT);
					Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imgV.setVisibility(View.VISIBLE);
					imgV.setImageBitmap(mBitmap);
					edit.setVisibility(View.VISIBLE);
					edit.setTag("captchaVerify");
					mUserAnswerViewist.add(edit);
				}
			} catch (JSONException e) {
				// A failure after inflating still returns the partly filled row, and the caller
				// adds it.
				e.printStackTrace();
			}
		
		}
		return result;
	}
	
	private ArrayAdapter<String> createAdapter(String[] items) {
		ArrayAdapter<String> adapter = null;
		// No items means no adapter; otherwise the adapter uses the platform's simple spinner item
		// and dropdown layouts.
		if (items == null) {
			adapter = null;
		} else {

			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		return adapter;
	}


	private void showErrorAndExit(String errorMsg) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		if (errorMsg == null) {
			dlg.setMessage("参数错误，请点击\"确认\"返回！");
		} else {
			dlg.setMessage(errorMsg);
		}
		dlg.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The enquiry's notification is cleared before the activity closes.
				cancleMsg(mEnquiryId);
				finish();
			}
		});
		dlg.show();
	}
	
	private void cancleMsg(String enquiryId){
		if(enquiryId!=null){
			NotificationManager mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification id is the enquiry id's String.hashCode(); a null id cancels
			// nothing.
			mNotifMan.cancel(enquiryId.hashCode());
		}
	}
	
	private boolean validInput(){
		boolean result;
		// Reset so a stale message is never shown.
		mLastErrorTips = null;
		if(mUserAnswerViewist!=null){
			for(int i=0;i<mUserAnswerViewist.size();i++){
				View view = mUserAnswerViewist.get(i);
				if(view instanceof EditText){
					EditText edit = (EditText) view;
					String text = edit.getText().toString();
					// Stops at the first empty field, marking that field with an error and
					// returning false.
					if(text == null || text.length() == 0){
						result = false;
						edit.setError("该录入项不能为空！");
						mLastErrorTips="有录入项为空！";
						return  result;
					}
				}
				else if(view instanceof Spinner){
				}
			}
			result = true;
			return result;
		}else{
			// A null list means initVerifyList never ran, for example because the enquiry could
			// not be loaded.
			mLastErrorTips="程序异常，问题回答列表为空，请联系开发人员处理!";
			return false;
		}
	}
	
	/**
	 * 返回 用户所有作答内容
	 * @return 内容被封装到数组中, 其下标与 mUserAnswerViewist 相同
	 */
	private String[] getUserAnswers(){
		String[] result = null;
		if(mUserAnswerViewist!=null){
			result = new String[mUserAnswerViewist.size()];
			for(int i=0;i<mUserAnswerViewist.size();i++){
				View view = mUserAnswerViewist.get(i);
				if(view instanceof EditText){
					EditText edit = (EditText) view;
					result[i] = edit.getText().toString();
				}
				else if(view instanceof Spinner){
					Spinner spin = (Spinner) view;
					int pos = spin.getSelectedItemPosition();
					// The code is used only for the model-pick spinner with a position inside
					// mModeCodes; every other spinner sends its displayed item text.
					if(mModeCodes!=null && pos<mModeCodes.length && "vehicleModelPickVerify".equals(spin.getTag()))
						result[i] = mModeCodes[pos];
					else
						result[i] = spin.getSelectedItem().toString();
					
				}
			}
		}
		return result;
	}

	/**
	 * 用户录入 需要验证的内容 后, 触发此接口对车型进行精确报价
	 * @param enquiryId 报价单号
	 */
	public void requestQuote(String enquiryId){
		
		RequestParams request = RequestParamBuilder.getRequestParams(this);
		ParamLine  line = new ParamLine("MSM_HEADER");
		line.putExtraParam("CmdType", "FHBX");
		line.putExtraParam("CmdModule", "QUOTE");
		line.putExtraParam("CmdId", "RequestQuote");
		line.putExtraParam("CmdVer", "100");
		line.putExtraParam("ToKen", "test");
		request.put(line.getKey(), line.getNameValuePairValue());
		
		line = new ParamLine("MSM_PARAM");
		line.putExtraParam("enquiryId", enquiryId);
		request.put(line.getKey(), line.getNameValuePairValue());
		
		AsyncAbsHttpResponseHandler handler = new  ZZBJSONMessageHandler(){

			@Override
			public void onSuccess(JSONObject response) {
				try {
					if (response != null) {
						if (response.getInt("Code") == 0) {
							JSONObject body = response.getJSONObject("Body");

							String text = body.getString("Success");
							// Body.Success is compared as the string "true"; any other value is
							// shown to the user as the message.
							if ("true".equals(text)) {
								updateEnquiryInfo(enquiryId);
							} else {
								dismissWaitingDialog();
								showDialog(text);
							}
						}else{
							dismissWaitingDialog();
							showDialog(response.getString("Text"));
						}
					} else {
						dismissWaitingDialog();
						showToast("请求数据失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			 public void onStart() {
				super.onStart();
				// Changes the message of the dialog opened during submit instead of opening a new
				// one.
				updateWaitingDialogMsg("重新请求精确报价......");
			}
			 
			 public void onFinish() {
				// Like submit's handler, onFinish leaves the dialog open for updateEnquiryInfo.
				super.onFinish();
			}
			 
			public void onFailure(Throwable error, String content) {
				Log.d(TAG, "onFailure: "+content);
				dismissWaitingDialog();
				showDialog(content);
			}
			
		};
		
		getAsyncHttpClient().post(TAG, getServerURL(), request, handler);
		
		
	}
	
	public void updateEnquiryInfo(final String enquiryId){
		if(enquiryId!=null){
			RequestParams request = RequestParamBuilder.getRequestParams(this);
			ParamLine  line = new ParamLine("MSM_HEADER");
			line.putExtraParam("CmdType", "FHBX");
			line.putExtraParam("CmdModule", "QUOTE");
			line.putExtraParam("CmdId", "Get");
			// ExtraId "Quoting" is added to the same Get command used by onRequestEnuiryInfo.
			line.putExtraParam("ExtraId", "Quoting");
			line.putExtraParam("CmdVer", "100");
			line.putExtraParam("ToKen", " ");
			request.put(line.getKey(), line.getNameValuePairValue());
			
			line = new ParamLine("MSM_PARAM");
			line.putExtraParam("enquiryId", enquiryId);
			request.put(line.getKey(), line.getNameValuePairValue());
			
			AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
				
				@Override
				public void onSuccess(JSONObject response) {
					try {
						if(response!=null){
							if(response.getInt("Code")==0){
								onSuccessUpdateEnquiry(response,enquiryId);
							}else{
								// This branch does not dismiss the dialog itself; onFinish does it
								// for every outcome.
								showDialog(response.getString("Text"));
							}
						}else{
							showToast("请求数据失败!");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				public void onStart() {
					super.onStart();
					updateWaitingDialogMsg("更新单方报价......");
				}
				 
				 public void onFinish() {
					super.onFinish();
					// Closes the waiting dialog that submit opened, ending the chain.
					dismissWaitingDialog();
				}
				 
				public void onFailure(Throwable error, String content) {
					Log.d(TAG, "onFailure: "+content);
					dismissWaitingDialog();
					showDialog(content);
				}
			};
			
			getAsyncHttpClient().post(TAG, getServerURL(), request, handler);
		}
	}
	@Override
	public void onSuccessUpdateEnquiry(JSONObject response, final String enquiryId) {
		Log.d(TAG, "onSuccessUpdateEnquiry:"+enquiryId);
		try {
			JSONObject vehicle = response.getJSONObject("Body").getJSONObject("Quote")
					.getJSONObject("vehicleEnquiry");
			// A null result is only logged; the activity stays open with no success dialog.
			JSONObject		result = getResultObjectFromVehicle(vehicle);
					if(result==null){
						Log.d(TAG, "resultObj == null");
					}
					else{
						//保存报价文档
						AEPApplication app = (AEPApplication) getApplication();
						// Caching the vehicle under the enquiry id lets onRequestEnuiryInfo reuse
						// it without a request.
						app.putObject(enquiryId,vehicle);
						showSuccDialog("提交补充信息成功！");
					}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	

	
}
