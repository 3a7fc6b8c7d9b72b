/*
 * Backs a form label for driver details. A click opens QuoteInputDriverActivity and passes the
 * driver JSON from the last result, plus the insured person's name, certificate type and number
 * when this label's store has them. An OK result stores the returned JSON under "driverInfos" and
 * shows the returned display text, or a fallback text chosen by the label type. getDriver parses
 * that JSON into a DriverPersonInfo, and falls back to three empty driver rows when parsing
 * throws.
 */
package com.draberia.aep.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.altalix.insforms.InsLabel;
import com.draberia.aep.bean.DriverPersonInfo;
import com.draberia.aep.zhanye.quoteInput.QuoteInputDriverActivity;

import java.util.ArrayList;

/**
 * 描述： 输入驾驶人信息控件
 */
public class InsLabelDriverInfos extends InsLabel{

        public static final int DRIVERINFO_QUOTE = 0;
        public static final int DRIVERINFO_RENEWALS = 1;
        /**
         * Chooses the fallback text. DRIVERINFO_QUOTE shows "不指定" (unspecified),
         * DRIVERINFO_RENEWALS shows "与上年投保一致" (same as last year's policy), and any other value
         * leaves the shown value unchanged.
         */
        private int mType; //类型, 报价还是续保


        public int getType() {
                return mType;
        }
        public void setType(int type) {
                this.mType = type;
        }


        private Context mContext ;
        public InsLabelDriverInfos(Context context) {
                super(context);
                mContext = context ;
                init() ;
        }

        public InsLabelDriverInfos(Context context, AttributeSet atts) {
                super(context,atts);
                mContext = context ;
                init() ;
        }


        //业务代码，设置驾驶人信息
        private void init() {
                setInsClickListener(new InsLabelListerner() {

                        @Override
                        public void onClick(int resultcode, Intent data) {
                                if(resultcode == Activity.RESULT_OK) {
                                        //拿到返回数据
                                        String driverInfos =  data.getStringExtra("driverInfos") ;
                                        String displayText = data.getStringExtra("displayText");
                                        //为了下次进入的时候判断用
                                        putString("driverInfos", driverInfos) ;
                                        // The display text is HTML, rendered through
                                        // Html.fromHtml, and is used only when present and the
                                        // driver JSON is non-empty; otherwise the type picks the
                                        // fallback.
                                        if(displayText!=null && driverInfos.length()>0) {
                                                setValue(Html.fromHtml(displayText)) ;
                                        }else{
                                                if(getType() == DRIVERINFO_QUOTE)
                                                        setValue("不指定") ;
                                                else if(getType() == DRIVERINFO_RENEWALS)
                                                        setValue("与上年投保一致") ;
                                        }
                                }
                        }

                        @Override
                        public void onClick(View inputView) {

                        }

                        @Override
                        public Intent getIntent() {

                                Intent intent=new Intent(mContext, QuoteInputDriverActivity.class) ;

                                String driverInfos = getString("driverInfos") ;
                                // Only non-empty JSON is forwarded, so the activity starts blank
                                // on first entry.
                                if(driverInfos!=null && driverInfos.length()>0) {
                                        intent.putExtra("driverInfos", driverInfos) ;
                                }

                                // These insured person fields are read from this label's own store
                                // and forwarded only when non-empty.
                                String name = getString("insured_person");
                                if (!TextUtils.isEmpty(name)) {
                                        intent.putExtra("insured_person", name);
                                }

                                String idType = getString("certType_id");
                                if (!TextUtils.isEmpty(idType)) {
                                        intent.putExtra("certType_id", idType);
                                }

                                String idNo = getString("insuredNo");
                                if (!TextUtils.isEmpty(idNo)) {
                                        intent.putExtra("insuredNo", idNo);
                                }

                                return intent;
                        }
                });
        }


        public void setValue(String value) {
                super.setValue(value);

        }
        // 获取驾驶人数据
        public DriverPersonInfo getDriver() {
                DriverPersonInfo info = null ;
                try {
                        String driversObjJSONStr = getString("driverInfos") ;
                        // If parsing throws, the catch builds the default "unspecified" value
                        // instead.
                        info = JSONObject.parseObject(driversObjJSONStr,DriverPersonInfo.class) ;
                } catch(Exception e) {
                        e.printStackTrace();
                        //出现默认情况， 不指定的情况
                        info = new DriverPersonInfo() ;
                        ArrayList<DriverPersonInfo.OneDriver> rows = new ArrayList<DriverPersonInfo.OneDriver>() ;
                        // Three blank OneDriver rows form the unspecified default; the count of
                        // three is fixed here.
                        for(int i=0; i<3; i++) {
                                DriverPersonInfo.OneDriver d = new DriverPersonInfo.OneDriver() ;
                                rows.add(d) ;
                        }
                        info.setRow(rows);
                }

                return info;
        }
}
