/*
 * Collects a person's identity details for a quote or insure screen, either by typing or by
 * reading an ID card through ReadCardUtils, and hands them back to the caller as Intent extras.
 * onCreate wires the views and reads the title extra, which decides whether the name may be
 * edited. onResume then calls initData, which reads the state, the same-as flag and any saved
 * PersonInfo from the launching Intent and fills the form. Card reads report back through the
 * handler; a successful read fills the form via initCaradPersonInfo and locks it. The ensure
 * button runs validateInput and, only if that passes, packs the result and finishes.
 */
package com.draberia.aep.zhanye.quoteInput;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.shptbm.idcr.CardPersonInfo;
import cn.com.shptbm.idcr.ReadCardUtils;

import com.altalix.insforms.InsDateLineLabel;
import com.altalix.insforms.InsEditEmail;
import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsSlipeButton;
import com.altalix.insforms.InsSpinner;
import com.altalix.utils.CheckPageInputUtil;
import com.altalix.utils.ViewPermissionUtils;
import com.altalix.views.ViewSlipeButton;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.Supplier;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.ui.DragTab;

import java.io.Serializable;
import java.util.List;

public class QuoteReadPersonActivity extends BaseActivity implements DragTab.CallDragTab {

    /**
     * Intent extra keys shared with the caller: the same keys are read in initData when the screen
     * opens and written by the ensure button when it returns, so the caller sees one set of names
     * both ways.
     */
    public static final String STATE = "state";
    public static final String INPUT_Name = "inputName";
    public static final String INPUT_CertType = "inputType";
    public static final String INPUT_CertType_ID = "certTypeID";
    public static final String INPUT_ID_NO = "inputNo";
    public static final String INPUT_VALIDSTART="input_validStart";
    public static final String INPUT_VALIDEND="input_validEnd";
    public static final String INPUT_SAME_INSURED = "isChecked";
    public static final String INPUT_SAME_ID_NO = "sameIdNo";
    public static final String EXTRA_TITILE = "Title";
    public static final String PERSON_INFO = "person_info";


    /**
     * Values of the STATE extra; anything other than STATE_INSURE is handled as the quote state.
     */
    public static final int STATE_QUOTE = 0;
    public static final int STATE_INSURE = 1;

    /**
     * Set from the title in onCreate; when false the name field stays locked after prefill, and a
     * card whose name differs from a name already entered is refused.
     */
    boolean isNameEnalbe = true;
    //报价态、投保态
    private int mStatus = STATE_QUOTE;
    /**
     * True once form data came from a card read, either live or restored from a saved PersonInfo;
     * it is sent back in the result and decides in initData whether the form is locked again.
     */
    boolean mScaned = false;

    //是否是北京地区
    private boolean isBJCert=false;

    TextView mReadBtn = null;
    //是否连接读卡器
    boolean mConnected = false;
    ProgressDialog mProgressDialog = null;
    public static final String KEY_CONSTRAINT = "key_Constraint";
    public static final String KEY_CONSTRAINT_ITEMS = "key_Constraint_Items";
    /**
     * Field rules from the Intent, read only when isBJCert is false; showViewByConstraints uses
     * them to show the address field and set whether it is required.
     */
    List<Supplier.ModeItemConstraint.ConstraintItem> mConstraintItems;
    Supplier.ModeItemConstraint mModeItemConstraint;

    ViewSlipeButton mViewSlipeButton;

    InsSpinner mCertypeSpinner;
    InsEditText mNameEt;
    InsSlipeButton mSexSlipeBtn;
    InsEditText mCertNoEt;
    InsEditText mMobileEt;
    InsEditEmail mEmailEt;

    //下列是北京特有的(签发机关、有效日期、户籍所在地、民族)
    InsEditText mAuthorityEt;
    InsDateLineLabel mValidDateLabel;
    InsEditText mAddressEt;
    InsEditText mNationEt;
    TextView tv_owner_certype;
    /**
     * Created on the first non-same result and reused afterwards, so fields left out because their
     * view was hidden keep whatever value they had before.
     */
    AgentInfoBean.PersonInfo mPersonInfo;

    View liner_certype;
    View mEditLayout;
    View mReadLayout;

