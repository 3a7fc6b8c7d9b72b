/*
 * Shows a second person on a form label whose default state is the same as the insured person. A
 * null mPersonInfo stands for that default: the label shows the fixed same-as-insured text and the
 * launch intent sets isChecked to true. A reply with isChecked true resets the label to that
 * default; otherwise the returned PersonInfo is stored and shown. The nested activity reuses the
 * insured-person form and adds a same/not-same switch that hides the input fields and lets the
 * ensure button return no person at all.
 */
package com.draberia.aep.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.altalix.insforms.InsLabel;
import com.altalix.views.ViewSlipeButton;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteInput.QuoteReadPersonActivity;

public class InsLabelOtherPerson extends InsLabel {
    private Context mContext;
    private AgentInfoBean.PersonInfo mPersonInfo;
    /**
     * Role name used in the screen title and passed on as the "title" extra; it must be set before
     * the label is tapped.
     */
    private String mPersonTitile;

    public void setPersonTitle(String title) {
        mPersonTitile = title;
    }

    public InsLabelOtherPerson(Context context) {
        super(context);

        mContext = context;

        init();
    }

    public InsLabelOtherPerson(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        init();
    }

    public AgentInfoBean.PersonInfo getPersonInfo() {
        return mPersonInfo;
    }

    private void init() {
        // Starts in the same-as-insured state, which matches mPersonInfo being null.
        setValue("与被保险人一致");

        setInsClickListener(new InsLabelListerner() {

            @Override
            public void onClick(View view) {
            }

            @Override
            public Intent getIntent() {
                Intent intent = new Intent(mContext, QuoteReadPersonActivity.class);
                intent.putExtra("Title", mPersonTitile + "信息");
                intent.putExtra("state", 1);

                // isChecked tells the next screen whether this person is the insured one: false
                // plus the stored person when one exists, true with no person otherwise.
                if (mPersonInfo != null) {
                    intent.putExtra("person_info", mPersonInfo);
                    intent.putExtra("isChecked", false);
                } else {
                    intent.putExtra("isChecked", true);
                }
                intent.putExtra("title", mPersonTitile);
                return intent;
            }

            @Override
            public void onClick(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    // A reply without isChecked counts as true, so it clears any stored person.
                    boolean isSame = data.getBooleanExtra("isChecked", true);
                    if (isSame) {
                        setValue("与被保险人一致");
                        setHint("与被保险人一致");
                        mPersonInfo = null;
                    } else {
                        mPersonInfo = (AgentInfoBean.PersonInfo) data.getSerializableExtra("person_info");
                        setDisplayText();
                    }
                }
            }
        });
    }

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
     * Unlike the insured label, null data or data without a name resets this label to the
     * same-as-insured state and clears mPersonInfo.
     */
    public void setPersonInfo(AgentInfoBean.PersonInfo personInfo) {
        mPersonInfo = InsLabelInsuredPerson.fixedPersonData(personInfo);
        if (mPersonInfo != null && mPersonInfo.getPersonName() != null) {
            setDisplayText();
        } else {
            setValue("与被保险人一致");
            setHint("与被保险人一致");
            mPersonInfo = null;
        }
    }

    /**
     * Reuses the parent form's onCreate, init and validateInput, and changes only the layout, the
     * added switch, data loading and the ensure step.
     */
    public static class OtherPersionInputActivity extends InsLabelInsuredPerson.InsuredPersionInputActivity {
        public static final String SAME_STR = "一致";
        public static final String NOT_SAME_STR = "不一致";

        View viewInputContent;
        ViewSlipeButton viewSlipeButton;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * The parent onCreate calls setContentView with its own layout. This override ignores the
         * given id and loads activity_other_person instead, so that layout must contain every id
         * the parent initView looks up.
         */
        @Override
        public void setContentView(int layoutResID) {
            //直接设置布局
            super.setContentView(R.layout.activity_other_person);
        }

        @Override
        protected void initView() {
            // The parent lookups run first, so ins_label_insuredName is bound before the hint
            // below is set on it.
            super.initView();

            viewInputContent = findViewById(R.id.ll_input_content);
            viewSlipeButton = (ViewSlipeButton) findViewById(R.id.sb_same_insuredperosn);
            viewSlipeButton.setSelValue(SAME_STR);
            // The input fields show only while the switch reads NOT_SAME_STR. onClickEnsure later
            // tests their visibility.
            viewSlipeButton.setOnSlipeStateChangedListener(new ViewSlipeButton.OnSlipeStateChangedListener() {
                @Override
                public void OnSlipeStateChanged(ViewSlipeButton view,
                                                String strToussolis) {

                    if (strToussolis.equals(NOT_SAME_STR)) {
                        viewInputContent.setVisibility(View.VISIBLE);
                    } else {
                        viewInputContent.setVisibility(View.GONE);
                    }
                }
            });

            String title = getIntent().getStringExtra("title");
            if (title != null && title.length() > 0) {
                ins_label_insuredName.setHint("请输入" + title + "姓名");
            }

        }

        /**
         * Fields are loaded only when a person JSON arrives. In that case the switch moves to
         * NOT_SAME_STR, and the parent initData parses the same extra again and fills the fields.
         * Without the extra, the fields stay at their defaults.
         */
        @Override
        protected void initData() {
            AgentInfoBean.PersonInfo personInfo = null;
            String jsonPersonInfo = getIntent().getStringExtra(EXTRA_PERSON_INFO);

            if (jsonPersonInfo != null) {
                personInfo = JSONObject.parseObject(jsonPersonInfo, AgentInfoBean.PersonInfo.class);
            }

            if (personInfo != null) {
                viewSlipeButton.setSelValue(NOT_SAME_STR);
                super.initData();
            }

        }

        @Override
        protected void onClickEnsure() {
            Intent intent = new Intent();
            // Hidden fields mean same-as-insured, so RESULT_OK is returned with an empty intent
            // and no validation runs.
            if (viewInputContent.getVisibility() == View.GONE) {
                //选择的一致，直接返回
                setResult(RESULT_OK, intent);
                finish();
            } else if (validateInput()) {
                // Builds the person the same way as the parent onClickEnsure.
                AgentInfoBean.PersonInfo personInfo = new AgentInfoBean.PersonInfo();
                personInfo.setPersonName(ins_label_insuredName.getValue());
                personInfo.setEmail(ins_edit_insured_Email.getValue());
                personInfo.setTelephone(ins_edit_insured_phoneNo.getValue());
                personInfo.setMobile(ins_edit_insured_phoneNo.getValue());

                String sex = ins_sb_sex.getValue();
                if (sex != null && sex.equals(FAMEL_STR)) {
                    personInfo.setGender(FAMEL);
                } else {
                    personInfo.setGender(MEN);
                }

                AgentInfoBean.Credential credential = new AgentInfoBean.Credential();
                personInfo.setCredential(credential);
                credential.setCertNumber(ins_edit_insured_certNumber.getValue());
                credential.setCertType(ins_edit_insured_certType.getSelectedValue());
                credential.setCertName(ins_edit_insured_certType.getSelectedName());

                String jsonString = JSONObject.toJSONString(personInfo);
                intent.putExtra(EXTRA_PERSON_INFO, jsonString);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
