/*
 * Shows the tracking history of a multi-quote. onCreate reads "multiQuoteId" and posts a History
 * request with it as bizTransactionId. The Body's "Success" string is parsed by fastjson into
 * OrderTrack items. Each item becomes an inflated block showing its task type, and each of its
 * actions becomes a row inside that block, appended in list order to ll_content.
 */
package com.draberia.aep.zhanye.quoteResult;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.bean.OrderTrack;
import com.draberia.aep.fragment.HeaderFragment;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：订单跟踪
 */

public class OrderTrackingActivity extends BaseActivity {

	/**
	 * Blocks are only added here, never removed.
	 */
	LinearLayout mContent;

	String mMultiQuoteId;

	/**
	 * Holds the parsed list from the last successful response; null until then.
	 */
	List<OrderTrack> mOrderTracks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_tracking);

		initHeadInfo();

		mContent = (LinearLayout) findViewById(R.id.ll_content);

		mMultiQuoteId = getIntent().getStringExtra("multiQuoteId");

		getOrderTracks();
	}

	private void initHeadInfo() {
		HeaderFragment fragment = (HeaderFragment) getFragmentManager()
				.findFragmentById(R.id.fm_header_fragment);
		fragment.setTitle("订单跟踪");
		fragment.setHeaderInfo(this);
	}

	private void getOrderTracks() {
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
			@Override
			public void onSuccess(JSONObject response) {

				try {
					// Dismissed first so the dialog closes on every success path, including the
					// no-data and error branches.
					dismissWaitingDialog();

					Log.d("AEPActivity", "@@##getOrder Tracks:"
							+ response.toString());
					if (response.getInt("Code") == 0) {
						Log.d("AEPActivity", "@@##getOrder Tracks:"
								+ response.toString());
						JSONObject responseBody = response
								.getJSONObject("Body");
						String contentString = responseBody
								.optString("Success");
						// A missing or empty "Success" string gives the same no-data dialog as an
						// empty parsed list.
						if (!TextUtils.isEmpty(contentString)) {
							mOrderTracks = JSON.parseArray(contentString,
									OrderTrack.class);
							if (mOrderTracks == null || mOrderTracks.isEmpty()) {
								showDialog("暂无订单跟踪数据");
							} else {
								addOrderTrackView(mOrderTracks);
							}
						} else {
							showDialog("暂无订单跟踪数据");
						}
					} else {
						showDialog(response.getString("Text"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("获取数据失败了");
				} catch (Exception e) {
					e.printStackTrace();
					showToast("获取数据失败了");
				}
			}

			@Override
			public void onStart() {
				showWaitingDialog("请求数据中......", "请求数据中......",
						"AEPActivity");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// On failure the dialog is closed here before the error is shown.
				dismissWaitingDialog();
				showErrorInfo(error, content);
			}
		};

		RequestParams params = RequestParamBuilder.getRequestParams();

		ParamLine headParamLine = new ParamLine("MSM_HEADER");
		headParamLine.putExtraParam("CmdType", "FHBX");
		headParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
		headParamLine.putExtraParam("CmdId", "History");

		params.put(headParamLine.getKey(), headParamLine.getNameValuePairValue());

		ParamLine paramLine = new ParamLine("MSM_PARAM");
		paramLine.putExtraParam("bizTransactionId", mMultiQuoteId);
		params.put(paramLine.getKey(), paramLine.getNameValuePairValue());
		getAsyncHttpClient().post(getServerURL(), params, handler);
	}

	private void addOrderTrackView(List<OrderTrack> orderTracks) {
		int size = orderTracks.size();
		for (int i = 0; i < size; i++) {
			OrderTrack orderTrack = orderTracks.get(i);
			// Example: with 3 items only i = 2 is marked last.
			boolean isLastItem = i == size - 1;
			addOrderTackItemView(orderTrack, isLastItem);
		}
	}

	private void addOrderTackItemView(OrderTrack orderTrack, boolean isLastItem) {
		View layoutView = LayoutInflater.from(this).inflate(
				R.layout.order_track_item, null);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mContent.addView(layoutView, ll);

		TextView textView = (TextView) layoutView.findViewById(R.id.tv_taskType);
		textView.setText(orderTrack.getTaskType());

		LinearLayout orderTrackLayout = (LinearLayout) layoutView.findViewById(R.id.ll_order_track_content);
		List<OrderTrack.Action> actions = orderTrack.getActions();
		// Each item's action list is read without a null check and drives one row per action.
		int size = actions.size();
		for (int i = 0; i < size; i++) {
			OrderTrack.Action action = actions.get(i);
			addOrderTackAction(action, orderTrackLayout, isLastItem, i == size-1);
		}
	}

	private void addOrderTackAction(OrderTrack.Action action, LinearLayout orderTrackLayout, boolean isLastItem, boolean isLastAction) {
		View childView = LayoutInflater.from(this).inflate(
				R.layout.order_track_action_item, null);
		TextView timeTv = (TextView) childView.findViewById(R.id.tv_time);
		TextView nameTv = (TextView) childView.findViewById(R.id.tv_name);
		ImageView ivIcon = (ImageView) childView.findViewById(R.id.imageView_icon);
		View line = childView.findViewById(R.id.view_line);

		// 最后一个节点用绿色图标标出
		if (isLastItem && isLastAction) {
			ivIcon.setImageResource(R.drawable.phone_path_point_green);
		}

		timeTv.setText(action.getOperateTime());
		nameTv.setText(action.getActionName());
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		orderTrackLayout.addView(childView, ll);
		// The line view is visible only on the last action row of each item and hidden on all
		// others.
		if (isLastAction) {
			line.setVisibility(View.VISIBLE);
		} else {
			line.setVisibility(View.GONE);
		}
	}

}
