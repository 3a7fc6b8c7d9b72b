/*
 * Builds one selectable payment-method row: the inflated layout holds a radio button, a header, a
 * collapsible remark area, several badges, two card-type tabs and a bank grid. initData copies a
 * PaymentItem into those views and picks which bank list the grid starts on. After that, the tab
 * clicks swap the list inside one shared BankAdapter. Tapping the header expands or collapses the
 * remark area and toggles the radio button. It then reports the new state first to the inherited
 * checked-change listener and then to the PaymentItemListner.
 */
package com.draberia.aep.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberia.aep.bean.PaymentItem;
import com.draberia.aep.zhanye.R;

import java.util.List;

/**
 * Extends RadioLayout so the row can raise mOnRadioButtonCheckedChangedListener, and handles
 * clicks on both tabs and on tv_all itself through onClick.
 */
public class PaymentItemButton extends RadioLayout implements OnClickListener {

    TextView mIntroduceTv,mYouHui,mShouxuFeiTv,mYouhuiTips,mPayDirectTv;
    ImageView mSelectIv;
    RadioButton mRadioButton;
    NOScrollGridView mBankGridView;
    Context mContext;
    TextView mXingYongBtn,mZhuxuBtn,mMoreBtn;
    /**
     * One adapter is shared by both tabs; the tabs change its list through setList rather than
     * creating a new adapter.
     */
    BankAdapter mAdapter;
    RelativeLayout mHeader,mLayoutBankBtn;
    LinearLayout mLayoutIntroduce,mLayoutYouhui;
    /**
     * Bank lists for the two card types, cleared and refilled by every initData call; either stays
     * null when the item has no matching entry.
     */
    List<PaymentItem.BankInfoList.BankItem> mCreditBanks,mDepositBanks;
    PaymentItem mPaymentItem;
    /**
     * onClick calls onClickAll on this listener directly, so it has to be set before tv_all is
     * tapped.
     */
    PaymentItemListner mListner;


    public PaymentItem getPaymentItem() {
        return mPaymentItem;
    }


    public void setPaymentItem(PaymentItem mPaymentItem) {
        this.mPaymentItem = mPaymentItem;
    }


    public PaymentItemListner getListner() {
        return mListner;
    }


    public void setListner(PaymentItemListner mListner) {
        this.mListner = mListner;
    }


    public PaymentItemButton(Context context) {
        super(context);
        init(context);
    }
    

