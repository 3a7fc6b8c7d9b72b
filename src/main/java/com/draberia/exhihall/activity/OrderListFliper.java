/*
 * Shows orders in an expandable list with three fixed groups, where index 0, 1 and 2 stand for the
 * NTP, PAI and SCC statuses, and loads each group's orders from the server. onCreate must run
 * first: initViews finds the views, installs the adapter and seeds the groups, and it wires two
 * spinners that set the status and start date used by onSearch. onDispalyed expands group 0, and
 * any expansion of an empty group starts a fetch through requestOrderList. The response handler
 * shows the progress view while a request runs, and that visibility is the loading flag. Replies
 * are parsed into OrderItem objects by createOrderItemView and filed into the group that
 * mOrderStatus names.
 */
package com.draberia.exhihall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.bean.OrderItem;
import com.draberia.exhihall.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFliper {
	public static final String TAG = OrderListFliper.class.getName();
	/**
	 * Index of the last expanded group, or -1 after any collapse. expandOrderList reads it to skip
	 * expanding a group that is already open.
	 */
	public int the_group_expand_position = -1;
	public int position_child_count = 0;
	public boolean isExpanding = false;
	ExpandableListView expandableListView;
	ExpandableListViewAdapter adapter;

	ArrayList<String> arrayList_group = new ArrayList<String>(); // 一级
	// 数据集合
	ArrayList<ArrayList<OrderItem>> arrayList_child = new ArrayList<ArrayList<OrderItem>>(); // 二级

	LayoutInflater inflater;

	public static final String ORDER_NTP = "NTP";
	public static final String ORDER_PAI = "PAI";
	public static final String ORDER_SCC = "SCC";

	/**
	 * mUUID comes from the config value "eid" in initData. mStartDate stays null until the date
	 * spinner picks positions 0 to 3, and a null start date is left out of the request.
	 */
	private String mUUID, mStartDate;
	/**
	 * Holds the status picked in the status spinner. It is also swapped for a moment while a reply
	 * is parsed, because addOrderItem and clearOrderList choose their group from it.
	 */
	private String mOrderStatus = ORDER_NTP;

	private BaseActivity mContext;
	/**
	 * Made visible in onStart and hidden in onFinish of each request, so isLoadingData uses its
	 * visibility as the busy flag.
	 */
	View mProgressView;

	/**
	 * Makes sure onDispalyed expands group 0 only the first time.
	 */
	boolean mIsInit = false;

	public OrderListFliper(BaseActivity context) {
		mContext = context;
	}

	public void onCreate() {
		Log.d(TAG, "onCreate");
		initViews();
	}

	private void initViews() {
		Activity activity = mContext;
		expandableListView = (ExpandableListView) activity
				.findViewById(R.id.list_expandableList);
		if (null != expandableListView) {
			adapter = new ExpandableListViewAdapter(mContext);
			expandableListView.setAdapter(adapter);
			initData();
		}

		// The progress view must be found before any request runs, because isLoadingData and the
		// response handler both use it.
		mProgressView = activity.findViewById(R.id.l_progress_layout);
		inflater = activity.getLayoutInflater();

		Button btn_search_orderlist = (Button) activity
				.findViewById(R.id.btn_search_orderlist);
		btn_search_orderlist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A search is refused while a request is pending, so repeated taps do not stack
				// requests.
				if (isLoadingData()) {
					mContext.showToast("正在努力查询数据中...");
					return;
				}
				onSearch();
			}
		});

		Spinner spinner = (Spinner) activity
				.findViewById(R.id.spinner_date_order);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions 0 to 3 are mapped to dates by getStartDate. Any other position keeps
				// the previous start date.
				if (position >= 0 && position <= 3) {
					mStartDate = OrderListSearchActivity.getStartDate(position);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner spinner_order_status = (Spinner) activity
				.findViewById(R.id.spinner_order_status);
		spinner_order_status
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Positions 0, 1 and 2 follow the group order NTP, PAI and SCC. Any other
						// position keeps the current status.
						switch (position) {
						case 0:
							mOrderStatus = ORDER_NTP;
							break;
						case 1:
							mOrderStatus = ORDER_PAI;
							break;
						case 2:
							mOrderStatus = ORDER_SCC;
							break;
						default:
							break;
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		expandableListView.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Records the open group first, then loads its orders if its list is still empty.
				the_group_expand_position = groupPosition;
				onCheckGroupData(groupPosition);
			}
		});
		expandableListView
				.setOnGroupCollapseListener(new OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
						the_group_expand_position = -1;
					}
				});
	}

	/**
	 * Expanding group 0 fires the expand listener, so the first display loads the NTP orders
	 * through onCheckGroupData.
	 */
	public void onDispalyed() {
		if (!mIsInit) {
			mIsInit = true;
			expandableListView.expandGroup(0);
		}
	}

	/**
	 * A fetch happens only when nothing is loading, the index is valid and the group's list is
	 * empty, so reopening a filled group reuses its cached orders. For example, expanding group 1
	 * with no orders sends orderStatus PAI with the current mStartDate and no end date.
	 * mOrderStatus is left unchanged.
	 */
	private void onCheckGroupData(int groupPosition) {
		if (!isLoadingData() && groupPosition >= 0
				&& groupPosition < arrayList_child.size()
				&& arrayList_child.get(groupPosition).size() == 0) {
			String groupStatus = ORDER_NTP;
			if (groupPosition == 1)
				groupStatus = ORDER_PAI;
			else if (groupPosition == 2)
				groupStatus = ORDER_SCC;
			requestOrderList(mUUID, groupStatus, mStartDate, null);
		}
	}

	public void notifyDataSetChanged() {
		if (null != adapter)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Returns true from a request's onStart until its onFinish.
	 */
	public boolean isLoadingData() {
		return mProgressView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Adds the three labels and three empty order lists in the same order, so that index i names
	 * the same status in both lists.
	 */
	private void initData() {

		String eid  = ZZBConfig.getInstance(mContext).get("eid");
		mUUID = eid;
		String[] group = { "待支付", "已支付", "已成功" };
		for (int i = 0; i < group.length; i++) {
			arrayList_group.add(group[i]);
		}

		for (int i = 0; i < group.length; i++) {
			ArrayList<OrderItem> orderList = new ArrayList<OrderItem>();
			arrayList_child.add(orderList);
		}
	}

	/**
	 * Reads the outer group and order lists directly. Each view is inflated fresh on every call,
	 * and convertView is ignored.
	 */
	class ExpandableListViewAdapter extends BaseExpandableListAdapter {

		Context context;

		public ExpandableListViewAdapter(Context context) {
			this.context = context;
		}

		// 返回一级列表的个数
		public int getGroupCount() {
			return arrayList_group.size();
		}

		// 返回每个二级列表的个数
		public int getChildrenCount(int groupPosition) {
			return arrayList_child.get(groupPosition).size();
		}

		// 返回一级
		public Object getGroup(int groupPosition) {
			return arrayList_group.get(groupPosition);
		}

		// 返回二级
		public Object getChild(int groupPosition, int childPosition) {
			return arrayList_child.get(groupPosition).get(childPosition);
		}

		// 返回一级ID
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// 返回二级ID
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		// 代表一级的组合是否是独立的
		public boolean hasStableIds() {
			return true;
		}

		// 一级的布局
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.expandanlelistview_group, null);
			ImageView img = (ImageView) layout.findViewById(R.id.img_icon);
			if (isExpanded) {
				img.setImageResource(R.drawable.direction_sel);
			} else
				img.setImageResource(R.drawable.direction_normal);

			TextView textView = (TextView) layout.findViewById(R.id.group);
			textView.setGravity(Gravity.CENTER_VERTICAL
					| Gravity.LEFT);
			String groupName = arrayList_group.get(groupPosition);
			textView.setText(groupName);
			// The background follows the group index. Indexes above 2 keep the layout's own
			// background.
			if (groupPosition == 0) {
				layout.setBackgroundResource(R.drawable.nci_gradient);
			} else if (groupPosition == 1) {
				layout.setBackgroundResource(R.drawable.pai_gradient);
			} else if (groupPosition == 2) {
				layout.setBackgroundResource(R.drawable.scc_gradient);
			}
			return layout;
		}

		// 二级的布局
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.order_list_item, null);
			ArrayList<OrderItem> orderItemList = arrayList_child
					.get(groupPosition);
			OrderItem orderItem = orderItemList.get(childPosition);

			final TextView textView = (TextView) layout
					.findViewById(R.id.tv_order_owner);
			if (null != orderItem.owner) {
				textView.setText(orderItem.owner);
			}

			final TextView tv_order_platenum = (TextView) layout
					.findViewById(R.id.tv_order_platenum);
			if (null != orderItem.plateNum) {
				tv_order_platenum.setText(orderItem.plateNum);
			}

			final TextView tv_order_created_time = (TextView) layout
					.findViewById(R.id.tv_order_created_time);
			// The label prefix is shown even when the date is null.
			StringBuffer sbDateCreated = new StringBuffer("提交日期:");
			if (null != orderItem.dateCreated) {
				sbDateCreated.append(orderItem.dateCreated);
			}
			tv_order_created_time.setText(sbDateCreated.toString());

			final TextView tv_order_num = (TextView) layout
					.findViewById(R.id.tv_order_num);
			StringBuffer sbOrderId = new StringBuffer("订单号:");
			if (null != orderItem.orderId) {
				sbOrderId.append(orderItem.orderId);
			}
			tv_order_num.setText(sbOrderId.toString());

			Button btn_order_button = (Button) layout
					.findViewById(R.id.btn_order_button);
			// The button text repeats the label of its group.
			if (groupPosition == 0) {
				btn_order_button.setText("待支付");
			} else if (groupPosition == 1) {
				btn_order_button.setText("已支付");
			} else if (groupPosition == 2) {
				btn_order_button.setText("已成功");
			}
			// Copied into a final local so the click listener can use it. viewOrderDetail does
			// nothing with a null id.
			final String orderId = orderItem.orderId;
			btn_order_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewOrderDetail(orderId);
				}
			});
			return layout;
		}

		// 二级是否可以点击的
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * The target group comes from mOrderStatus, not from the item's own status fields. A null or
	 * unknown status drops the item without any message.
	 */
	public void addOrderItem(OrderItem orderItem) {
		if (null != orderItem) {
			Log.d(TAG, "Item " + orderItem.paymentStatusCode + "   item"
					+ orderItem.orderId);
			if (mOrderStatus != null) {
				if (mOrderStatus.equals(ORDER_NTP)) {
					arrayList_child.get(0).add(orderItem);
				} else if (mOrderStatus.equals(ORDER_PAI)) {
					arrayList_child.get(1).add(orderItem);
				} else if (mOrderStatus.equals(ORDER_SCC)) {
					arrayList_child.get(2).add(orderItem);
				}
			}
		}
	}

	/**
	 * Builds an MSM_HEADER line with fixed command fields and an MSM_PARAM line with the uuid and
	 * any non-null filters. Null filters are left out rather than sent empty. The request is
	 * posted to the server URL with TAG as its tag.
	 */
	public void requestOrderList(String uuid, String orderStatus,
			String startDate, String endDate) {
		RequestParams requestParam = RequestParamBuilder.getRequestParams();
		ParamLine paramline = new ParamLine("MSM_HEADER");
		paramline.putExtraParam("CmdType", "FHBX");
		paramline.putExtraParam("CmdModule", "ORDER");
		paramline.putExtraParam("CmdId", "Search");
		paramline.putExtraParam("CmdVer", "1.0.0");
		paramline.putExtraParam("ToKen", "");
		requestParam.put(paramline.getKey(), paramline.getNameValuePairValue());

		paramline = new ParamLine("MSM_PARAM");
		paramline.putExtraParam("uuid", uuid);
		Log.d(TAG, "uuid：" + uuid);
		if (orderStatus != null) {
			paramline.putExtraParam("orderStatus", orderStatus);
			Log.d(TAG, "orderStatus：" + orderStatus);
		}
		if (startDate != null) {
			paramline.putExtraParam("startDate", startDate);
			Log.d(TAG, "startDate：" + startDate);
		}
		if (endDate != null) {
			paramline.putExtraParam("endDate", endDate);
			Log.d(TAG, "endDate：" + endDate);
		}
		requestParam.put(paramline.getKey(), paramline.getNameValuePairValue());

		// Kept because the spinner may change mOrderStatus before the reply arrives.
		final String requestStatus = orderStatus;
		AsyncAbsHttpResponseHandler netResponseHandler = new ZZBJSONMessageHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				Log.d(TAG, response.toString());

				try {
					// A Code of 0 means success. Any other code shows the server's Text. A reply
					// without reponseData shows the generic failure toast.
					if (response.getInt("Code") == 0) {
						JSONObject body = response.getJSONObject("Body");
						if (body.has("reponseData")) {
							JSONObject ReponseData = body.getJSONObject(
									"reponseData").getJSONObject("orderList");
							// The reply is parsed with mOrderStatus set to the status that was
							// requested, so the results land in that group. The user's selection
							// is restored afterwards. For example, with PAI selected and group 0
							// expanded, the NTP results fill group 0 and mOrderStatus returns to
							// PAI.
							String selectedStatus = mOrderStatus;
							mOrderStatus = requestStatus;
							onSuccessOrderList(ReponseData);
							mOrderStatus = selectedStatus;
						} else
							mContext.showToast("数据请求失败，请重新尝试");
					} else
						mContext.showToast(response.getString("Text"));
				} catch (JSONException e) {
					// A reply that is missing a key or has the wrong type ends here with the
					// generic toast.
					e.printStackTrace();
					mContext.showToast("数据请求失败，请重新尝试");
				}
			}

			@Override
			public void onFailure(Throwable e, String error_response) {
				mContext.showToast(error_response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mProgressView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onStart() {
				super.onStart();
				mProgressView.setVisibility(View.VISIBLE);
			}

		};
		mContext.getAsyncHttpClient().post(TAG, mContext.getServerURL(),
				requestParam, netResponseHandler);
	}

	/**
	 * Maps the status to a group index and empties that group. A null or unknown status leaves all
	 * the groups unchanged.
	 */
	private void clearOrderList(String orderStatus) {
		if (orderStatus != null) {
			Log.d(TAG, "clearOrderList " + orderStatus);
			if (orderStatus.equals(ORDER_NTP))
				arrayList_child.get(0).clear();
			else if (orderStatus.equals(ORDER_PAI))
				arrayList_child.get(1).clear();
			else if (orderStatus.equals(ORDER_SCC))
				arrayList_child.get(2).clear();
		}
	}

	/**
	 * Opens the group that matches the status unless it is already recorded as open. Opening it
	 * fires the expand listener, which fetches only for an empty group.
	 */
	private void expandOrderList(String orderStatus) {
		if (orderStatus != null) {
			Log.d(TAG, "expandOrderList " + orderStatus);
			if (orderStatus.equals(ORDER_NTP)
					&& the_group_expand_position != 0)
				expandableListView.expandGroup(0);
			else if (orderStatus.equals(ORDER_PAI)
					&& the_group_expand_position != 1)
				expandableListView.expandGroup(1);
			else if (orderStatus.equals(ORDER_SCC)
					&& the_group_expand_position != 2)
				expandableListView.expandGroup(2);
		}
	}

	/**
	 * orderdetail may be an array or a single object. A single object is wrapped into a
	 * one-element array so that one loop handles both. The group is cleared first, so each reply
	 * replaces its orders rather than adding to them. A missing orderdetail empties the group and
	 * reports an empty result.
	 */
	private void onSuccessOrderList(JSONObject reponseData) {
		if (null != reponseData) {
			try {
				if (reponseData.has("orderdetail")) {
					JSONArray orderdetailArray = null;
					if (reponseData.get("orderdetail") instanceof JSONArray) {
						orderdetailArray = reponseData
								.getJSONArray("orderdetail");
					} else {
						orderdetailArray = new JSONArray();
						orderdetailArray.put(reponseData
								.getJSONObject("orderdetail"));
					}
					clearOrderList(mOrderStatus);
					for (int i = 0; i < orderdetailArray.length(); i++) {
						JSONObject order = orderdetailArray.getJSONObject(i);
						OrderItem orderItem = createOrderItemView(order);
						if (null != orderItem)
							addOrderItem(orderItem);
					}
					expandOrderList(mOrderStatus);
					adapter.notifyDataSetChanged();
					// The count is the array length. createOrderItemView returns null only for
					// null input, so this matches the number of items added.
					mContext.showToast("为您查询出" + orderdetailArray.length()
							+ "条数据!");
				} else {
					clearOrderList(mOrderStatus);
					adapter.notifyDataSetChanged();
					mContext.showToast("您查询的结果为空！");

				}
			} catch (Exception jsone) {
				// An exception stops the loop, which can leave the group partly filled and skip
				// the refresh.
				jsone.printStackTrace();
			}
		}
	}

	/**
	 * Each field is filled only if its key is present. An exception stops the parsing, but the
	 * partly filled item is still returned. Null is returned only for null input.
	 */
	private OrderItem createOrderItemView(JSONObject orderJSON) {
		OrderItem orderItem = null;
		if (null != orderJSON) {
			try {
				orderItem = new OrderItem();

				// dateCreated is a nested object whose text is under "content".
				if (orderJSON.has("dateCreated")) {
					String dateCreated = orderJSON.getJSONObject("dateCreated")
							.getString("content");
					orderItem.dateCreated = dateCreated;
				}
				if (orderJSON.has("bizTransactionNo")) {
					String orderId = orderJSON.getString("bizTransactionNo");
					orderItem.orderId = orderId;
				}
				if (orderJSON.has("orderStatus")) {
					JSONObject orderStatus = orderJSON
							.getJSONObject("orderStatus");
					String name = orderStatus.getString("name");
					String code = orderStatus.getString("code");
					orderItem.orderStatusCode = code;
					orderItem.orderStatusName = name;
				}
				if (orderJSON.has("paymentStatus")) {
					JSONObject orderStatus = orderJSON
							.getJSONObject("paymentStatus");
					String name = orderStatus.getString("name");
					String code = orderStatus.getString("code");
					orderItem.paymentStatusCode = code;
					orderItem.paymentStatusName = name;
				}
				if (orderJSON.has("orderItemList")) {
					JSONObject additionalInfo = null;
					Object entry = orderJSON.getJSONObject("orderItemList")
							.get("entry");
					// entry may be an array, of which only the first element is read, or a single
					// object. Any other type leaves additionalInfo null.
					if (entry instanceof JSONArray) {
						JSONArray entryArray = (JSONArray) entry;
						additionalInfo = entryArray.getJSONObject(0)
								.getJSONObject("orderItemInfo")
								.getJSONObject("additionalInfo");
					} else if (entry instanceof JSONObject) {
						JSONObject entryObject = (JSONObject) entry;
						additionalInfo = entryObject
								.getJSONObject("orderItemInfo")
								.getJSONObject("additionalInfo");
					}
					if (null != additionalInfo) {
						JSONArray entryArray = additionalInfo
								.getJSONArray("entry");
						for (int i = 0; i < entryArray.length(); i++) {
							JSONArray details = null;
							JSONObject detailObject = entryArray
									.getJSONObject(i);
							// Each "string" value is normally a [key, value] pair. A bare string
							// becomes the key, and a fixed placeholder becomes the value. For
							// example, {"string":"carLicense"} sets plateNum to the placeholder.
							if (detailObject.get("string") instanceof JSONArray) {
								details = detailObject.getJSONArray("string");
							} else {
								details = new JSONArray();
								details.put(detailObject.getString("string"));
								details.put("暂未上牌");
							}
							String key = details.getString(0);
							String value = details.getString(1);

							// Only ownerName and carLicense are used. Other keys are ignored.
							if (key.equals("ownerName"))
								orderItem.owner = value;
							else if (key.equals("carLicense"))
								orderItem.plateNum = value;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return orderItem;
	}

	/**
	 * Opens the detail screen through an implicit action intent, passing the order id as the extra
	 * "EnquiryId".
	 */
	private void viewOrderDetail(String orderId) {
		if (null != orderId) {
			Intent intent = new Intent(
					"com.draberia.action.fhbx.ORDER_DETAIL");
			intent.putExtra("EnquiryId", orderId);
			mContext.startActivity(intent);
		}

	}

	/**
	 * Uses the status and start date chosen in the spinners, with no end date.
	 */
	public void onSearch() {
		requestOrderList(mUUID, mOrderStatus, mStartDate, null);
	}
}
