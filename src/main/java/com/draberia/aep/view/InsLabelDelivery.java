/*
 * Backs a form label for choosing a delivery method, either express or self pickup. initDelivery
 * asks the server for the methods and issuing offices of the provider and zone, and the parsed
 * lists feed reloadDelivery, which may restore a saved default into the label. Clicking the label
 * builds an intent to DeliveryInfoActivity, and the result is copied into the label's key-value
 * store. The same store keys are read back by getDeliveryInfo and written by setDeliveryInfo.
 * setProviderId and setBussinessOffice must be called before initDelivery or a click.
 */
package com.draberia.aep.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.altalix.insforms.InsLabel;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.BusinessOffice;
import com.draberia.aep.bean.DeliverInfo;
import com.draberia.aep.bean.DeliveryMethod;
import com.draberia.aep.request.ProviderRequest;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.quoteInsure.DeliveryInfoActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsLabelDelivery extends InsLabel{

	private static final String TAG = InsLabelDelivery.class.getSimpleName() ;
	/**
	 * Preference key whose stored value is the code of the default delivery method. That code is
	 * then used as the preference key holding the saved DeliverInfo JSON, which the click result
	 * writes and reloadDelivery reads.
	 */
	public static final String  DELIVERY_DEFAULT_TAG = "delivery_default_tag" ;
	public static final String DEFAULT_DELIVERYINFO = "default_delivery_info";
	
	/**
	 * Notified when the request starts and finishes, and given the chosen receive address; every
	 * call site checks it for null.
	 */
	InsLabelDeliveryListner mListner ;
	public InsLabelDeliveryListner getListner() {
		return mListner;
	}
	public void setListner(InsLabelDeliveryListner mListner) {
		this.mListner = mListner;
	}

	public interface InsLabelDeliveryListner{
		void onStart() ;
		void onFinish() ;
		void onResult(String address);
	}

	private Context mContext ;
	/**
	 * Read once in init; when null or empty, reloadDelivery restores nothing.
	 */
	private String mDefaultDelivery = null ;
	public InsLabelDelivery(Context context) {
		super(context);
		mContext = context ;
		init() ;
	}
	
	public InsLabelDelivery(Context context, AttributeSet atts) {
		super(context,atts);
		mContext = context ;
		init() ;
	}
	
	private String mProviderId;
	public void setProviderId(String providerId) {
		this.mProviderId = providerId ;
	}
	/**
	 * 调用接口，设置业务网点的时候调用
	 */
	public void initDelivery() {
		// The zone id from config is sent as the city code, together with the provider id set
		// earlier.
		String cityCodeReply = ZZBConfig.getInstance().get("zone_id");
		requestDeliveryMethodAndOrganizationalUnit(mProviderId, cityCodeReply);
	}

	/**
	 * Issuing office: getIntent refuses to open the picker while it is null, and the response
	 * parsing puts it first in the office list.
	 */
	private BusinessOffice mBusinessOffice;
	public void setBussinessOffice(BusinessOffice acceptationOffice) {
		this.mBusinessOffice = acceptationOffice ;
	}

	private void init() {
		setName("配送方式");
		setHint("请选择配送方式");

		mDefaultDelivery = ZZBConfig.getInstance().get(DELIVERY_DEFAULT_TAG);
		
		setInsClickListener(new InsLabelListerner() {
			
			@Override
			public void onClick(int resultcode, Intent data) {
				// Any other result code leaves the label unchanged and fires no callback.
				if(resultcode == Activity.RESULT_OK) {
					DeliveryMethod dirvery_menthod = (DeliveryMethod) data.getSerializableExtra("dirvery_menthod");
					// Stored even when null, so a result without a method clears the previous
					// choice. Codes other than Express and SelfTake store the method but update
					// neither the shown value nor the detail keys.
					putObject("dirvery_menthod", dirvery_menthod) ;
					if(dirvery_menthod!=null) {
						if( "Express".equals(dirvery_menthod.getCode())) {
							setInsExpressInfo(InsLabelDelivery.this,data) ;
							setValue(dirvery_menthod.getName());
						}else if("SelfTake".equals(dirvery_menthod.getCode())) {
							setInsSelf1Info(InsLabelDelivery.this, data);
							setValue(dirvery_menthod.getName());	
						}
					}

					if (mListner != null) {
						// Fired for every OK result, whatever the method, with the address extra,
						// which may be null.
						mListner.onResult(data.getStringExtra("dirvery_extraaddress"));
					}
					//保存配送默认选中项
					String defalut = data.getStringExtra(DELIVERY_DEFAULT_TAG);
					if(!TextUtils.isEmpty(defalut)){
						DeliverInfo deliverInfo = getDeliveryInfo() ;
						ZZBConfig config = ZZBConfig.getInstance() ;
						config.putToPreference(defalut, JSON.toJSONString(deliverInfo));
						Log.w(TAG, "@@##getDeliveryInfo save info!" + JSON.toJSONString(deliverInfo));
					}
				}
				
			}
			
			@Override
			public void onClick(View inputView) {
				
			}
			
			@Override
			public Intent getIntent() {
				
				Intent intent = null ;
				// Without an issuing office, null is returned, so nothing opens and a toast asks
				// the user to choose an office.
				if (mBusinessOffice == null) {
					Toast.makeText(mContext, "出单网点不能为空，请重新选择!", Toast.LENGTH_SHORT).show();
				} else {
					intent = new Intent(mContext, DeliveryInfoActivity.class) ;
					intent.putExtra("providerid", mProviderId);
					intent.putExtra("issuingNetworkPointId", mBusinessOffice.getId());
					
					// Passes back the earlier choice so the picker can start from it.
					DeliveryMethod dirvery_menthod = (DeliveryMethod) getObject("dirvery_menthod") ;
					if(dirvery_menthod != null) {
						intent.putExtra("dirvery_menthod", dirvery_menthod) ;
					}
					String user_selected_code = getString("userSelectedCode") ;
					if(user_selected_code!=null) {
						intent.putExtra("userSelectedCode", user_selected_code) ;
					}
					// The whole issuing office goes under "default"; its id was already sent
					// separately above.
					intent.putExtra("default", mBusinessOffice);

					setInsDiveryInfo(InsLabelDelivery.this,intent) ;
				}
				return intent;
			}
		});
	}

	/**
	 * 
	 * 请求数据填充处理
	 * @param response
	 */
	private void parseDeliveryMethodAndOrganizationalUnit(JSONObject response) {
		try {
			// Only Code 0 is processed. Any other code, or a missing PaymentofDairlyInfo or
			// result, ends with no default restored, and a missing Body throws a JSONException
			// that is caught below.
			if (response.getInt("Code") == 0) {
				JSONObject bodyObj = response.getJSONObject("Body");
				if (bodyObj.has("PaymentofDairlyInfo")) {
					JSONObject obj = bodyObj.getJSONObject("PaymentofDairlyInfo");
					if (obj.has("result")) {
						JSONObject resultObj = obj.getJSONObject("result");
						Log.d(TAG, "配送方式和网点数据:" + resultObj.toString());
						
						List<DeliveryMethod> deliveryMethodList = null ;
						if (resultObj.has("deliveryMethodList")) {
							JSONArray deliveryMethodArray = resultObj.getJSONArray("deliveryMethodList");
							Log.i(TAG, deliveryMethodArray.toString());
							deliveryMethodList = com.alibaba.fastjson.JSONObject.parseArray(deliveryMethodArray.toString(), DeliveryMethod.class) ;
						}
						
						// The list starts with the current issuing office when one is set, and
						// server offices are appended with its id skipped. For example, current
						// office A and server list [A, B] give [A, B].
						List<BusinessOffice> bos = new ArrayList<BusinessOffice>();
						if (mBusinessOffice != null) {
							bos.add(mBusinessOffice);
						}
						if (resultObj.has("organizationalUnitList")) {
							List<BusinessOffice> parsedBos = null;
							Log.d(TAG, "@@##远程打单网点：" + resultObj.getString("organizationalUnitList").toString());
							try{
								parsedBos = com.alibaba.fastjson.JSONArray.parseArray(
									resultObj.getString("organizationalUnitList").toString(), BusinessOffice.class);
							} catch (Exception e) {
								Log.e(TAG, e.getLocalizedMessage());
							}
							// If the list does not parse directly as offices, its first element is
							// tried as an inner array, which covers a response shaped like
							// [[...]]. If that fails too, no server offices are added.
							if (parsedBos == null) {
								try {
									JSONArray nullArray = resultObj.getJSONArray("organizationalUnitList").getJSONArray(0);
									parsedBos = com.alibaba.fastjson.JSONArray.parseArray(nullArray.toString(),
											BusinessOffice.class);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							if (parsedBos != null && parsedBos.size() > 0) {
								for (BusinessOffice b  : parsedBos) {
									// Each parsed office is expected to carry a non-null id.
									if (mBusinessOffice == null || !b.getId().equals(mBusinessOffice.getId())) {
										bos.add(b);
									}
								}
							}

						}

						//判断是否需要获取配送默认值，做配送默认值处理
						reloadDelivery(deliveryMethodList, bos) ;
						
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Restores the saved default only when the server still offers that method code and a
	 * DeliverInfo was saved under it. For SelfTake, the saved pickup office (shipping code) must
	 * also be in the office list: saved code B with offices [A, B] is applied, but with [A] it is
	 * dropped. Other methods are applied without an office check.
	 */
	private void reloadDelivery(List<DeliveryMethod> deliveryMethodList, List<BusinessOffice> bos) {
		
		if(deliveryMethodList == null || deliveryMethodList.isEmpty()) {
			return ;
		}
		if(TextUtils.isEmpty(mDefaultDelivery)) {
			return ;
		}
		
		boolean isExist = false ;
		for(int i=0; i<deliveryMethodList.size(); i++) {
			if(mDefaultDelivery.equals(deliveryMethodList.get(i).getCode())) {
				isExist = true ;
				break ;
			}
		}
		DeliverInfo deliverInfo = null ;
		if(isExist) {
			ZZBConfig config = ZZBConfig.getInstance() ;
			String result = config.get(mDefaultDelivery);
			deliverInfo = com.alibaba.fastjson.JSONObject.parseObject(result, DeliverInfo.class);
		}
		
		// Nothing usable is saved for this code, so the label stays empty.
		if(deliverInfo == null) {
			return ;
		}
		
		//判断取件地点的有效性
		boolean isOrgExists = false ;
		if (mDefaultDelivery.equals("SelfTake") && bos != null) {
			for (int i = 0; i < bos.size(); i++) {
				String id = bos.get(i).getId();
				// Assumes the saved DeliverInfo carries a delivery method.
				if (id.equals(deliverInfo.getDeliveryMethod().getShippingCode())) {
					isOrgExists = true;
					break;
				}
			}
			if (isOrgExists) {
				setDeliveryInfo(deliverInfo);
			}
			return ;
		}
		
		setDeliveryInfo(deliverInfo) ;
	}

	private void requestDeliveryMethodAndOrganizationalUnit(String ProviderId, String cityCodeReply) {

		// Listener onStart and onFinish bracket the request so callers can show progress.
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {



			@Override
			public void onSuccess(JSONObject response) {
				try {
					if (response != null) {
						parseDeliveryMethodAndOrganizationalUnit(response);
					} else {
						// A null response only shows a toast, and onFailure only logs.
						Toast.makeText(mContext, "请求数据失败!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if(mListner != null) {
					mListner.onStart() ;
				}
			}

			@Override
			public void onFinish() {
				if(mListner != null) {
					mListner.onFinish() ;
				}
			}

			@Override
			public void onFailure(Throwable error, String responseContent) {
				Log.d(TAG, "onFailure: " + responseContent);
			}
		};

		// mContext must be a BaseActivity; a plain Context fails here with ClassCastException.
		ProviderRequest.getInstance().Provider((BaseActivity) mContext, handler, ProviderId, cityCodeReply);

	}
	//根据默认过来的配送内容初始化
	public void setDeliveryInfo(DeliverInfo deliverInfo) {
		if(deliverInfo!=null) {
			putObject("dirvery_menthod", deliverInfo.getDeliveryMethod());
			if (deliverInfo.getDeliveryMethod() != null) {
				DeliveryMethod method = deliverInfo.getDeliveryMethod();
				if ("Express".equals(method.getCode())) {
					setValue(method.getName());
				} else if ("SelfTake".equals(method.getCode())) {
					setValue(method.getName());
				}
				putString("dirvery_extraaddress", deliverInfo.getReceiveAddress());
				if (mListner != null) {
					mListner.onResult(deliverInfo.getReceiveAddress());
				}
			}
			putString("dirvery_extraaddress", deliverInfo.getReceiveAddress());
			putString("dirvery_username", deliverInfo.getPersonName());
			putString("dirvery_userphone", deliverInfo.getReceiveMobile());
			putString("dirvery_userpostcode",deliverInfo.getReceivePostcode());
			putString("dirvery_extrainfo", deliverInfo.getRemark());
		}
	}

	/**
	 * Rebuilds a DeliverInfo from the stored keys, the reverse of setDeliveryInfo. When no method
	 * is stored, getCode throws and the catch returns null. For SelfTake, the pickup office id and
	 * name go into the method's shipping code and name, which reloadDelivery later matches against
	 * office ids.
	 */
	public DeliverInfo getDeliveryInfo() {
		DeliverInfo info = null ;
		try {
			DeliveryMethod deliveryMethod = (DeliveryMethod) getObject("dirvery_menthod");
			info = new DeliverInfo();
			info.setDeliveryMethod(deliveryMethod);

			if ("Express".equals(deliveryMethod.getCode())) {

				setExpressInfo(info);
			} else if ("SelfTake".equals(deliveryMethod.getCode())) {

				setSelfInfo(info);
				String comdCode = getString("dirvery_org_id");
				String comName = getString("dirvery_org_name");

				if (comdCode != null) {
					deliveryMethod.setShippingCode(comdCode);
				}
				if (comName != null) {
					deliveryMethod.setShippingName(comName);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			info = null ;
		}
		return info ;
	}

	private void setSelfInfo(DeliverInfo deliverInfo) {
		deliverInfo.setReceiveAddress(getString("dirvery_extraaddress"));

		// Self pickup takes the person name from the config entry rather than a stored key, and
		// sets no mobile or postcode.
		String personName = ZZBConfig.getInstance().get("full_name");
		deliverInfo.setPersonName(personName);

		deliverInfo.setRemark(getString("dirvery_extrainfo"));
	}

	private void setExpressInfo(DeliverInfo deliverInfo) {
		deliverInfo.setReceiveAddress(getString("dirvery_extraaddress"));
		deliverInfo.setPersonName(getString("dirvery_username"));
		deliverInfo.setReceiveMobile(getString("dirvery_userphone"));
		deliverInfo.setReceivePostcode(getString("dirvery_userpostcode"));
		deliverInfo.setRemark(getString("dirvery_extrainfo"));
	}

	/**
	 * Copies the stored contact fields into the picker intent so the picker can show earlier
	 * input.
	 */
	private void setInsDiveryInfo(InsLabel insLabel, Intent intent) {
		
		String dirvery_desc = insLabel.getString("dirvery_desc") ;
		if(dirvery_desc != null || !"".equals(dirvery_desc)) {
			intent.putExtra("dirvery_username", dirvery_desc) ;
		}
		
		String dirvery_username = insLabel.getString("dirvery_username") ;
		if(dirvery_username != null || !"".equals(dirvery_username)) {
			intent.putExtra("dirvery_username", dirvery_username) ;
		}
		
		String dirvery_userphone = insLabel.getString("dirvery_userphone") ;				
		if(dirvery_userphone != null || !"".equals(dirvery_userphone)) {
			intent.putExtra("dirvery_userphone", dirvery_userphone) ;
		}
		
		String dirvery_userpostcode = insLabel.getString("dirvery_userpostcode") ;
		if(dirvery_userpostcode != null || !"".equals(dirvery_userpostcode)) {
			intent.putExtra("dirvery_userpostcode", dirvery_userpostcode) ;
		}
		String dirvery_extraaddress = insLabel.getString("dirvery_extraaddress") ;
		if(dirvery_extraaddress != null || !"".equals(dirvery_extraaddress)){
			intent.putExtra("dirvery_extraaddress", dirvery_extraaddress) ;
		}
		String dirvery_extrainfo = insLabel.getString("dirvery_extrainfo") ;
		if(dirvery_extrainfo != null || !"".equals(dirvery_extrainfo)) {
			intent.putExtra("dirvery_extrainfo", dirvery_extrainfo) ;
		}
	}
	
	/**
	 * Copies express details from the picker result; an absent extra keeps the value stored
	 * earlier.
	 */
	private void setInsExpressInfo(InsLabel insLabel, Intent data) {
		String dirvery_desc = data.getStringExtra("dirvery_desc") ;
		if(dirvery_desc!=null) {
			insLabel.putString("dirvery_desc",dirvery_desc) ;
		}
		String dirvery_username = data.getStringExtra("dirvery_username") ;
		if(dirvery_username!=null) {				
			insLabel.putString("dirvery_username",dirvery_username) ;
		}
		String dirvery_userphone = data.getStringExtra("dirvery_userphone") ;
		if(dirvery_userphone!=null) {
			insLabel.putString("dirvery_userphone",dirvery_userphone) ;
		}
		
		String dirvery_userpostcode = data.getStringExtra("dirvery_userpostcode") ;			
		if(dirvery_userpostcode!=null) {
			insLabel.putString("dirvery_userpostcode",dirvery_userpostcode) ;
		}
		
		String dirvery_province =data.getStringExtra("dirvery_province") ;
		if(dirvery_province!=null) {
			insLabel.putString("dirvery_province",dirvery_province) ;
		}
		
		String dirvery_city = data.getStringExtra("dirvery_city") ;
		if(dirvery_city!=null) {
			insLabel.putString("dirvery_city",dirvery_city) ;	
		}
		
		String dirvery_qu = data.getStringExtra("dirvery_qu") ;
		if(dirvery_qu!=null) {
			insLabel.putString("dirvery_qu",dirvery_qu) ;
		}
		
		String dirvery_extraaddress = data.getStringExtra("dirvery_extraaddress") ;
		if(dirvery_extraaddress!=null) {
			insLabel.putString("dirvery_extraaddress",dirvery_extraaddress);
		}
		
		String dirvery_extrainfo = data.getStringExtra("dirvery_extrainfo") ;
		if(dirvery_extrainfo!=null) {
			insLabel.putString("dirvery_extrainfo",dirvery_extrainfo) ;
		}
	}
	/**
	 * Stores self-pickup details from the result, including the pickup office id and name that
	 * getDeliveryInfo reads. Each key is overwritten with whatever the extra holds.
	 */
	protected void setInsSelf1Info(InsLabel insLabel, Intent data) {
		
		String dirvery_address = data.getStringExtra("dirvery_extraaddress");
		String dirvery_unit = data.getStringExtra("dirvery_unit");
		String user_selected_code = data.getStringExtra("userSelectedCode");
		String dirvery_extrainfo = data.getStringExtra("dirvery_extrainfo");
		insLabel.putString("dirvery_extraaddress", dirvery_address); 			
		insLabel.putString("dirvery_unit", dirvery_unit);
		insLabel.putString("userSelectedCode", user_selected_code);
		insLabel.putString("dirvery_extrainfo", dirvery_extrainfo);
		
		insLabel.putString("dirvery_org_id", data.getStringExtra("dirvery_org_id"));
		insLabel.putString("dirvery_org_name", data.getStringExtra("dirvery_org_name"));

	}
}