    public PaymentItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * Inflates payment_item_button into this view and then wires the listeners; every findViewById
     * below depends on that inflate having attached the children first.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.payment_item_button, this);
        mRadioButton = (RadioButton) findViewById(R.id.my_radioButton);
        // Clears all compound drawables so the radio button shows no built-in check mark;
        // setChecked shows selection through mSelectIv instead.
        mRadioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mIntroduceTv = (TextView) findViewById(R.id.tv_introduce);
        mHeader = (RelativeLayout) findViewById(R.id.layout_header);
        mLayoutIntroduce = (LinearLayout) findViewById(R.id.layout_introduce);
        mYouHui = (TextView) findViewById(R.id.tv_youhui);
        mYouhuiTips = (TextView) findViewById(R.id.tv_youhui_tips);
        mLayoutBankBtn = (RelativeLayout) findViewById(R.id.layout_btn);
        mLayoutYouhui = (LinearLayout) findViewById(R.id.layout_youhui);
        mShouxuFeiTv = (TextView) findViewById(R.id.tv_shouxu);
        mPayDirectTv = (TextView) findViewById(R.id.tv_paydirect);
        mSelectIv = (ImageView) findViewById(R.id.imageView_right);
        mBankGridView = (NOScrollGridView) findViewById(R.id.gridView_banks);
        mXingYongBtn = (TextView) findViewById(R.id.btn_xingyong);
        mXingYongBtn.setOnClickListener(this);
        mZhuxuBtn = (TextView) findViewById(R.id.btn_zhuxu);
        mZhuxuBtn.setOnClickListener(this);
        mMoreBtn = (TextView) findViewById(R.id.tv_all);
        mMoreBtn.setOnClickListener(this);
        mHeader.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // isShown also requires every ancestor to be visible, so a hidden parent sends
                // this to the expand branch. Expanding hides mYouHui; collapsing brings it back
                // only when getIsDisCount() is true, which needs mPaymentItem to have been set by
                // initData or setPaymentItem.
                if(!mLayoutIntroduce.isShown()){
                    mLayoutIntroduce.setVisibility(VISIBLE);
                    mYouHui.setVisibility(View.GONE);
                }
                else{
                    mLayoutIntroduce.setVisibility(GONE);
                    if(mPaymentItem.getIsDisCount()){
                        mYouHui.setVisibility(View.VISIBLE);
                    }
                }
                // The toggle happens before either callback, so both receive the state after the
                // tap: a row that was unchecked reports true.
                mRadioButton.toggle();
                if (mOnRadioButtonCheckedChangedListener != null) {
                    mOnRadioButtonCheckedChangedListener.onCheckedChanged(PaymentItemButton.this, mRadioButton.isChecked());
                }
                if(mListner != null){
                    mListner.onItemClick(PaymentItemButton.this,isChecked());
                }
                
            }
        });

    }
    
    /**
     * Does nothing for a null item, keeping whatever the previous call showed. Each branch below
     * sets visibility both ways, so calling it again on a reused row with another item leaves none
     * of the old views showing.
     */
    public void initData(PaymentItem item,boolean isSelected){
        if(item == null){
            return;
        }
        mPaymentItem = item;
        if(!TextUtils.isEmpty(mPaymentItem.getRemark())){
            mIntroduceTv.setVisibility(VISIBLE);
            // The remark is trimmed and rendered as HTML, so tags in it become styled text rather
            // than literal characters.
            mIntroduceTv.setText(Html.fromHtml(mPaymentItem.getRemark().trim()));
        }else{
            mIntroduceTv.setVisibility(GONE);
        }
        if(mPaymentItem.getIsDisCount()){
            mYouHui.setVisibility(View.VISIBLE);
            mYouHui.setText("惠");
            mLayoutYouhui.setVisibility(VISIBLE);
            mYouhuiTips.setText(mPaymentItem.getConcessionsDesc());
        }
        else{
            mYouHui.setVisibility(View.GONE);
            mLayoutYouhui.setVisibility(GONE);
        }
        boolean isPayCost = mPaymentItem.getIsPayCost();
        if(!isPayCost)
            mShouxuFeiTv.setVisibility(View.GONE);
        else
            mShouxuFeiTv.setVisibility(View.VISIBLE);
        
        if(mPaymentItem.getIsCustPayAble()){
            mPayDirectTv.setVisibility(View.VISIBLE);
        }
        else{
            mPayDirectTv.setVisibility(View.GONE);
        }
        
        List<PaymentItem.BankInfoList>  bankInfoLists = item.getBankInfoList();
        boolean has_credit = false;
        boolean has_deport = false;
        // Resets both lists and hides both tabs before the scan, so a card type missing from this
        // item cannot keep the list or tab of the previous one.
        mCreditBanks = null;
        mDepositBanks = null;
        mXingYongBtn.setVisibility(GONE);
        mZhuxuBtn.setVisibility(GONE);
        for(int i = 0;i<bankInfoLists.size();i++){
            PaymentItem.BankInfoList bankInfoList = bankInfoLists.get(i);
            // Only the card types creditCard and depositCard are recognised, and entries of any
            // other type are skipped. A matching entry with a null or empty bank list keeps its
            // tab hidden.
            if("creditCard".equals(bankInfoList.getCardType())){
                mCreditBanks = bankInfoList.getBankList();
                if(mCreditBanks != null && mCreditBanks.size() > 0){
                    has_credit = true;
                    mXingYongBtn.setVisibility(VISIBLE);
                }
                else{
                    mXingYongBtn.setVisibility(GONE);
                }
            }
            else if("depositCard".equals(bankInfoList.getCardType())){
                mDepositBanks = bankInfoList.getBankList();
                if(mDepositBanks != null && mDepositBanks.size() > 0){
                    has_deport = true;
                    mZhuxuBtn.setVisibility(VISIBLE);
                }
                else{
                    mZhuxuBtn.setVisibility(GONE);
                }
            }
        }
        // Every initData leaves the remark area collapsed, whatever state the header left it in.
        mLayoutIntroduce.setVisibility(GONE);
        if(has_deport || has_credit){
            mLayoutBankBtn.setVisibility(VISIBLE);
            mBankGridView.setVisibility(VISIBLE);
        }
        else{
            mLayoutBankBtn.setVisibility(GONE);
            mBankGridView.setVisibility(GONE);
        }
        // Credit cards win when both types exist. performClick runs onClick synchronously, which
        // hands the same list to the adapter again and colours the tabs. Example: with both lists
        // non-empty, the adapter is built on mCreditBanks, btn_xingyong gets the first colour and
        // btn_zhuxu the second.
        if(has_credit){
            mAdapter = new BankAdapter(mContext, mCreditBanks);
            mXingYongBtn.performClick();
        }
        else if(has_deport){
            mAdapter = new BankAdapter(mContext, mDepositBanks);
            mZhuxuBtn.performClick();
        }
        mBankGridView.setAdapter(mAdapter);
    }
    
    /**
     * Collapses only the remark area; selection and badges are left unchanged.
     */
    public void close(){
        if(mLayoutIntroduce.isShown()){
            mLayoutIntroduce.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab gives itself the first colour and the other tab the second, so exactly one tab
        // stands out. The list swap is skipped while there is no adapter or no list for that type.
        switch(v.getId()){
            case R.id.btn_xingyong:
                if(mAdapter!=null && mCreditBanks!=null){
                    mAdapter.setList(mCreditBanks);
                }
                mXingYongBtn.setBackgroundColor(Color.parseColor("#0265BB"));
                mZhuxuBtn.setBackgroundColor(Color.parseColor("#757575"));
                break;
            case R.id.btn_zhuxu:
                if(mAdapter!=null && mDepositBanks!=null){
                    mAdapter.setList(mDepositBanks);
                }
                mZhuxuBtn.setBackgroundColor(Color.parseColor("#0265BB"));
                mXingYongBtn.setBackgroundColor(Color.parseColor("#757575"));
                break;
            case R.id.tv_all:
                // Hands the listener the current PaymentItem as a whole rather than a single bank.
                mListner.onClickAll(mPaymentItem);
                break;
        }
    }
    
    public void setTextColor(int color) {
        mRadioButton.setTextColor(color);
    }
    
    public void setTextSize(int size) {
        mRadioButton.setTextSize(size);
    }
    
    public void setText(String text) { 
        mRadioButton.setText(text);
    }
    
    public String getText() {
        return mRadioButton.getText().toString();
    }
    
    /**
     * Reads the radio button directly, so it reflects toggle and setChecked as well as header
     * taps.
     */
    public boolean isChecked() {
        return mRadioButton.isChecked();
    }
    
    /**
     * Changes state without calling either listener. Unchecking also collapses the remark area, so
     * a row that loses selection does not stay expanded.
     */
    public void setChecked(boolean checked) {
        mRadioButton.setChecked(checked);
        if(checked){
            mSelectIv.setVisibility(View.VISIBLE);
        }
        else{
            mSelectIv.setVisibility(View.GONE);
            if(mLayoutIntroduce.isShown()){
                mLayoutIntroduce.setVisibility(GONE);
            }
        }
    }
    
    /**
     * Flips only the radio button; unlike setChecked it leaves mSelectIv and the remark area
     * untouched, and no listener is called.
     */
    public void toggle() {
        mRadioButton.toggle();
    }
    
    /**
     * Callbacks raised by the row: onItemClick after a header tap with the new checked state, and
     * onClickAll when tv_all is tapped.
     */
    public interface PaymentItemListner{
        public void onItemClick(PaymentItemButton item,boolean isSelected);
        public void onClickAll(PaymentItem paymentItem);
    }

}
