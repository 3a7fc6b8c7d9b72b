/*
 * Screen for changing the phone number, built as a native shell around a web page. The page is
 * loaded into the view from getCordovaWebView with appType=native. A native save button sends each
 * tap to the page as the saveOnClick event, and getFiledValue answers field lookups from the two
 * phone inputs. The other bridge callbacks return null or false, or do nothing.
 */
package com.draberia.exhihall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.altalix.web.BWPagerActivity;
import com.draberia.exhihall.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Summary: 修改手机号码
 *
 */
public class ChangeTelephoneActivity extends BWPagerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_telephone);
		loadJS();
		initView();
	}
	
	//加载JS交互
	public void loadJS(){
		String webUrl = "http://203.0.113.100/user-modify-phone.html";
        // The base URL has no query yet, so the flag starts one with ?.
        webUrl = webUrl+"?appType=native";
        getCordovaWebView().loadUrl(webUrl);
	}

	// 初始化界面数据
	private void initView() {
		Button but1 = (Button) findViewById(R.id.button_telephone_change);
		but1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// 触发原生按钮的自定义事件 当作web的事件来触发
				triggerEvent("saveOnClick", null);

			}

		});

	}

	@Override
	public List<String> getEvents() {
		return null;
	}

	@Override
	public List<String> getFields() {
		return null;
	}

	@Override
	public boolean render(String jsonObject) {
		return false;
	}

	/**
	 * Returns a one-key JSON object named after the request: mobile1 reads the first input,
	 * mobile2 the second, and any other name maps to an empty string, so email gives {"email":""}.
	 * A null fieldName throws NullPointerException at equals.
	 */
	@Override
	public JSONObject getFiledValue(String fieldName) {
		JSONObject par = new JSONObject();
		String value = "";
		if (fieldName.equals("mobile1")) {
			value = getViewValue(R.id.et_telephone_one);
		} else if (fieldName.equals("mobile2")) {
			value = getViewValue(R.id.et_telephone_two);
		}
		try {
			par.put(fieldName, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return par;

	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String setFiledValue(String filedName, String filedValue) {
		return null;
	}

	@Override
	public void setViewVisible(String viewId, String isVisible) {

	}

	@Override
	public void setFiledValueList(String viewId, String fildArray) {

	}

	@Override
	public void getFormValues(String viewId) {

	}
}
