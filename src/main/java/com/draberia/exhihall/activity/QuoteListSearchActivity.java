/*
 * Collects quote search criteria (insured name, plate number, a created-date range and a quote
 * status) and hands them back to the calling activity as result extras. onCreate wires the
 * widgets. The quick-range tags fill both date labels through getStartEndDate, and each date
 * picker's listener pulls its own label back when the range becomes inverted. The status spinner
 * updates mQuoteStatus. The search button copies the current widget values into the fields, then
 * returns them with RESULT_OK and finishes.
 */
package com.draberia.exhihall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;

import com.altalix.insforms.InsCompoment;
import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.altalix.insforms.InsLabelDatePick;
import com.altalix.insforms.InsSpinner;
import com.altalix.insforms.view.TagsView;
import com.altalix.zzb.OnDataChangedLisntener;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.util.DicUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.exhihall.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class QuoteListSearchActivity extends BaseActivity {
     InsEditText ins_label_Name;
     InsEditText ins_label_plate_Num;
     protected String mZoneId;
     protected String mName;
     private String insuredPerson;
     private String mLicensePlate;
     /**
      * Starts as QUOTE_ALL, which is null, so the "status" extra stays null until a spinner item
      * has been selected.
      */
     private String mQuoteStatus = QUOTE_ALL;
     private String msearchDate;
     private String dateCreatedTo;
     public static final String TAG = "QuoteListSearchActivity";
     /**
      * Null rather than a word, so choosing it sends no status value at all.
      */
     public static final String QUOTE_ALL =  null;
     public static final String QUOTE_QUOTING = "Quoting";
     public static final String QUOTE_POCESSING = "Processing";
     public static final String QUOTE_FINISHED = "Finished";
     public static final String QUOTE_CANCELLED = "Cancelled";
     public static final String QUOTE_Updating = "Updating";
     public static final String QUOTE_VerifySuccess = "VerifySuccess";
     
      
     TagsView mTagsView = null;
     InsLabelDatePick mStartDatePick;
     InsLabelDatePick mEndDatePick;
     InsLabel mStartLabel;
     InsLabel mEndLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quote_search_ui);
        initData();
        ins_label_Name = (InsEditText)findViewById(
                R.id.ins_label_Name);
        ins_label_plate_Num = (InsEditText)findViewById(
                R.id.ins_label_plate_Num);
        mTagsView = (TagsView)findViewById(
                R.id.tags_view);
        ins_label_plate_Num.getEditText().setFilters
        (new InputFilter[]{new InputFilter.AllCaps()});
        
        mStartLabel = (InsLabel)findViewById(R.id.ins_begin_date);
        mEndLabel = (InsLabel)findViewById(R.id.ins_closing_date);
        mStartDatePick = new  InsLabelDatePick(this, mStartLabel);
        mStartDatePick.setOnDataChangedLisntener(new OnDataChangedLisntener() {
            @Override
            public void dataChange(InsCompoment p1, String p2) {
                String mStartTime = p1.getValue();
                String mEndTime = mEndLabel.getValue();
                // The dates are compared as strings. With zero-padded yyyy-MM-dd values, as
                // getStartEndDate produces, lexical order matches date order, because every field
                // has a fixed width.
                if(mStartTime.compareTo(mEndTime) > 0){
                    showToast("开始日期不能大于结束日期!");
                    // An inverted range is corrected by moving the newly picked start onto the end
                    // date, so the end label is left as it was.
                    mStartLabel.setValue(mEndTime);
                }
            }
            
        });
        mEndDatePick = new InsLabelDatePick(this, mEndLabel);
        mEndDatePick.setOnDataChangedLisntener(new OnDataChangedLisntener(){
            @Override
            public void dataChange(InsCompoment p1, String p2) {
                String startTime = mStartLabel.getValue();
                String endTime = p1.getValue();
                if(startTime.compareTo(endTime) > 0){
                    showToast("开始日期不能大于结束日期!");
                    // This mirrors the start-date check: the new end date is raised to the start
                    // date, and the start label is untouched.
                    mEndLabel.setValue(startTime);
                }
            }
        });
        mTagsView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String[] time = QuoteListSearchActivity.this.getStartEndDate(checkedId);
                msearchDate = time[0];
                dateCreatedTo = time[1];
                // getStartEndDate leaves a slot null (the start for an unmatched id, the end when
                // tabId is 4). A null slot keeps the label's current value instead of clearing it.
                if(!TextUtils.isEmpty(msearchDate)){
                    mStartLabel.setValue(msearchDate);
                }
                if(!TextUtils.isEmpty(dateCreatedTo)){
                    mEndLabel.setValue(dateCreatedTo);
                }
            }
            
        });
        
        // Preselects tag_2, the one-month range, as the default tag.
        mTagsView.check(R.id.tag_2);
        
        ins_spn_quoteStatus = (InsSpinner)findViewById(
                R.id.ins_spn_quoteStatus);
        String from = getIntent().getStringExtra("from");
        // Callers that pass "MyInsPolicyActivity" as "from" get no status choice, yet the result
        // still carries mQuoteStatus at its null default.
        if("MyInsPolicyActivity".equals(from)){
            ins_spn_quoteStatus.setVisibility(View.GONE);
        }
        ins_spn_quoteStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4) {
                mQuoteStatus = ins_spn_quoteStatus.getSelectedValue();
                Log.w(TAG,"@@##search quote status :" + mQuoteStatus);
            }
            @Override
            public void onNothingSelected(AdapterView<?> p1) {
            }   
        });
        Button btn_ensure = (Button)findViewById(R.id.btn_ensure);
        btn_ensure.setText("搜索");
        btn_ensure.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The widget values are read at click time, so a date picked after the last tag
                // change overrides that tag's range.
                QuoteListSearchActivity.this.insuredPerson = QuoteListSearchActivity.
                this.ins_label_Name.getValue();
                QuoteListSearchActivity.this.mLicensePlate = QuoteListSearchActivity.
                this.ins_label_plate_Num.getValue();
                QuoteListSearchActivity.this.msearchDate = QuoteListSearchActivity.this.
                mStartLabel.getValue();
                QuoteListSearchActivity.this.dateCreatedTo = QuoteListSearchActivity.this.
                mEndLabel.getValue();
                Intent intent = new Intent();
                
                // validateInput returns true in every case, so each click sends the result and
                // closes the screen.
                if(validateInput()){
                    intent.putExtra("insuredPerson", ins_label_Name.getValue());
                    intent.putExtra("mLicensePlate", ins_label_plate_Num.getValue());
                    intent.putExtra("searchDate", msearchDate);
                    intent.putExtra("status", mQuoteStatus);
                    intent.putExtra("dateCreatedTo", dateCreatedTo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
    /**
     * 加载默认车牌信息
     */
   private void loadPlateNumHead(Activity act, String cityId){
        // Fills the plate field with a prefix looked up for the city. When the configured platform
        // equals "1243100000", a fixed prefix replaces it. The cursor is then put after the prefix
        // so typing continues from there.
        if(!TextUtils.isEmpty(cityId)){
            String numHead = DicUtils.getPlateNumHead(act, cityId);
            String platform = ZZBConfig.getInstance(this).get("platform");
            if("1243100000".equals(platform)){
                numHead = "湘";
            }
            ins_label_plate_Num.getEditText().setText(numHead);
            ins_label_plate_Num.getEditText().
            setSelection(numHead.length());
        }
    }
    /**
     * Sets up the header before onCreate looks up the views.
     */
    private void initData() {
        setHeaderInfo(this);
        Intent intent = this.getIntent();
        String name = intent.getStringExtra("personName");
        String gender = intent.getStringExtra("gender");
        String certType = intent.getStringExtra("certType");
    }
    
    /**
     * Loads the zone id from the shared preferences on the first call and caches it. A missing key
     * yields "", which is non-null, so later calls reuse it without another lookup.
     */
    public String getZoneId(){
        if(null == mZoneId){
            mZoneId = getAEPSharedPreferences().getString("zone_id", "");
        }
        return mZoneId;
    }
    /**
     * Does the same lazy, cached lookup as getZoneId, for the "full_name" preference.
     */
    public String getName(){
        if(null == mName){
            mName = getAEPSharedPreferences().getString("full_name", "");
        }
        return mName;
    }
    
    private boolean validateInput(){
        @SuppressWarnings("unused")
        String mName = ins_label_Name.getValue();
        @SuppressWarnings("unused")
        String mPlatenumber = ins_label_plate_Num.getValue();
        return true;
    }
    
    /**
     * Returns {start, end} as yyyy-MM-dd strings for a quick-range tag. The end is today, and the
     * start is today minus 2 days (tag_0), 6 days (tag_1), 1 month (tag_2) or 3 months (tag_3).
     * Any other id leaves the start null, and an id of 4 also nulls the end.
     */
    public String[] getStartEndDate(int tabId){
        String[] times = new String[2];
        Date cueDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(cueDate);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String endTime = null;
        String startTime = null;
        endTime = format.format(cueDate);
        if(tabId == R.id.tag_0){
            // Calendar is lenient by default, so a day below 1 rolls back into the previous month:
            // day 1 minus 2 gives the second-to-last day of the prior month.
            cal.set(Calendar.DATE, cal.get(Calendar.DATE)-2);
            startTime =  format.format(new Date(cal.getTimeInMillis()));
        }else if(tabId == R.id.tag_1){
            cal.set(Calendar.DATE, cal.get(Calendar.DATE)-6);
            startTime = format.format(new Date(cal.getTimeInMillis()));
        }else if(tabId == R.id.tag_2){
            // set does not clamp the day of the month. From the 31st, setting a 30-day month rolls
            // forward to the 1st of the month after it.
            cal.set(Calendar.MONTH, cal.get(Calendar.MONTH)-1);
            startTime = format.format(new Date(cal.getTimeInMillis()));
        }else if(tabId == R.id.tag_3){
            cal.set(Calendar.MONTH, cal.get(Calendar.MONTH)-3);
            startTime = format.format(new Date(cal.getTimeInMillis()));
        }else if(tabId == 4){
            endTime = null;
        }
        
        times[0] = startTime;
        times[1] = endTime;
        return times;
    }
    
    /**
     * Assigned in onCreate after the tag listener is set up, and read by the spinner listener.
     */
    InsSpinner ins_spn_quoteStatus;
}
