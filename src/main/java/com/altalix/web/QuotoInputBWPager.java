/*
 * Shows a web page in a Cordova web view and draws that page's quote-input screen as native views
 * built from JSON the page sends. There is one native view per page URL, and all of them are
 * stacked in a single LinearLayout. The page drives the screen through messages: onPageStarted
 * finds the view for the new URL or shows the progress view, and "refresh" builds the view
 * (initView) or updates it (refreshView), animates it in and replays queued tasks. Views are found
 * by an id of Math.abs(hashCode): of the page URL for page views, of a field code for components
 * and footer buttons, and of the content layout for its InsContainer.
 */
package com.altalix.web;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altalix.insforms.EInsFormItemList;
import com.altalix.insforms.EInsFormItemValue;
import com.altalix.insforms.InsCompoment;
import com.altalix.insforms.InsContainer;
import com.altalix.insforms.InsForm;
import com.altalix.insforms.validations.AbsInsValidation;
import com.altalix.insforms.validations.ValidationCheckMsg;
import com.altalix.model.FormItemModel;
import com.altalix.model.FormModel;
import com.altalix.model.InsContainerModel;
import com.altalix.utils.PopupMenuUtils;
import com.altalix.utils.PopupWindowUtils;
import com.draberia.zzb.R;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotoInputBWPager extends BWPagerActivity {
	/**
	 * Reused buffer: getFiledValueJSON clears it and fills it again on every call.
	 */
	EInsFormItemList eInsFormItemList = new EInsFormItemList();
	/**
	 * Replaced in onCreate, then updated by each onPageStarted whose URL has "appType=". initView
	 * uses it for the new view's id, so it must already hold the page's URL when a refresh
	 * arrives.
	 */
	String url = "http://10.68.14.183/quoto-input.html?appType=native";// 报价输入界面路径
	/**
	 * currentView is the view on screen. nextView is the view for the URL being loaded, and stays
	 * null until onPageStarted finds one or the refresh handler builds one. progressView is shown
	 * between pages.
	 */
	View currentView, nextView = null, progressView;
	private LinearLayout mActivityLayout;
	/**
	 * Set by onBackPressed to the URL being left, so showAnimation can drop that page's view.
	 */
	String lastUrl;
	public static final String REFRESH = "refresh";
	/**
	 * True while a slide animation runs, driven by animationListener. Fade animations have no
	 * listener, so they never set it.
	 */
	boolean isAnimation = false;
	public static final String SETFILDVALUE = "setfild";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "url" extra can be absent; the check below supplies a fallback in that case.
		this.url = getIntent().getStringExtra("url");
		this.mActivityLayout = new LinearLayout(this);
		this.mActivityLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addContentView(this.mActivityLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The progress view is the layout's first child. Page views are added after it by
		// initView.
		this.progressView = LayoutInflater.from(this).inflate(R.layout.progress_bar_layout, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.progressView.setLayoutParams(params);
		this.mActivityLayout.addView(this.progressView);
		if (TextUtils.isEmpty(this.url)) {
			this.url = "http://10.68.14.183/ZZB/quote-input.html?appType=native";
		}
		// Loading the page starts the cycle: onPageStarted, then the page calls render, which
		// leads to "refresh" and native views.
		loadJS(this.url);

	}

	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result reaches the page only when data is non-null and the result is RESULT_OK. super
		// is called in every case.
		if (data != null) {
			Log.w("BWPagerActivity", "@@onActivityResult:" + data.getStringExtra("param"));
			if (resultCode == RESULT_OK) {
				// The "param" extra is sent as it is. Without it, all extras are joined into a
				// JSON object.
				String value = data.getStringExtra("param");
				if (value == null) {
					value = intentToString(data);
				}
				String json = "javascript:GlobalPager.triggerEvent('%s','%s','%s')";
				String js = String.format(json, "onResult", escapeJsString(value), requestCode);
				loadUrl(js);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Copies every extra into a JSONObject keyed by extra name. Returns null when the intent has
	 * no extras or when building the JSON throws.
	 */
	private String intentToString(Intent intent) {
		String result = null;
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Set<String> keys = bundle.keySet();
			JSONObject json;
			try {
				json = new JSONObject();
				for (String key : keys) {
					json.put(key, bundle.get(key));
				}
				result = json.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public Object onMessage(String id, Object data) {
		Log.d("BWPagerActivity", "@@BWPager onMessage:" + id + "," + data);
		if ("onPageStarted".equals(id)) {
			// Blank pages and URLs with a fragment (#) are ignored, so the current native view
			// stays on screen.
			if (data != null && ("about:blank".equals(data.toString()) || data.toString().contains("#"))) {
				return "";
			}
			// Only URLs with "appType=" get native rendering. Other loads leave url and the views
			// unchanged.
			if (!data.toString().contains("appType=")) {
				return "";
			}
			this.url = data.toString();
			// Looks for a view cached under the same id that initView gives the page. If one is
			// found, the next refresh updates it in place. If not, the progress view is shown
			// until the refresh builds one.
			this.nextView = this.mActivityLayout.findViewById(Math.abs(this.url.hashCode()));
			if (this.nextView == null) {
				// Slides to the progress view only when some other view was showing. The direction
				// comes from isBackHistory.
				if (this.currentView != null && this.currentView != this.progressView) {
					showAnimation(this.currentView, this.progressView, this.isBackHistory, false);
				}
				this.currentView = this.progressView;
			}
		} else if (REFRESH.equals(id) && data != null) {
			final Object refreshData = data;
			// The view work runs on the UI thread. refreshData holds the view JSON that render
			// posted.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A missing view is built and reported to the page as "render". An existing
					// view is refreshed and reported as "norender", so the page can tell which
					// happened.
					if (QuotoInputBWPager.this.nextView == null) {
						QuotoInputBWPager.this.nextView = QuotoInputBWPager.this.initView(refreshData.toString());
						QuotoInputBWPager.this.triggerEvent("renderComplete", "render");
					} else {
						QuotoInputBWPager.this.refreshView(QuotoInputBWPager.this.nextView, refreshData.toString());
						QuotoInputBWPager.this.triggerEvent("renderComplete", "norender");
					}
					// Leaving the progress view fades, and leaving another page slides. At the
					// start of history, visibility is swapped with no animation. isBackHistory is
					// reset once it has been used.
					if (QuotoInputBWPager.this.currentView != null) {
						if (QuotoInputBWPager.this.currentView == QuotoInputBWPager.this.progressView) {
							if (!QuotoInputBWPager.this.appView.startOfHistory()) {
								QuotoInputBWPager.this.showAnimation(QuotoInputBWPager.this.currentView, QuotoInputBWPager.this.nextView, QuotoInputBWPager.this.isBackHistory, true);
							} else {
								QuotoInputBWPager.this.currentView.setVisibility(View.GONE);
								QuotoInputBWPager.this.nextView.setVisibility(View.VISIBLE);
							}
						} else if (!QuotoInputBWPager.this.appView.startOfHistory()) {
							QuotoInputBWPager.this.showAnimation(QuotoInputBWPager.this.currentView, QuotoInputBWPager.this.nextView, QuotoInputBWPager.this.isBackHistory, false);
						} else {
							QuotoInputBWPager.this.currentView.setVisibility(View.GONE);
							QuotoInputBWPager.this.nextView.setVisibility(View.VISIBLE);
						}
						QuotoInputBWPager.this.isBackHistory = false;
					} else {
						// Nothing was on screen yet, so the new view is just made visible.
						QuotoInputBWPager.this.nextView.setVisibility(View.VISIBLE);
					}
					QuotoInputBWPager.this.currentView = QuotoInputBWPager.this.nextView;
					// Messages queued before a view existed are posted now. Each task is removed
					// after it is sent.
					for (WebviewBaseActivity.TaskObject taskObject : QuotoInputBWPager.this.tasks) {
						QuotoInputBWPager.this.postMessage(taskObject.action, taskObject.object);
						QuotoInputBWPager.this.tasks.remove(taskObject);
						Log.w("BWPagerActivity", "@@task object:" + taskObject.action + "-" + QuotoInputBWPager.this.tasks.size());
					}
				}
			});
		} else if ("setPagerTitle".equals(id)) {
			try {
				// data is a JSON array whose first element is the title. A parse failure is
				// printed and the title stays unchanged.
				JSONArray jsonArray = new JSONArray(data.toString());
				final String title = jsonArray.optString(0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						QuotoInputBWPager.this.setTitle(title.toString());
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("setHeaderMenu".equals(id)) {
		} else {
			// "setHeaderMenu" above is accepted and does nothing. Any other id goes to the
			// superclass.
			return super.onMessage(id, data);
		}
		return "";
	}

	/**
	 * Styles the current view's top-menu button from a String data value. Clicking the button
	 * sends 'onHeaderRightItemClick' to the page. Returns true only when the button exists and
	 * data is a String.
	 */
	protected boolean showSetHeaderRigthItem(Object data) {
		boolean result = false;
		Log.w("BWPagerActivity", "@@QuotoInput showSetHeaderRigthItem 00 !");
		if (this.currentView != null) {
			Log.w("BWPagerActivity", "@@QuotoInput showSetHeaderRigthItem!");
			View rightView = this.currentView.findViewById(R.id.img_btn_header_topmenu);
			if (rightView != null && data instanceof String) {
				final String value = (String) data;
				PopupMenuUtils.setupRightPopMenuStyle(rightView, value);
				rightView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String evjs = "sendEvent('onHeaderRightItemClick');";
						QuotoInputBWPager.this.sendJavascript(evjs);
					}
				});
				result = true;
			}
		}
		return result;
	}

	/**
	 * Picks the animation pair: a fade when showProgress is set, a left slide for forward
	 * navigation, and a right slide for back. The outgoing view starts its animation now, and the
	 * incoming view's animation is attached and runs when the view is next drawn.
	 */
	private void showAnimation(View currentView, View nextView, boolean isBackHistory, boolean showProgress) {
		Animation anim_left_out = AnimationUtils.loadAnimation(this, R.anim.web_slide_left_out);
		Animation anim_right_out = AnimationUtils.loadAnimation(this, R.anim.web_slide_right_out);
		Animation anim_left_in = AnimationUtils.loadAnimation(this, R.anim.web_slide_left_in);
		Animation anim_right_in = AnimationUtils.loadAnimation(this, R.anim.web_slide_right_in);
		Animation fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		Animation fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		anim_right_out.setAnimationListener(this.animationListener);
		anim_right_in.setAnimationListener(this.animationListener);
		anim_left_out.setAnimationListener(this.animationListener);
		anim_left_in.setAnimationListener(this.animationListener);
		Log.w("BWPagerActivity", "@@showAnimation isBack:" + isBackHistory + "-" + showProgress);
		if (showProgress) {
			currentView.startAnimation(fade_out);
			nextView.setAnimation(fade_in);
		} else if (!isBackHistory) {
			currentView.startAnimation(anim_left_out);
			nextView.setAnimation(anim_left_in);
		} else {
			currentView.startAnimation(anim_right_out);
			nextView.setAnimation(anim_right_in);
		}
		// Visibility changes at once, so the new layout state does not wait for the animation to
		// end.
		currentView.setVisibility(View.GONE);
		nextView.setVisibility(View.VISIBLE);
		String currenturl = this.appView.getUrl();
		// After going back, the view for the page that was left (lastUrl) is removed from the
		// layout. This happens only if the web view has moved off that URL and that view is the
		// one sliding out. Pages reached going forward stay cached by URL.
		if ((this.mActivityLayout != null) && (!TextUtils.isEmpty(this.lastUrl)) && (!this.lastUrl.equals(currenturl))) {
			View removeView = this.mActivityLayout.findViewById(Math.abs(this.lastUrl.hashCode()));
			if ((removeView != null) && (currentView == removeView)) {
				this.mActivityLayout.removeView(removeView);
				Log.w("BWPagerActivity", "@@onAnimationEnd:remove view!");
			}
		}
	}

	/**
	 * Shared by the four slide animations. It keeps isAnimation true from start to end.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			QuotoInputBWPager.this.isAnimation = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			QuotoInputBWPager.this.isAnimation = false;
		}
	};

	/**
	 * Walks the active forms and their components in order and stops at the first failure. The
	 * error tip is posted to mHandler so it shows after this returns false. A view that is null or
	 * not an InsContainer passes.
	 */
	private boolean checkInputValidate(View rootView) {
		if ((rootView == null) || (!(rootView instanceof InsContainer))) {
			return true;
		}
		final InsContainer insContainer = (InsContainer) rootView;
		List<InsForm> activedForms = insContainer.getActivedForms();
		for (InsForm insForm : activedForms) {
			List<InsCompoment> insCompoments = insForm.getAllComps();
			for (final InsCompoment insCompoment : insCompoments) {
				List<AbsInsValidation> absInsValidations = insCompoment.getAbsInsValidation();
				if ((absInsValidations == null) || (absInsValidations.size() == 0)) {
					// Components with no validations are checked only for being required and
					// empty. On failure they get a required-field message.
					if ((insCompoment.ismRequired()) && (TextUtils.isEmpty(insCompoment.getValue()))) {
						final ValidationCheckMsg validationCheckMsg = new ValidationCheckMsg();
						validationCheckMsg.setCheckMsg("此为必填项");
						this.mHandler.post(new Runnable() {
							@Override
							public void run() {
								Log.w("BWPagerActivity", "@@validate check run here!");
								QuotoInputBWPager.this.showCheckTips(insContainer, insCompoment, validationCheckMsg);
							}
						});
						return false;
					}
				} else {
					for (AbsInsValidation absInsValidation : absInsValidations) {
						// A validation with a basedCode reads the current value of the component
						// with that code as its base value before it checks.
						if (absInsValidation.getBasedCode() != null) {
							View associateView = insContainer.findViewById(Math.abs(absInsValidation.getBasedCode().hashCode()));
							if ((associateView != null) && ((associateView instanceof InsCompoment))) {
								InsCompoment associateCompent = (InsCompoment) associateView;
								absInsValidation.setBaseValue(associateCompent.getValue());
							}
						}
						final ValidationCheckMsg validationCheckMsg = absInsValidation.check(insCompoment.getValue());
						// A check code of -1 means failure. Any other code lets the walk go on.
						if (-1 == validationCheckMsg.getCheckCode()) {
							this.mHandler.post(new Runnable() {
								@Override
								public void run() {
									Log.w("BWPagerActivity", "@@validate check run here!");
									QuotoInputBWPager.this.showCheckTips(insContainer, insCompoment, validationCheckMsg);
								}
							});
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Shows an error popup at the component and turns its hint red. It then scrolls the
	 * container's grandparent to the component's x/y. If that grandparent is not a ScrollView, the
	 * cast throws and the exception is printed.
	 */
	private void showCheckTips(InsContainer insContainer, InsCompoment insCompoment, ValidationCheckMsg validationCheckMsg) {
		PopupWindowUtils.setLabelErrorCheck(getActivity(), insCompoment, validationCheckMsg.getCheckMsg(), R.layout.alertdlg_popupwindow_error, R.drawable.icon_prompt_message);
		insCompoment.setHintColor(Color.RED);
		try {
			ScrollView scrol = (ScrollView) insContainer.getParent().getParent();
			scrol.scrollTo((int) insCompoment.getX(), (int) insCompoment.getY());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gathers getFormValues from each active form into the shared list, then copies each key/value
	 * into one JSONObject. A later equal key replaces an earlier one. A view that is not a
	 * container gives an empty object.
	 */
	private JSONObject getFiledValueJSON(View rootView) {
		JSONObject data = new JSONObject();
		if ((rootView == null) || (!(rootView instanceof InsContainer))) {
			return data;
		}
		InsContainer insContainer = (InsContainer) rootView;
		if (this.eInsFormItemList != null) {
			this.eInsFormItemList.clear();
			List<InsForm> activedForms = insContainer.getActivedForms();
			for (InsForm insForm : activedForms) {
				this.eInsFormItemList.add(insForm.getFormValues());
			}
		}
		for (int i = 0; i < this.eInsFormItemList.getCount(); ++i) {
			EInsFormItemValue itemValue = this.eInsFormItemList.get(i);
			try {
				data.put(itemValue.getKey(), itemValue.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	private void loadJS(final String url) {
		getCordovaWebView().loadUrl(url);
	}

	/**
	 * Inflates a page view whose id comes from the current url. The header back button leads to
	 * onBackPressed. The content becomes an InsContainer in multiple mode, and each component's
	 * events go to triggerEvent. The container is stored twice: as the tag of ll_container, read
	 * by getFiledValue, setViewVisible and getFormValues, and as a child whose id comes from that
	 * layout's hashCode, found by setFiledValue, refreshView and the buttons.
	 */
	private View initView(String viewJSONString) {
		View result = LayoutInflater.from(this).inflate(R.layout.quoteinput_bwpager, null);
		result.setId(Math.abs(this.url.hashCode()));
		TextView mHeaderTileTv = (TextView) result.findViewById(R.id.tv_header_title);
		ImageButton mHeaderBackBtn = (ImageButton) result.findViewById(R.id.img_btn_header_back);

		mHeaderBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				QuotoInputBWPager.this.onBackPressed();
			}
		});

		ImageButton mMenuBtn = (ImageButton) result.findViewById(R.id.img_btn_header_topmenu);
		if (mMenuBtn != null) {
			PopupMenuUtils.setupRightPopMenu(mMenuBtn, this);
		}
		final LinearLayout mContentLayout = (LinearLayout) result.findViewById(R.id.ll_container);
		final LinearLayout mFooterLayout = (LinearLayout) result.findViewById(R.id.footer_layout);
		JSONObject contentJSON = null;
		JSONArray footerJSONArray = null;
		try {
			JSONObject jsonObject = new JSONObject(viewJSONString);
			contentJSON = jsonObject.optJSONObject("content");
			footerJSONArray = jsonObject.optJSONArray("footer");
			JSONObject headerJSON = jsonObject.optJSONObject("header");
			if (headerJSON != null) {
				String title = headerJSON.optString("name");
				if (!TextUtils.isEmpty(title)) {
					mHeaderTileTv.setText(title);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (contentJSON != null) {
			final InsContainer insContainer = new InsContainer(this);
			insContainer.setMode(InsContainer.MUTIPLE_MODE);
			Log.w("BWPagerActivity", "@@getMode:" + insContainer.getMode());
			insContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			insContainer.setOnFormAddItemLisnter(new InsContainer.OnFormAddItemLisnter() {
				@Override
				public void onItemAdd(InsForm form, InsCompoment comp, FormItemModel itemModel) {
					comp.setOnInsComomentListner(new InsCompoment.OnInsComomentListner() {
						@Override
						public void triggerEvent(String eventName, String jsonString) {
							QuotoInputBWPager.this.triggerEvent(eventName, jsonString);
						}
					});
				}
			});
			insContainer.initWithJSONString(contentJSON.toString());
			mContentLayout.setTag(insContainer);
			insContainer.setId(Math.abs(mContentLayout.hashCode()));
			Log.w("BWPagerActivity", "@@mContentLayout id:" + Math.abs(mContentLayout.hashCode()));
			mContentLayout.addView(insContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (footerJSONArray != null) {
			try {
				for (int i = 0; i < footerJSONArray.length(); ++i) {
					JSONObject item = footerJSONArray.optJSONObject(i);
					// An entry that is not an object throws here. The outer catch then ends the
					// loop, so later buttons are not added.
					if ((item.has("type")) && ("button".equals(item.optString("type")))) {
						Button btn = new Button(this);
						btn.setId(Math.abs(item.optString("code").hashCode()));
						btn.setText(item.optString("name"));
						// Width 0 with weight 1 splits the footer evenly. For example, two buttons
						// each get half.
						btn.setLayoutParams(new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.quoteinput_bottom_button_height), 1.0F));
						String style = item.optString("style");
						// Styles other than orange and gray keep the default Button look.
						if ("orange".equals(style)) {
							btn.setTextAppearance(this, R.style.orange_btn_style);
							btn.setBackgroundResource(R.drawable.btn_orange_big);
						} else if ("gray".equals(style)) {
							btn.setTextAppearance(this, R.style.gray_btn_style);
							btn.setBackgroundResource(R.drawable.btn_gray_big);
						}
						final String callback = item.optString("callback");
						btn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The callback event fires, with null data, only while the content
								// container is present.
								View btnContainer = mContentLayout.findViewById(Math.abs(mContentLayout.hashCode()));
								if (btnContainer != null) {
									QuotoInputBWPager.this.triggerEvent(callback, null);
								}
							}
						});
						mFooterLayout.addView(btn);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The view joins the stack after the progress view. It stays hidden until the refresh
		// handler shows it.
		this.mActivityLayout.addView(result, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return result;
	}

	/**
	 * Updates an already built page in place. The title changes only when the new name is
	 * non-empty. The content JSON is parsed into InsContainerModel. Each form found by code is
	 * re-initialized, and only items flagged isChange are reloaded. Forms with no match are
	 * skipped. Footer buttons are looked up by code and restyled, and none are created.
	 */
	private void refreshView(View view, String viewJSONString) {
		TextView mHeaderTileTv = (TextView) view.findViewById(R.id.tv_header_title);
		ImageButton mHeaderBackBtn = (ImageButton) view.findViewById(R.id.img_btn_header_back);

		mHeaderBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				QuotoInputBWPager.this.onBackPressed();
			}
		});
		final LinearLayout mContentLayout = (LinearLayout) view.findViewById(R.id.ll_container);
		final LinearLayout footerLayout = (LinearLayout) view.findViewById(R.id.footer_layout);

		JSONObject contentJSON = null;
		JSONArray footerJSONArray = null;
		try {
			JSONObject jsonObject = new JSONObject(viewJSONString);
			contentJSON = jsonObject.optJSONObject("content");
			footerJSONArray = jsonObject.optJSONArray("footer");
			JSONObject headerJSON = jsonObject.optJSONObject("header");
			if (headerJSON != null) {
				String title = headerJSON.optString("name");
				if (!TextUtils.isEmpty(title)) {
					mHeaderTileTv.setText(title);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (contentJSON != null) {
			View containerView = view.findViewById(Math.abs(mContentLayout.hashCode()));
			if ((containerView != null) && ((containerView instanceof InsContainer))) {
				InsContainer insContainer = (InsContainer) containerView;
				InsContainerModel insContainerModel = (InsContainerModel) com.alibaba.fastjson.JSONObject.parseObject(contentJSON.toString(), InsContainerModel.class);
				for (FormModel formModel : insContainerModel.getForms()) {
					InsForm insForm = insContainer.getFormById(formModel.getCode());
					if (insForm != null) {
						insForm.initForm(formModel);
						for (FormItemModel itemModel : formModel.getItems()) {
							if (itemModel.isChange()) {
								InsCompoment insCompoment = insForm.findItemByCode(itemModel.getCode());
								if (insCompoment != null) {
									insCompoment.initWithModel(itemModel);
								}
							}
						}
					}
				}
			}
		}
		if (footerJSONArray != null) {
			try {
				for (int i = 0; i < footerJSONArray.length(); ++i) {
					JSONObject item = footerJSONArray.optJSONObject(i);
					if ((item.has("type")) && ("button".equals(item.optString("type")))) {
						// A code with no existing button gives null, which throws here. The catch
						// below then stops the remaining buttons.
						Button btn = (Button) view.findViewById(Math.abs(item.optString("code").hashCode()));
						btn.setText(item.optString("name"));
						// -2 is WRAP_CONTENT, so refreshed buttons take their content's height
						// rather than the dimension used in initView.
						btn.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
						String style = item.optString("style");
						if ("orange".equals(style)) {
							btn.setTextAppearance(this, R.style.orange_btn_style);
							btn.setBackgroundResource(R.drawable.btn_orange_big);
						} else if ("gray".equals(style)) {
							btn.setTextAppearance(this, R.style.gray_btn_style);
							btn.setBackgroundResource(R.drawable.btn_gray_big);
						}
						final String callback = item.optString("callback");
						btn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								View btnContainer = mContentLayout.findViewById(Math.abs(mContentLayout.hashCode()));
								if (btnContainer != null) {
									QuotoInputBWPager.this.triggerEvent(callback, null);
								}
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getName() {
		return null;
	}

	/**
	 * Sets the header title of the view now on screen. It does nothing when there is none.
	 */
	public void setTitle(String title) {
		if (this.currentView != null) {
			TextView mHeaderTileTv = (TextView) this.currentView.findViewById(R.id.tv_header_title);
			if (mHeaderTileTv != null) {
				mHeaderTileTv.setText(title);
			}
		}
	}

	@Override
	public JSONObject getFiledValue(String fieldNameArray) {
		JSONObject result = null;
		if (this.currentView != null) {
			Object obj = this.currentView.findViewById(R.id.ll_container).getTag();
			if ((obj != null) && ((obj instanceof InsContainer))) {
				InsContainer insContainer = (InsContainer) obj;
				try {
					JSONObject data = new JSONObject();
					result = data;
					JSONArray array = new JSONArray(fieldNameArray);
					for (int k = 0; k < array.length(); ++k) {
						String fieldName = array.getString(k);
						InsCompoment filed = (InsCompoment) insContainer.findViewById(Math.abs(fieldName.hashCode()));
						if (filed != null) {
							data.put(fieldName, filed.getValue());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	public String setFiledValue(String filedName, String filedValue) {
		if (this.currentView != null) {
			View contentView = this.currentView.findViewById(R.id.ll_container);
			View insView = contentView.findViewById(Math.abs(contentView.hashCode()));
			Log.w("BWPagerActivity", "@@setFiledValue:" + insView + "-" + filedName + "-" + filedValue);
			if ((insView != null) && ((insView instanceof InsContainer))) {
				InsContainer insContainer = (InsContainer) insView;
				InsCompoment component = (InsCompoment) insContainer.findViewById(Math.abs(filedName.hashCode()));
				if (component != null) {
					component.setValue(filedValue);
				}
			}
		}
		return null;
	}

	@Override
	public void setFiledValueList(String id, String fildArray) {
		try {
			if (this.currentView != null) {
				View contentView = this.currentView.findViewById(R.id.ll_container);
				View insView = contentView.findViewById(Math.abs(contentView.hashCode()));
				if ((insView != null) && ((insView instanceof InsContainer))) {
					InsContainer insContainer = (InsContainer) insView;
					JSONObject obj = new JSONArray(fildArray).optJSONObject(0);
					Iterator iterator = obj.keys();
					while (iterator.hasNext()) {
						String key = iterator.next().toString();
						View ins = insContainer.findViewById(Math.abs(key.hashCode()));
						if ((ins instanceof InsCompoment)) {
							InsCompoment component = (InsCompoment) ins;
							if (component != null) {
								component.setValue(obj.optString(key));
							}
						}
					}
				}
			}
			PluginResult r = new PluginResult(PluginResult.Status.OK, "");
			getCordovaWebView().sendPluginResult(r, id);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean render(String viewMessage) {
		Log.w("QuoteInput", "@@render:" + viewMessage);
		postMessage("refresh", viewMessage);
		return false;
	}

	@Override
	public void setViewVisible(String callBackId, String fildArray) {
		try {
			if (this.currentView != null) {
				Object obj = this.currentView.findViewById(R.id.ll_container).getTag();
				if ((obj == null) || (!(obj instanceof InsContainer))) {
					return;
				}
				InsContainer insContainer = (InsContainer) obj;
				try {
					JSONObject setObj = new JSONArray(fildArray).optJSONObject(0);
					Iterator iterator = setObj.keys();
					while (iterator.hasNext()) {
						String key = iterator.next().toString();
						int i;
						if ("visible".equals(key)) {
							JSONArray vJsonArray = setObj.optJSONArray("visible");
							for (i = 0; i < vJsonArray.length(); ++i) {
								InsCompoment ins = (InsCompoment) insContainer.findViewById(Math.abs(vJsonArray.optString(i).hashCode()));
								ins.setVisibility(View.VISIBLE);
							}
						} else if ("gone".equals(key)) {
							JSONArray gJsonArray = setObj.optJSONArray("gone");
							for (i = 0; i < gJsonArray.length(); ++i) {
								InsCompoment ins = (InsCompoment) insContainer.findViewById(Math.abs(gJsonArray.optString(i).hashCode()));
								ins.setVisibility(View.GONE);
							}
						}
						continue;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			PluginResult r = new PluginResult(PluginResult.Status.OK, "");
			getCordovaWebView().sendPluginResult(r, callBackId);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	public void getFormValues(String callBackId) {
		Log.w("BWPagerActivity", "@@getFormValues");
		JSONObject result = null;
		if (this.currentView != null) {
			Object obj = this.currentView.findViewById(R.id.ll_container).getTag();
			if ((obj == null) || (!(obj instanceof InsContainer))) {
				return;
			}
			InsContainer insContainer = (InsContainer) obj;
			if (!checkInputValidate(insContainer)) {
				return;
			}
			result = getFiledValueJSON(insContainer);
			Log.w("BWPagerActivity", "@@getFormValues:" + result.toString());
		}
		if (result != null) {
			PluginResult r = new PluginResult(PluginResult.Status.OK, result);
			getCordovaWebView().sendPluginResult(r, callBackId);
		}
	}

	@Override
	public void onBackPressed() {
		Log.w("BWPagerActivity", "@@onBackPressed:" + this.appView.getUrl());
		if (!this.appView.startOfHistory()) {
			this.lastUrl = this.appView.getUrl();
		}
		super.onBackPressed();
	}

}