    ReadCardUtils mReadCardUtils;
    /**
     * Receives progress from the card reader on the main thread: 0 opens the progress dialog, 1
     * and 3 update it, and 2 carries the CardPersonInfo in msg.obj. Cases 1 to 3 use
     * mProgressDialog without a null check, so they need message 0 to have arrived first.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The dialog is cancelable, so a user can close it while reading; the dismiss
                    // listener below then stops the reader.
                    mProgressDialog = ProgressDialog.show(QuoteReadPersonActivity.this, null, "初始化...", true, true);
                    mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Log.w("QuoteRead", "@@##progress dialog dimiss!");
                            if (mReadCardUtils != null)
                                mReadCardUtils.stopRead();
                        }
                    });
                    break;
                case 1:
                    mProgressDialog.setMessage("正在读卡...");
                    break;
                case 2:
                    CardPersonInfo info = (CardPersonInfo) msg.obj;
                    initCaradPersonInfo(info);
                    mProgressDialog.setMessage("读卡成功！");
                    // mConnected is set here too, so a later status 128 does not bring the "place
                    // card" prompt back after a good read.
                    mConnected = true;
                    mProgressDialog.dismiss();
                    break;
                case 3:
                    // 128: 读卡器已连接，等待放卡
                    if (msg.arg2 == 128) {
                        // Only the first status 128 of a connection changes the message, so
                        // repeated reports while waiting for a card do not reset the text.
                        if (!mConnected) {
                            mProgressDialog.setMessage("请放卡...");
                            mConnected = true;
                        }
                    } else {
                        Log.w("ReadCardThread", "@@##Handler Error.ERR_PORT");
                        // Status 1 clears the connected flag, so the next 128 shows the prompt
                        // again; any other non-128 code leaves the flag unchanged. In both cases
                        // the library's error text for the code is shown.
                        if (msg.arg2 == 1)
                            mConnected = false;
                        showDialog(cn.com.shptbm.idcr.Error.GetErrorText(msg.arg2));
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quote_read_card_activity);
        mEditLayout = findViewById(R.id.layout_edit);
        mReadLayout = findViewById(R.id.layout_read);
        mReadBtn = (TextView) findViewById(R.id.btn_read_card);
        mNameEt = (InsEditText) findViewById(R.id.ins_label_insuredName);

        mSexSlipeBtn = (InsSlipeButton) findViewById(R.id.ins_sb_sex);
        mSexSlipeBtn.setName("性别");
        mSexSlipeBtn.setValue("男");
        mNationEt = (InsEditText) findViewById(R.id.ins_label_nation);
        mCertNoEt = (InsEditText) findViewById(R.id.ins_edit_certNo);
        //签发机关
        mAuthorityEt = (InsEditText) findViewById(R.id.ins_edit_authority);
        //有效日期
        mValidDateLabel = (InsDateLineLabel) findViewById(R.id.ins_validStart);

        //北京证件地址
        mAddressEt = (InsEditText) findViewById(R.id.ins_address);

        mMobileEt = (InsEditText) findViewById(R.id.ins_edit_phoneNo);
        //邮箱
        mEmailEt = (InsEditEmail) findViewById(R.id.ins_edit_email);
        mCertypeSpinner = (InsSpinner) findViewById(R.id.ins_edit_certType);

        // Position 0 is the ID card entry: it uses ID-number checking and, only when isBJCert is
        // true, shows the reader and the extra card fields. Position 1 and any later position hide
        // those extra fields and only switch the number check. For example, picking position 1
        // sets VALID_CERTIFI and hides the authority, date, address and nation fields but leaves
        // the sex button as it was.
        mCertypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mCertNoEt.setValidType(InsEditText.VALID_ID);
                    if (isBJCert) {
                        mReadLayout.setVisibility(View.VISIBLE);
                        mAuthorityEt.setVisibility(View.VISIBLE);
                        mValidDateLabel.setVisibility(View.VISIBLE);
                        mAddressEt.setVisibility(View.VISIBLE);

                        mNationEt.setVisibility(View.VISIBLE);
                        mSexSlipeBtn.setVisibility(View.VISIBLE);
                    } else {
                        mReadLayout.setVisibility(View.GONE);
                        mAuthorityEt.setVisibility(View.GONE);
                        mValidDateLabel.setVisibility(View.GONE);
                        mAddressEt.setVisibility(View.GONE);

                        mNationEt.setVisibility(View.GONE);
                        mSexSlipeBtn.setVisibility(View.GONE);

                        // Runs after the address field was hidden, so a constraint item
                        // "idcardAddr" can make it visible again and set whether it is required.
                        showViewByConstraints();
                    }

                } else if (position == 1) {
                    mCertNoEt.setValidType(InsEditText.VALID_CERTIFI);
                    mReadLayout.setVisibility(View.GONE);

                    mAuthorityEt.setVisibility(View.GONE);
                    mValidDateLabel.setVisibility(View.GONE);
                    mAddressEt.setVisibility(View.GONE);

                    mNationEt.setVisibility(View.GONE);
                } else {
                    mCertNoEt.setValidType(InsEditText.VALID_OTHER);
                    mReadLayout.setVisibility(View.GONE);
                    mAuthorityEt.setVisibility(View.GONE);
                    mValidDateLabel.setVisibility(View.GONE);
                    mAddressEt.setVisibility(View.GONE);
                    mNationEt.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Button btn_ensure = (Button) findViewById(R.id.btn_ensure);
        btn_ensure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is returned until validation passes; a failed check leaves the screen
                // open, with the error shown on the field at fault.
                if (validateInput()) {
                    Intent intent = new Intent();
                    //判断是否与被保险人相同
                    if (mViewSlipeButton.isON()) {
                        intent.putExtra(INPUT_SAME_INSURED, true);
                        mPersonInfo = null;
                    } else {
                        if (mPersonInfo == null) {
                            mPersonInfo = new AgentInfoBean.PersonInfo();
                        }
                        AgentInfoBean.Credential credential = new AgentInfoBean.Credential();
                        credential.setCertName(mCertypeSpinner.getSelectedName());
                        credential.setCertType(mCertypeSpinner.getSelectedValue());
                        credential.setCertNumber(mCertNoEt.getValue());
                        mPersonInfo.setCredential(credential);
                        // Optional card fields are copied only while their views are shown; a
                        // hidden field is left as it was in mPersonInfo, not cleared.
                        if(mAuthorityEt.isShown()){ //签发机关
                            mPersonInfo.setAuthority(mAuthorityEt.getValue());
                        }
                        if(mValidDateLabel.isShown()){//有效期
                            mPersonInfo.setValidStart(mValidDateLabel.getStartValue());
                            mPersonInfo.setValidEnd(mValidDateLabel.getEndValue());
                        }
                        if(mAddressEt.isShown()){
                            mPersonInfo.setAddress(mAddressEt.getValue());//北京证件地址
                        }
                        if(mNationEt.isShown()){
                            mPersonInfo.setNation(mNationEt.getValue());
                        }
                        mPersonInfo.setMobile(mMobileEt.getValue());
                        mPersonInfo.setEmail(mEmailEt.getValue());
                        mPersonInfo.setPersonName(mNameEt.getValue());
                        mPersonInfo.setScaned(mScaned);
                        // Gender is stored as "1" for the male label and "2" for anything else;
                        // initPersonInfo maps "1" back to the male label, so a save followed by a
                        // load returns the same choice.
                        mPersonInfo.setGender("男".equals(mSexSlipeBtn.getValue()) ? "1" : "2");
                        // The flat extras below repeat values already inside PERSON_INFO, so a
                        // caller that reads only the plain keys still gets the name, type and
                        // number.
                        intent.putExtra(PERSON_INFO, mPersonInfo);
                        intent.putExtra(INPUT_Name, mNameEt.getValue());
                        intent.putExtra(INPUT_CertType, mCertypeSpinner.getSelectedName());
                        intent.putExtra(INPUT_CertType_ID, mCertypeSpinner.getSelectedValue());
                        intent.putExtra(INPUT_ID_NO, mCertNoEt.getValue());
                        intent.putExtra(INPUT_SAME_INSURED, false);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
        mViewSlipeButton = (ViewSlipeButton) findViewById(R.id.viewSlipeButton);
        mViewSlipeButton.setOnSlipeStateChangedListener(new ViewSlipeButton.OnSlipeStateChangedListener() {
            @Override
            public void OnSlipeStateChanged(ViewSlipeButton view, String value) {
                // Same-as hides the whole edit layout; validateInput then returns true at once,
                // because nothing under it is checked.
                if (view.isON()) {
                    mEditLayout.setVisibility(View.GONE);
                } else {
                    mEditLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        mReadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The form is unlocked in the quote state even before the read finishes; a
                // successful read locks it again in initCaradPersonInfo.
                if (mReadCardUtils != null) {
                    mReadCardUtils.startRead();
                }
                if (mStatus == STATE_QUOTE) {
                    enableForm(true);
                }
            }
        });
        // Runs in onCreate, before the first onResume, so isNameEnalbe is already set when
        // initData applies it to the name field.
        String title = getIntent().getStringExtra(EXTRA_TITILE);
        if (title != null && title.length() > 0) {
            Log.d("QuoteOwnerInfoActivity", "@@##Title" + title);
            TextView tv_header_title = (TextView) findViewById(R.id.tv_header_title);
            RelativeLayout isSameLayout = (RelativeLayout) findViewById(R.id.relayout_is_same);
            LinearLayout editLayout = (LinearLayout) findViewById(R.id.layout_edit);
            isSameLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
            if (tv_header_title != null) {
                tv_header_title.setText(title);
                // The first matching word wins: a title holding "车主" locks the name. A title with
                // none of the three words hides the same-as switch and always shows the edit
                // layout.
                if (title.indexOf("车主") != -1) {
                    mNameEt.setHint("请输入车主姓名");
                    isNameEnalbe = false;
                } else if (title.indexOf("投保人") != -1) {
                    mNameEt.setHint("请输入投保人姓名");
                    isNameEnalbe = true;
                } else if (title.indexOf("权益索赔人") != -1) {
                    mNameEt.setHint("请输入权益索赔人姓名");
                    isNameEnalbe = true;
                } else {
                    isSameLayout.setVisibility(View.GONE);
                    mEditLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Walks the whole list with no early exit, so a repeated "idcardAddr" item leaves the required
     * flag of its last entry in force; a null list does nothing.
     */
    private void showViewByConstraints() {
        if (mConstraintItems != null) {
            for (Supplier.ModeItemConstraint.ConstraintItem item : mConstraintItems) {
                if ("idcardAddr".equals(item.input)) {  //户籍
                    mAddressEt.setVisibility(View.VISIBLE);
                    if ("1".equals(item.isRequired)) {
                        mAddressEt.setRequired(true);
                    } else {
                        mAddressEt.setRequired(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData runs on every resume, not just the first, so coming back from another screen
        // fills the form from the launching Intent again. In the same-as state this also clears
        // the certificate number.
        initData();
    }

    private void initCaradPersonInfo(CardPersonInfo info) {
        // With the name locked, a card is refused only when a name is already entered and differs;
        // an empty name field takes the card's name. After a refusal nothing is filled and mScaned
        // stays unchanged, though the handler still closes the dialog.
        if (!isNameEnalbe) {
            String textName=mNameEt.getValue();
            if(!TextUtils.isEmpty(textName)&&!textName.equals(info.getName())){
                Toast.makeText(this,"信息不符，不能使用该卡信息",Toast.LENGTH_SHORT).show();
                return ;
            }
        }
        mNameEt.setValue(info.getName());
        // Selects spinner value "1", the value for which initData relocks the form when mScaned is
        // true on a later resume.
        mCertypeSpinner.setSelectedValue("1");
        mCertNoEt.setValue(info.getIdNum());
        //签发机关
        mAuthorityEt.setValue(info.getAuthority());
        //有效日期
        mValidDateLabel.setValue(info.getValidDate2());
        mValidDateLabel.setStartValue(info.getValidStart());
        mValidDateLabel.setEndValue(info.getValidEnd());
        //北京证件地址
        mAddressEt.setValue(info.getAddress());
        mSexSlipeBtn.setValue(info.getSex());

        mNationEt.setValue(info.getNation());

        mScaned = true;
        mReadBtn.setText("修改");
        // Locks the identity fields so the card data is not edited; the read button, now labelled
        // for changing, unlocks them through its click handler in the quote state.
        enableForm(false);

    }

    /**
     * Covers the identity fields only; mobile and email stay editable whatever the lock state.
     */
    private void enableForm(boolean enable) {
        mNameEt.setEnabled(enable);
        mCertypeSpinner.setEnabled(enable);
        mCertNoEt.setEnabled(enable);
        mAuthorityEt.setEnabled(enable);
        mValidDateLabel.setEnabled(enable);
        mAddressEt.setEnabled(enable);
        mSexSlipeBtn.setEnabled(enable);
        mNationEt.setEnabled(enable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 111 with RESULT_OK reaches the reader, telling it to select a device;
        // other results go straight to the superclass.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                if (mReadCardUtils != null)
                    mReadCardUtils.selectDevice();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * DragTab callback that mirrors the slip button listener: DRAG_TAB_SAME hides the edit layout
     * and any other tab shows it.
     */
    @Override
    public void getData(View view, int curTab) {
        Log.d("GetData", curTab + "");
        if (curTab == DRAG_TAB_SAME) {
            mEditLayout.setVisibility(View.GONE);
        } else {
            mEditLayout.setVisibility(View.VISIBLE);
        }
    }

    public static final int DRAG_TAB_UN = 1;
    public static final int DRAG_TAB_SAME = 2;

    private void initData() {
        Intent intent = getIntent();
        // The permission check is redone on each resume; the reader is built only once and reused
        // afterwards, while the constraint items are read only when the check fails.
        isBJCert= ViewPermissionUtils.checkPermission("WZSFZXX");
        if (isBJCert) {
            mReadLayout.setVisibility(View.VISIBLE);
            if (mReadCardUtils == null)
                mReadCardUtils = new ReadCardUtils(this, handler);
        } else {
            mReadLayout.setVisibility(View.GONE);
            mConstraintItems=intent.getParcelableArrayListExtra(KEY_CONSTRAINT_ITEMS);
        }
        // getIntent on a started Activity is not normally null, and the reader and constraint
        // setup above already use the intent.
        if (intent != null) {
            mStatus = intent.getIntExtra(STATE, STATE_QUOTE);
            if (mStatus == STATE_INSURE) {
                //投保态显示邮箱和手机号
                mEmailEt.setVisibility(View.VISIBLE);
                mMobileEt.setVisibility(View.VISIBLE);

            } else {
                //报价态隐藏邮箱和手机号
                mEmailEt.setVisibility(View.GONE);
                mMobileEt.setVisibility(View.GONE);

            }
            // A missing flag counts as same-as, so a caller that sends nothing opens the screen in
            // the same state.
            boolean isSame = intent.getBooleanExtra(INPUT_SAME_INSURED, true);

            if (isSame) {
                mViewSlipeButton.setCurrentDrayTab(DRAG_TAB_SAME);
                mCertNoEt.setValue("");
                mNameEt.setValue(intent.getStringExtra(INPUT_Name));
                mNameEt.setEnabled(isNameEnalbe);
                // The type ID is preferred, with the type name as a fallback; both are passed to
                // setSelectedValue, so the name fallback only selects an item if the spinner
                // accepts it as a value.
                String cerType = intent.getStringExtra(INPUT_CertType_ID);
                if (cerType != null && cerType.length() > 0) {
                    mCertypeSpinner.setSelectedValue(cerType);
                } else {
                    cerType = intent.getStringExtra(INPUT_CertType);
                    mCertypeSpinner.setSelectedValue(cerType);
                }
            } else {
                mViewSlipeButton.setCurrentDrayTab(DRAG_TAB_UN);
                // A saved PersonInfo takes priority over the flat extras; those are used only when
                // the extra is missing or of another type.
                Serializable object = intent.getSerializableExtra(PERSON_INFO);
                if(object!=null&&object instanceof AgentInfoBean.PersonInfo){
                    initPersonInfo((AgentInfoBean.PersonInfo) object);
                }else{
                    mNameEt.setValue(intent.getStringExtra(INPUT_Name));
                    mCertNoEt.setValue(intent.getStringExtra(INPUT_ID_NO));
                    mCertypeSpinner.setSelectedValue(intent.getStringExtra(INPUT_CertType_ID));
                }

                String type = mCertypeSpinner.getSelectedValue();

                // Lock state is re-applied only for spinner value "1": a scanned record is locked,
                // a typed one unlocked. Other types keep the state left by earlier calls.
                if ("1".equals(type)) {
                    if (mScaned) {
                        mReadBtn.setText("修改");
                        enableForm(false);
                    } else {
                        enableForm(true);
                    }
                }

            }
        }
    }
    /**
     * Does nothing on null. Gender "1" selects the male label and any other value, even null,
     * selects female.
     */
    public void initPersonInfo(AgentInfoBean.PersonInfo personInfo){
        if(personInfo!=null){
            mScaned=personInfo.getScaned();
            AgentInfoBean.Credential credential=personInfo.getCredential();
            mNameEt.setValue(personInfo.getPersonName());
            if (credential != null) {
                mCertypeSpinner.setSelectedValue(credential.getCertType());
                mCertNoEt.setValue(credential.getCertNumber());
            }


            mAuthorityEt.setValue(personInfo.getAuthority());
            mValidDateLabel.setStartValue(personInfo.getValidStart());
            mValidDateLabel.setEndValue(personInfo.getValidEnd());
            mAddressEt.setValue(personInfo.getAddress());
            mNationEt.setValue(personInfo.getNation());
            if("1".equals(personInfo.getGender())){
                mSexSlipeBtn.setValue("男");
            }else{
                mSexSlipeBtn.setValue("女");
            }

            //手机号
            String tel=personInfo.getTelephone();
            if(TextUtils.isEmpty(tel)||"{}".equals(tel)){
                tel=personInfo.getMobile();
                if(!TextUtils.isEmpty(tel)&&!"{}".equals(tel)){
                    mMobileEt.setValue(tel);
                }
            }else{
                mMobileEt.setValue(tel);
            }
            //邮箱
            String email=personInfo.getEmail();
            // An empty email leaves the field's current text in place rather than clearing it.
            if(!TextUtils.isEmpty(email)){
                mEmailEt.setValue(email);
            }
        }
    }
    /**
     * Checks run in a fixed order (name, name format, type, number present, then per-type rules)
     * and stop at the first failure, so only one error shows at a time. Types are matched by
     * display name, and a type with no rule of its own passes once the number is non-empty.
     */
    protected boolean validateInput() {
        if (mViewSlipeButton.isON()) {
            return true;
        }
        String insuredName = mNameEt.getValue();
        String certType = mCertypeSpinner.getSelectedName();

        String insuredNo = mCertNoEt.getValue();
        // The equals test runs first and returns false for null, so a null name still falls
        // through to the null test and is rejected.
        if ("".equals(insuredName) || insuredName == null) {
            mNameEt.setError("请输入姓名");
            mNameEt.requestFocus();
            return false;
        } else if (!CheckPageInputUtil.isPersonName(insuredName)) {
            mNameEt.setError("输入信息格式不正确");
            mNameEt.requestFocus();
            return false;
        } else if (certType == null || "".equals(certType)) {
            showDialog("请选择证件类型");
            return false;
        } else if ("".equals(insuredNo)) {
            mCertNoEt.setError("请输入证件号码");
            mCertNoEt.requestFocus();
            return false;
        } else if (certType.equals("身份证")) {

            // Each card field is required only while its view is shown, so hidden fields never
            // block saving.
            String  nation = mNationEt.getValue();
            if(mNationEt.isShown()&&TextUtils.isEmpty(nation)){
                mNationEt.setError("请输入民族");
                mNationEt.requestFocus();
                return false;
            }
            String authority=mAuthorityEt.getValue();
            if(mAuthorityEt.isShown()&&TextUtils.isEmpty(authority)){
                mAuthorityEt.setError("请输入签发机关");
                mAuthorityEt.requestFocus();
                return false;
            }
            String validStart=mValidDateLabel.getStartValue();
            String validEnd=mValidDateLabel.getEndValue();
            if(mValidDateLabel.isShown()&&(TextUtils.isEmpty(validStart)||TextUtils.isEmpty(validEnd))){
                Toast.makeText(QuoteReadPersonActivity.this,"请选择有效日期",Toast.LENGTH_SHORT).show();
                return false;
            }
            String address=mAddressEt.getValue();
            if(mAddressEt.isShown()&&TextUtils.isEmpty(address)){
                mAddressEt.setError("请输入身份证地址");
                mAddressEt.requestFocus();
                return false;
            }
            // The number's format is checked after the card fields, so a missing card field is
            // reported before a bad number.
            if (!CheckPageInputUtil.isIdentir(insuredNo)) {//判断证件号码格式
                mCertNoEt.setError("身份证号码不正确");
                mCertNoEt.requestFocus();
                return false;
            }
        } else if (certType.equals("组织代码证")) {//判断证件号码格式
            if (!CheckPageInputUtil.isOrganizationID(insuredNo)) {
                mCertNoEt.setError("组织代码证号码不正确");
                mCertNoEt.requestFocus();
                return false;
            }
        }else if("社会信用代码".equals(certType)){
            if (!CheckPageInputUtil.isSocialCode(insuredNo)) {
                mCertNoEt.setError("社会信用代码不正确");
                mCertNoEt.requestFocus();
                return false;
            }
        }

        return true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReadCardUtils != null) {
            mReadCardUtils.stopRead();
        }
    }

}
