/*
 * Shared title-bar menu and bottom-bar helpers for activities. setupRightPopMenu makes a view open
 * a PopupMenu built from the common menu resource. Taps on its items go to onPopupMenuClick, which
 * either dials customer service (or shows a no-SIM dialog) or checks connectivity. When the device
 * is connected, the check sends a server request whose handler shows a waiting dialog and reports
 * the result. getBottomView inflates the bottom navigation bar and sends every tab tap to
 * onClickBarItem, which starts the matching action with clear-top and single-top flags.
 */
package com.altalix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.altalix.request.AppRequest;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.util.PlatformTools;
import com.draberia.zzb.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupMenuUtils {
	
	/**
	 * Does nothing when v is null. The activity captured here is used both to build the popup and
	 * as the context for whichever item action runs.
	 */
	public static void setupRightPopMenu(View v, final Activity context ){
		if(v != null){
			 v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopup(v, context);
				}
			});
		}
	}
	
	/**
	 * The icon changes only when v is an ImageButton and the title exactly matches one of four
	 * labels (new, edit, order, buy device). Any other title leaves the current image unchanged.
	 */
	public static  void setupRightPopMenuStyle(View v, String title ){
		if(v == null || title == null ) return;

		if(v instanceof ImageButton){
			ImageButton imgBtn = (ImageButton) v;
			if(title.equals("新建")){
				imgBtn.setImageResource(R.drawable.button_topmenu_add);
			}else if(title .equals("编辑")){
				imgBtn.setImageResource(R.drawable.button_topmenu_edit);
			}else if(title .equals("订单")){
				imgBtn.setImageResource(R.drawable.button_topmenu_order);
			}else if(title .equals("购机")){
				imgBtn.setImageResource(R.drawable.button_topmenu_buypad);
			}			
		}
	}
	
    public static void showPopup(View v, final Activity context ) {      
        PopupMenu popup = new PopupMenu(context, v);  
        MenuInflater inflater = popup.getMenuInflater(); 
        // A return of -1 from getMenuResorce means no menu, so nothing is inflated and the popup
        // is never shown.
        if(getMenuResorce() != -1){
        	inflater.inflate(getMenuResorce(), popup.getMenu());  
        	popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {	
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {
    				return onPopupMenuClick(item, context);
    			}
    		});
            popup.show();  
        }
    }   
    
    
    /**
     * Returns true only for the two known item ids, so the popup treats them as consumed. Any
     * other item returns false and is left to default handling.
     */
    public static  boolean onPopupMenuClick(MenuItem item, Activity context ){
    	boolean result = false;
    	if(item.getItemId() == R.id.call_customer_services ){
    		callCustomerServices(context);
    		result = true;
    	}else if(item.getItemId() == R.id.check_net ){
    		checkNetworkState(context);
    		result = true;
    	}
    	return result;
    }
    
    /**
     * The only place that chooses the menu layout for showPopup. Returning -1 here turns the popup
     * off.
     */
    public static int getMenuResorce(){
    	return R.menu.zzb_common_menu;
    }
	
	/**
	 * When PlatformTools reports that the device cannot place calls, a non-cancellable info dialog
	 * with the hotline is shown instead of dialing.
	 */
	public static  void callCustomerServices(  Context context){
		if(!PlatformTools.isCanPhone(context)){
			AlertDialog.Builder dlg = new AlertDialog.Builder(context);
			dlg.setMessage("未找到SIM卡，如需咨询请拨打热线电话4001234567");
			dlg.setCancelable(false);
			dlg.setIcon(android.R.drawable.ic_dialog_info);
			dlg.setNegativeButton("确定", null);
			dlg.show();
		}else{
			Intent intent = new Intent();
		    // ACTION_CALL dials straight away rather than opening the dialer, which on Android
		    // needs the CALL_PHONE permission.
		    intent.setAction(Intent.ACTION_CALL);
		    ZZBConfig config = ZZBConfig.getInstance();
		    // Before the dial intent starts, a "call" flag and the calling activity's class name
		    // are stored in ZZBConfig preferences under call_phone and call_activity.
		    config.putToPreference("call_phone", "call");
		    config.putToPreference("call_activity", context.getClass().getName());
		    intent.setData(Uri.parse("tel:"+ "4001234567"));
		    context.startActivity(intent);
		}	
	}
	
	
    public static  void checkNetworkState(Activity context){
    	
    	ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectManager != null ){
			NetworkInfo info = connectManager.getActiveNetworkInfo();
			// A null active network and a network that is not connected both lead to the same
			// "cannot reach network" toast.
			if(info == null || !info.isConnected()){
				showToast( context, "无法连接到网络，请检查网络设置后重试" );
			}else{
				// Only the fully CONNECTED state goes on to the server round-trip; any other state
				// gets the same toast.
				if(info.getState() == NetworkInfo.State.CONNECTED)
					checkWebServer(context);
				else 
					showToast( context, "无法连接到网络，请检查网络设置后重试" );
			}
		}
    }
    
    public static void showToast(Context context, String text){
    	Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * The handler wraps the request's lifecycle: onStart shows the waiting dialog, onFinish
     * dismisses it, and onSuccess or onFailure report through the same AppRequest. The request is
     * final so the anonymous handler can use it.
     */
    private static  void checkWebServer(final Activity context){
    	
    	final AppRequest request = new AppRequest(context);
    	AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {			
			@Override
			public void onSuccess(JSONObject msgBody) {
				if(msgBody != null){
					try {
						// Expects a Body object holding a boolean Success. True means the server
						// is reachable, false means a server error, and an absent field means bad
						// data. A missing Body throws JSONException, which is only logged, so no
						// toast appears.
						JSONObject json = msgBody.getJSONObject("Body");
						if( json.has("Success") ){
							boolean b = json.getBoolean("Success");
							if( b ){
								request.showToast("与后台服务器连接正常");
							}else{
								request.showToast("本地网络正常，后台服务器发生异常");
							}
						}else{
							request.showToast("本地网络正常，后台服务器发送数据有误");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				request.showWaitingDialog("正在检测网络中......", "正在检测网络中......", "");
			}
			@Override
			public void onFinish() {
				super.onFinish();
				request.dismissWaitingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Uses the response text first, then the exception message, then a generic retry
				// message.
				if(content != null)
					request.showDialog(content) ;
				else if(error != null)
					request.showDialog(error.getMessage()) ;
				else 
					request.showDialog("发生未知错误,请重试！");
			}
		};

    	 request.checkWebServer(context, handler);
    }
    
    /**
     * Returns the inflated bar without attaching it, so the caller must add it to its own layout.
     * Each tab that is found gets the same listener, and tabs missing from the layout are skipped.
     */
    public static View getBottomView(final Activity activity,final String selectTitle){
    	View.OnClickListener  onBarItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBarItem(activity, v.getId());		
			}
		};
		
		 

        LayoutInflater Inflater = activity.getLayoutInflater();
        
        View bottomView = Inflater.inflate(com.draberia.zzb.R.layout.layout_bottom_bar, null);
        
        if(bottomView != null){
        	View ll_home = bottomView.findViewById(R.id.ll_home);
        	if(ll_home != null){
        		ll_home.setOnClickListener(onBarItemClickListener);
        	}
        	View ll_my_job = bottomView.findViewById(R.id.ll_my_job);
        	if(ll_my_job != null){
        		ll_my_job.setOnClickListener(onBarItemClickListener);
        	}
        	View ll_my_msg = bottomView.findViewById(R.id.ll_my_msg);
        	if(ll_my_msg != null){
        		ll_my_msg.setOnClickListener(onBarItemClickListener);
        	}
        	View ll_my_img = bottomView.findViewById(R.id.ll_my_img);
        	if(ll_my_img != null){
        		ll_my_img.setOnClickListener(onBarItemClickListener);
        	}
         	View ll_my_person = bottomView.findViewById(R.id.ll_my_person);
        	if(ll_my_person != null){
        		ll_my_person.setOnClickListener(onBarItemClickListener);
        		 
        		// Only the personal-center tab can be marked selected here, and only when
        		// selectTitle equals that label exactly.
        		if(selectTitle != null && selectTitle.equals("个人中心"))ll_my_person.setSelected(true);
        	}
        }
        return bottomView;
    }
    
	/**
	 * Maps a tab id to an intent action. The personal-center URL is the web_server preference
	 * joined directly to "user-center.html", so a value of "base/" gives "base/user-center.html".
	 * The preference must therefore end with a slash.
	 */
	private static  void  onClickBarItem(Activity activity, int id) {
		Intent intent = new Intent();
		if(id == R.id.ll_home){
			intent.setAction("com.draberia.action.fhbx.InsuranceHome");
		}else if(id == R.id.ll_my_job ){
			intent.setAction("com.draberia.action.fhbx.MyJobMain");
		}else if(id == R.id.ll_my_img ){
			intent.setAction("com.draberia.action.fhbx.IMAGE_MANAGE");
		}else if(id == R.id.ll_my_person ){
			intent.setAction("com.altalix.action.webacitivty");
			ZZBConfig config = ZZBConfig.getInstance();
			intent.putExtra("url", config.getStringFromPrefercence("web_server") + "user-center.html");
			intent.putExtra("title", "个人中心");
		}else if(id == R.id.ll_my_msg ){
			intent.setAction("com.draberia.action.fhbx.MSG_CENTER");
		}
		// An id with no match leaves the action null, and nothing starts. CLEAR_TOP with
		// SINGLE_TOP reuses an existing instance of the target and drops the activities above it,
		// so switching tabs does not stack copies.
		if(intent.getAction() != null && intent.getAction().length() > 0){
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
		}	
	}	
}
