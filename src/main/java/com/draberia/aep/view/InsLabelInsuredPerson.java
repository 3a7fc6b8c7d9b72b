/*
 * Shows an insured person on a form label and lets the user enter one through other screens. The
 * label's listener builds a launch intent for QuoteReadPersonActivity carrying the current
 * PersonInfo. On a RESULT_OK reply it stores the returned PersonInfo in mPersonInfo and redraws
 * the label text. setPersonInfo takes data from outside but first passes it through
 * fixedPersonData, which drops one placeholder credential. The nested input activity is a separate
 * form: initData fills fields from a JSON PersonInfo extra, validateInput checks them in a fixed
 * order, and onClickEnsure returns a new PersonInfo as JSON with RESULT_OK.
 */
package com.draberia.aep.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.altalix.insforms.InsEditEmail;
import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.altalix.insforms.InsSlipeButton;
import com.altalix.insforms.InsSpinner;
import com.altalix.utils.CheckPageInputUtil;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteInput.QuoteReadPersonActivity;

public class InsLabelInsuredPerson extends InsLabel {
    private Context mContext;
    /**
     * Person shown on this label. It is null until a reply arrives or setPersonInfo is called, and
     * getIntent reads it to prefill the next screen.
     */
    private AgentInfoBean.PersonInfo mPersonInfo;

    public InsLabelInsuredPerson(Context context) {
        super(context);

        mContext = context;

        init();
    }

    public InsLabelInsuredPerson(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        init();
    }

    /**
     * Both constructors call this after storing mContext, so the listener's intent always has a
     * context to launch from.
     */
    private void init() {
        setName("被保险人");
        setHint("请录入被保险人信息");

        setInsClickListener(new InsLabelListerner() {

            @Override
            public void onClick(View view) {
            }

            // Built anew on each call so the extras match mPersonInfo at that moment. "state" is
            // always 1 and "isChecked" always false, and person_info is left out while nothing has
            // been entered.
            @Override
            public Intent getIntent() {
                Intent intent = new Intent(mContext, QuoteReadPersonActivity.class);

                intent.putExtra("isChecked", false);
                intent.putExtra("Title", "被保险人信息");

                intent.putExtra("state", 1);

                if (mPersonInfo != null) {
                    intent.putExtra("person_info", mPersonInfo);
                }
                return intent;
            }

            // Replies other than RESULT_OK, such as a back press giving RESULT_CANCELED, leave
            // mPersonInfo and the shown text unchanged.
            @Override
            public void onClick(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    mPersonInfo = (AgentInfoBean.PersonInfo) data.getSerializableExtra("person_info");
                    setDisplayText();
                }
            }
        });
    }

    public AgentInfoBean.PersonInfo getPersonInfo() {
        return mPersonInfo;
    }

    /**
     * Builds two lines of HTML: the name, a line break, then the certificate name, two spaces and
     * the number. For name "Wang", cert name "X" and number "123" the markup is "Wang<br/>X  123",
     * and with no credential only the name line remains. Without a name nothing is redrawn, so the
     * label keeps its earlier value or hint.
     */
    private void setDisplayText() {
        if (mPersonInfo == null) {
            return;
        }
        if (mPersonInfo.getPersonName() == null) {
            return;
        }

        String text = mPersonInfo.getPersonName() + "<br/>";
        if (mPersonInfo.getCredential() != null) {
            AgentInfoBean.Credential credential = mPersonInfo.getCredential();
            text += credential.getCertName() + "  " + credential.getCertNumber();
        }
        setValue(Html.fromHtml(text));
    }

    /**
     * When the cleaned data is null or has no name, mPersonInfo still takes it but the label text
     * is not updated.
     */
    public void setPersonInfo(AgentInfoBean.PersonInfo personInfo) {
        mPersonInfo = fixedPersonData(personInfo);
        if (mPersonInfo != null && mPersonInfo.getPersonName() != null) {
            setDisplayText();
        }
    }

    /**
     * Changes the object passed in and returns that same reference, so the caller's object changes
     * too. Only cert type "99" together with cert number "000000" clears the credential; type "99"
     * with any other number, or that number with another type, keeps it. Null input returns null.
     */
    public static AgentInfoBean.PersonInfo fixedPersonData(AgentInfoBean.PersonInfo personInfo) {
        if (personInfo != null) {
            AgentInfoBean.Credential credential = personInfo.getCredential();
            if (credential != null) {
                if (credential.getCertType() != null && credential.getCertType().equals("99")) {
                    if (credential.getCertNumber() != null && credential.getCertNumber().equals("000000")) {
                        personInfo.setCredential(null);
                    }
                }
            }
        }
        return personInfo;
    }

    /**
     * Form for typing in an insured person, which returns the result as a JSON string under
     * EXTRA_PERSON_INFO. Subclasses change its layout and flow by overriding the init steps and
     * onClickEnsure.
     */
    public static class InsuredPersionInputActivity extends BaseActivity {
        InsEditText ins_label_insuredName;
        InsSlipeButton ins_sb_sex;
        InsSpinner ins_edit_insured_certType;
        InsEditText ins_edit_insured_certNumber;
        InsEditText ins_edit_insured_phoneNo;
        InsEditEmail ins_edit_insured_Email;
        Button btn_ensure;
        public static final String EXTRA_PERSON_INFO = "personInfo";

        /**
         * Gender codes stored in PersonInfo; MEN_STR and FAMEL_STR are the matching labels shown
         * on the sex switch.
         */
        public static final String MEN = "1";
        public static final String FAMEL = "2";
        public static final String MEN_STR = "男";
        public static final String FAMEL_STR = "女";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_insured_person);
            init();
        }

        /**
         * initView must run before initData, because initData writes into the widgets that
         * initView looks up.
         */
        protected void init() {
            initView();
            initData();
        }

        protected void initView() {
            ins_label_insuredName = (InsEditText) findViewById(R.id.ins_label_insuredName);
            ins_sb_sex = (InsSlipeButton) findViewById(R.id.ins_sb_sex);
            ins_sb_sex.setName("性别");
            // Default switch value, which initData leaves in place when the incoming gender is
            // null.
            ins_sb_sex.setValue(MEN_STR);
            ins_edit_insured_certType = (InsSpinner) findViewById(R.id.ins_edit_insured_certType);
            ins_edit_insured_certNumber = (InsEditText) findViewById(R.id.ins_edit_insured_certNumber);
            ins_edit_insured_phoneNo = (InsEditText) findViewById(R.id.ins_edit_insured_phoneNo);
            ins_edit_insured_Email = (InsEditEmail) findViewById(R.id.ins_edit_insured_Email);

            btn_ensure = (Button) findViewById(R.id.btn_ensure);
            btn_ensure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickEnsure();
                }
            });

            // Chooses the certificate-number validation rule by spinner position: 0 gives
            // VALID_ID, 1 gives VALID_CERTIFI, and any later position gives VALID_OTHER. The rule
            // follows position, not value, so reordering the spinner entries changes which check
            // applies.
            ins_edit_insured_certType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (position == 0) {
                        ins_edit_insured_certNumber.setValidType(InsEditText.VALID_ID);
                    } else if (position == 1) {
                        ins_edit_insured_certNumber.setValidType(InsEditText.VALID_CERTIFI);
                    } else {
                        ins_edit_insured_certNumber.setValidType(InsEditText.VALID_OTHER);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        /**
         * Checks run in order and stop at the first failure, which gets an error message and
         * focus: name, then certificate number, then either the ID-card check or phone and email.
         * When the selected type name is the ID-card string, only the number is checked, so an
         * empty phone and email still pass. For any other type, phone presence, phone format,
         * email presence and email format are checked in turn.
         */
        protected boolean validateInput() {
            boolean bValidate = true;
            String _insuredName = ins_label_insuredName.getValue();
            String _insured_certNumber = ins_edit_insured_certNumber.getValue();
            String _insured_phoneNo = ins_edit_insured_phoneNo.getValue();
            String _insured_Email = ins_edit_insured_Email.getValue();
            String certType = ins_edit_insured_certType.getSelectedName();
            if (_insuredName == null || "".equals(_insuredName)) {
                ins_label_insuredName.setError("请输入姓名");
                ins_label_insuredName.requestFocus();
                bValidate = false;
            } else if (_insured_certNumber == null || "".equals(_insured_certNumber)) {
                ins_edit_insured_certNumber.setError("请输入证件号码");
                ins_edit_insured_certNumber.requestFocus();
                bValidate = false;
            } else {
                //身份证需要特殊处理
                if (certType.equals("身份证")) {
                    if (!CheckPageInputUtil.isIdentir(_insured_certNumber)) {
                        ins_edit_insured_certNumber.setError("身份证号码不正确");
                        ins_edit_insured_certNumber.requestFocus();
                        bValidate = false;
                    }
                } else {
                    if (_insured_phoneNo == null || "".equals(_insured_phoneNo)) {
                        ins_edit_insured_phoneNo.setError("请输入手机号码");
                        ins_edit_insured_phoneNo.requestFocus();
                        bValidate = false;

                    } else {
                        if (!CheckPageInputUtil.isCellphone(_insured_phoneNo)) {
                            ins_edit_insured_phoneNo.setError("手机号码格式有误");
                            ins_edit_insured_phoneNo.requestFocus();
                            bValidate = false;
                        } else {
                            if (_insured_Email == null || "".equals(_insured_Email)) {
                                ins_edit_insured_Email.setError("请输入email");
                                ins_edit_insured_Email.requestFocus();
                                bValidate = false;
                            } else {
                                if (!CheckPageInputUtil.isEmail(ins_edit_insured_Email.getValue())) {
                                    ins_edit_insured_Email.setError("邮件格式不正确");
                                    ins_edit_insured_Email.requestFocus();
                                    bValidate = false;
                                }
                            }
                        }
                    }

                }


            }
            return bValidate;
        }

        /**
         * If validation fails the user stays on the form with the error shown.
         */
        protected void onClickEnsure() {
            if (validateInput()) {
                Intent intent = new Intent();

                AgentInfoBean.PersonInfo personInfo = new AgentInfoBean.PersonInfo();
                personInfo.setPersonName(ins_label_insuredName.getValue());
                personInfo.setEmail(ins_edit_insured_Email.getValue());
                personInfo.setTelephone(ins_edit_insured_phoneNo.getValue());
                personInfo.setMobile(ins_edit_insured_phoneNo.getValue());

                String sex = ins_sb_sex.getValue();
                // Any switch value other than FAMEL_STR, null included, is saved as the MEN code.
                if (sex != null && sex.equals(FAMEL_STR)) {
                    personInfo.setGender(FAMEL);
                } else {
                    personInfo.setGender(MEN);
                }

                AgentInfoBean.Credential credential = new AgentInfoBean.Credential();
                personInfo.setCredential(credential);
                credential.setCertNumber(ins_edit_insured_certNumber.getValue());
                // The spinner's selected value becomes the cert type and its shown name becomes
                // the cert name, which is what setDisplayText later prints.
                credential.setCertType(ins_edit_insured_certType.getSelectedValue());
                credential.setCertName(ins_edit_insured_certType.getSelectedName());

                String jsonString = JSONObject.toJSONString(personInfo);
                intent.putExtra(EXTRA_PERSON_INFO, jsonString);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        protected void initData() {
            AgentInfoBean.PersonInfo personInfo = null;
            String jsonPersonInfo = getIntent().getStringExtra(EXTRA_PERSON_INFO);

            if (jsonPersonInfo != null) {
                personInfo = JSONObject.parseObject(jsonPersonInfo, AgentInfoBean.PersonInfo.class);
            }

            if (personInfo != null) {
                ins_label_insuredName.setValue(personInfo.getPersonName());

                if (personInfo.getGender() != null) {
                    // An unknown non-null code falls back to MEN_STR, the same as the default.
                    if (MEN.equals(personInfo.getGender())) {
                        ins_sb_sex.setValue(MEN_STR);
                    } else if (FAMEL.equals(personInfo.getGender())) {
                        ins_sb_sex.setValue(FAMEL_STR);
                    } else {
                        ins_sb_sex.setValue(MEN_STR);
                    }
                }

                AgentInfoBean.Credential credential = personInfo.getCredential();
                // Each credential part is filled only when present, so a missing type or number
                // leaves that widget at its default.
                if (credential != null) {
                    if (credential.getCertType() != null) {
                        ins_edit_insured_certType.setSelectedValue(credential.getCertType());
                    }
                    if (credential.getCertNumber() != null) {
                        ins_edit_insured_certNumber.setValue(credential.getCertNumber());
                    }
                }

                {
                    String telehone = null;
                    // Telephone wins over mobile when both exist, and the literal "{}" is shown as
                    // empty text. When both are null the phone field is not touched.
                    if (personInfo.getTelephone() != null || personInfo.getMobile() != null) {
                        telehone = personInfo.getTelephone();
                        if (telehone == null) {
                            telehone = personInfo.getMobile();
                        }
                        if (telehone != null && telehone.equals("{}")) {
                            telehone = "";
                        }
                        ins_edit_insured_phoneNo.setValue(telehone);
                    }
                }

                if (personInfo.getEmail() != null) {
                    ins_edit_insured_Email.setValue(personInfo.getEmail());
                }
            }
        }
    }
}
