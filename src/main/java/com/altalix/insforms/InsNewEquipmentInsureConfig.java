/*
 * Form row for new-equipment insurance: the user picks a coverage limit from a spinner, can tick
 * an optional NCF add-on, and can list any number of equipment name/price rows. setOptions fills
 * the spinner and mInsureItem.maxPayOptions in the same order, so a spinner position also indexes
 * that list. setCompomentValue pushes a saved EInsFormItemValue into the widgets.
 * getCompomentValue reads them back into an EInsFormItemList and sums the row prices into the item
 * value. Selection and check changes go to mOnInsInsureItemChanged, and an unchecked parent
 * InsPanel forces every value read back to "0".
 */
package com.altalix.insforms;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.insforms.view.BWInsureItem;
import com.draberia.zzb.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 新增设备险配置项，可录入多条设备名称和价格
 */
public class InsNewEquipmentInsureConfig extends BaseInsureConfig implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Stays true until setCompomentValue first restores saved equipment rows; after that, later
     * values no longer rebuild the rows.
     */
    boolean isInit = true;

    Context mContext;

    /**
     * Starts hidden; onItemSelected shows it only when the chosen option's account is non-zero.
     */
    RelativeLayout mAddNewLayout;

    Button mAddBtn;

    /**
     * Holds one inflated new_equip_item row per equipment; getCompomentValue walks its children in
     * order.
     */
    LinearLayout mEquipMentsLayout;

    /**
     * Only this constructor runs the no-argument initWidget, which binds labels, tips, checkbox,
     * equipment rows and the add button, and starts with one blank row. A null item is replaced by
     * an empty BWInsureItem so later mInsureItem dereferences have a target.
     */
    public InsNewEquipmentInsureConfig(Context context, BWInsureItem item) {
        super(context);

        this.mContext = context;

        this.mInsureItem = item;

        this.mIsFirstOnSelected = true;

        if (mInsureItem == null) {
            mInsureItem = new BWInsureItem();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ins_form_newequipment_insure, this);
        initWidget();
    }


    /**
     * This path binds only the spinner, through initWidget(TypedArray); the equipment layout, add
     * button and checkbox are not looked up by this class here.
     */
    public InsNewEquipmentInsureConfig(Context context) {
        super(context);

        this.mContext = context;

        this.mIsFirstOnSelected = true;

        mInsureItem = new BWInsureItem();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ins_form_newequipment_insure, this);
        initWidget(null);
    }

    public InsNewEquipmentInsureConfig(Context context, AttributeSet attributes) {
        super(context, attributes);

        this.mContext = context;

        mInsureItem = new BWInsureItem();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ins_form_newequipment_insure, this);

        // The styled attributes are obtained and passed on, but initWidget(TypedArray) does not
        // read them.
        TypedArray typedArray = context.obtainStyledAttributes(attributes, R.styleable.Ins_Form_Spinner);
        initWidget(typedArray);
    }

    private void initWidget() {
        mTextLabel = (TextView) findViewById(R.id.tv_insure_name);
        mTipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
        mEditTipsTv = (TextView) findViewById(R.id.tv_tips_text);
        mSpinner = (Spinner) findViewById(R.id.sp_maxpay_options);
        mCheckBox = (CheckBox) findViewById(R.id.ck_ncf);
        mNcfLayout = findViewById(R.id.ll_ncf);
        // These registrations are what drive onItemSelected and onCheckedChanged below.
        mSpinner.setOnItemSelectedListener(this);
        mCheckBox.setOnCheckedChangeListener(this);

        mAddNewLayout = (RelativeLayout) findViewById(R.id.layout_add);
        mAddNewLayout.setVisibility(View.GONE);

        mEquipMentsLayout = (LinearLayout) findViewById(R.id.layout_equipments);
        mAddBtn = (Button) findViewById(R.id.button_add);
        // A new row is appended only when the last row has both a trimmed name and a trimmed
        // price; a last row with a name but a blank price shows a toast instead. With zero rows,
        // which an empty saved list can leave, a row is added directly.
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("InsNewInsureConifg", "@@##add btn!");
                int count = mEquipMentsLayout.getChildCount();
                if (count > 0) {
                    View subView = mEquipMentsLayout.getChildAt(count - 1);
                    if (subView != null) {
                        EditText etName = (EditText) subView.findViewById(R.id.editText_name);
                        EditText etPrice = (EditText) subView.findViewById(R.id.editText_price);
                        String csName = etName.getText().toString().trim();
                        String csPrice = etPrice.getText().toString().trim();
                        if (TextUtils.isEmpty(csName) || TextUtils.isEmpty(csPrice)) {
                            Toast.makeText(mContext, "请输入完后，再新增", Toast.LENGTH_SHORT).show();
                        } else {
                            addNewEquipment(null);
                        }
                    }
                } else {
                    addNewEquipment(null);
                }
            }
        });

        //默认先添加一行空白设备
        addNewEquipment(null);
    }

    /**
     * Inflates one row and pre-fills name and price from the JSON object when those keys exist; a
     * null object gives a blank row.
     */
    private void addNewEquipment(JSONObject jsonObject) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.new_equip_item, null);
        final EditText nameEt = (EditText) view.findViewById(R.id.editText_name);
        final EditText priceEt = (EditText) view.findViewById(R.id.editText_price);
        if (jsonObject != null) {
            if (jsonObject.has("name")) {
                nameEt.setText(jsonObject.optString("name"));
            }
            if (jsonObject.has("price")) {
                priceEt.setText(jsonObject.optString("price"));
            }
        }
        Button deleteBtn = (Button) view.findViewById(R.id.button_delete);
        // The delete button keeps at least one row: the count is checked at click time, and with a
        // single row left it only clears both fields.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEquipMentsLayout.getChildCount() > 1) {
                    mEquipMentsLayout.removeView(view);
                } else {
                    nameEt.setText("");
                    priceEt.setText("");
                }
            }
        });
        mEquipMentsLayout.addView(view);

    }

    /**
     * Binds only mSpinner, under spinner_ins_list rather than sp_maxpay_options, and registers no
     * listeners.
     */
    private void initWidget(TypedArray typedArray) {
        mSpinner = (Spinner) findViewById(R.id.spinner_ins_list);
    }


    public void setName(String title) {
        if (title != null && mTextLabel != null) {
            mTextLabel.setText(title);
        }
    }

    public String getName() {
        return mTextLabel.getText().toString();
    }

    public void setNCFChecked(boolean ischeck) {
        if (mCheckBox != null) {
            mCheckBox.setChecked(ischeck);
        }
    }

    @Override
    public boolean getNCFChecked() {
        if (mCheckBox != null) {
            Log.w("View", "@@##getNCFChecked:" + getName() + " " + mCheckBox.isEnabled() + " " + mCheckBox.isChecked());
            return mCheckBox.isChecked();
        }
        return false;
    }

    /**
     * Does nothing when options or mInsureItem.maxPayOptions is null. Each option is copied into
     * maxPayOptions, and its mark becomes the spinner label at the same index, with a null mark
     * shown as empty text. The array is created as String[], so the cast at the adapter call
     * holds.
     */
    public void setOptions(BWInsureItem.BWMaxpayOption[] options) {
        if (options != null && mInsureItem.maxPayOptions != null) {
            mInsureItem.maxPayOptions.clear();
            CharSequence[] items = new String[options.length];
            for (int i = 0; i < options.length; i++) {
                mInsureItem.maxPayOptions.add(options[i]);
                items[i] = options[i].mark;
                if (items[i] == null) {
                    items[i] = "";
                }
            }
            if (mBaseAdapter != null) {
                mBaseAdapter = null;
            }

            // A fresh adapter replaces the previous one on every call.
            mBaseAdapter = new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_spinner_item, (String[]) items);
            mBaseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(mBaseAdapter);
        }
    }

    @Override
    public void setPrompt(String prompt) {
        if (mSpinner != null) {
            mSpinner.setPrompt(prompt);
        }
    }

    /**
     * Matches by label text in mBaseAdapter, so setOptions must already have created the adapter;
     * when no label matches, the selection stays unchanged.
     */
    public void setSelectedName(CharSequence maxpay) {
        if (maxpay != null) {
            for (int i = 0; i < mBaseAdapter.getCount(); i++) {
                if (maxpay.equals(mBaseAdapter.getItem(i))) {
                    mSpinner.setSelection(i);
                    return;
                }
            }
        }
    }

    public void setCode(String code) {
        mInsureItem.mCode = code;
    }

    /**
     * Compares numerically, so "100" matches an account of "100.0". An option whose account fails
     * to parse is skipped by the catch, and a match counts only if its index is within the
     * spinner's item count.
     */
    public void setSelectedValue(CharSequence maxpay) {
        if (mInsureItem.maxPayOptions != null) {
            boolean isok = false;
            BWInsureItem.BWMaxpayOption option;
            for (int i = 0; i < mInsureItem.maxPayOptions.size(); i++) {
                try {
                    option = mInsureItem.maxPayOptions.get(i);
                    if (Float.parseFloat(option.account) == Float.parseFloat(maxpay.toString())) {
                        if (i < mSpinner.getCount()) {
                            mSpinner.setSelection(i);
                            mInsureItem.mMaxpay = maxpay.toString();
                            isok = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Without a match, a positive amount selects position 1, while a zero or unparsable
            // amount keeps the current selection; in either case the raw text is stored as
            // mMaxpay.
            if (!isok) {
                float value = 0f;
                try {
                    value = Float.parseFloat(maxpay.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (value > 0f) {
                    mSpinner.setSelection(1);
                }

                mInsureItem.mMaxpay = maxpay.toString();
            }
        }

    }

    /**
     * key chooses the option by its numeric account, and maxpay is the amount stored in mMaxpay.
     */
    public void setSelectedValue(String key, String maxpay) {
        if (mInsureItem.maxPayOptions != null) {
            boolean isok = false;
            BWInsureItem.BWMaxpayOption option;
            for (int i = 0; i < mInsureItem.maxPayOptions.size(); i++) {
                try {
                    option = mInsureItem.maxPayOptions.get(i);
                    if (Float.parseFloat(option.account) == Float.parseFloat(key)) {
                        if (i < mSpinner.getCount()) {
                            mSpinner.setSelection(i);
                            mInsureItem.mMaxpay = maxpay.toString();

                            if ("GlassIns".equals(mInsureItem.mCode)) {
                            }
                            isok = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // value1 stays 0. With more than two options, a zero or unparsable amount selects
            // position 1 and any other amount selects position 2, so "5000" gives 2. With two or
            // fewer options, only a positive amount moves to position 1.
            if (!isok) {
                float value = 0f;
                float value1 = 0f;
                try {
                    value = Float.parseFloat(maxpay.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mInsureItem.maxPayOptions.size() > 2) {
                    if (value1 == value) {
                        mSpinner.setSelection(1);
                    } else {
                        //根据最大限额来设置
                        mSpinner.setSelection(2);
                    }
                } else {
                    if (value > 0f) {
                        mSpinner.setSelection(1);
                    }
                }

                mInsureItem.mMaxpay = maxpay.toString();
            }
        }
    }

    /**
     * Either branch resets mNfcIsChecked to false; a non-null code shows the NCF row and null
     * hides it.
     */
    public void setNCFCode(String code) {
        if (code != null) {
            mInsureItem.ncfCode = code;
            mInsureItem.mNfcIsChecked = false;

            if (mNcfLayout != null) {
                mNcfLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mInsureItem.ncfCode = null;
            mInsureItem.mNfcIsChecked = false;

            if (mNcfLayout != null) {
                mNcfLayout.setVisibility(View.GONE);
            }
        }
    }


    public void setPrice(String price) {
        mInsureItem.mPrice = price;
    }

    /**
     * Out-of-range indexes, including -1, are ignored.
     */
    public void setSelected(int index) {
        if (mSpinner != null) {
            if (index >= 0 && index < mSpinner.getCount()) {
                mSpinner.setSelection(index);
            }
        }
    }

    public void seEditLabel(String label) {
        mValueLabel.setText(label);
    }

    public void setEditTips(String tips) {
        mEditTipsTv.setText(tips);
    }

    /**
     * A null or empty tip hides the whole tips layout rather than showing blank text.
     */
    public void setTips(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            mTipsLayout.setVisibility(VISIBLE);
            mEditTipsTv.setText(tips);
        } else {
            mTipsLayout.setVisibility(GONE);
        }
    }

    /**
     * Relies on spinner positions lining up with maxPayOptions indexes, as setOptions builds them.
     * Returns null when nothing is selected (position -1) or the position is past the end of the
     * list.
     */
    public String getSelectedValue() {
        if (mSpinner != null) {
            int index = mSpinner.getSelectedItemPosition();
            if (mInsureItem.maxPayOptions != null && index >= 0 && index < mInsureItem.maxPayOptions.size()) {
                return mInsureItem.maxPayOptions.get(index).account;
            }
        }
        return null;
    }

    public String getSelectedName() {
        if (mSpinner != null && mSpinner.getSelectedItem() != null) {
            // getSelectedItem() is null with an empty adapter, and then null is returned.
            return mSpinner.getSelectedItem().toString();
        }
        return null;
    }

    /**
     * Returns -1 when no spinner is bound.
     */
    public int getSelectedPosition() {
        if (mSpinner != null) {
            return mSpinner.getSelectedItemPosition();
        }
        return -1;
    }


    /**
     * Enabling re-enables the checkbox only when the selected position is above 0, so at position
     * 0 it stays as it was; disabling always disables it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mSpinner != null) {
            mSpinner.setEnabled(enabled);
        }

        if (mCheckBox != null) {
            if (enabled) {
                if (mSpinner.getSelectedItemPosition() > 0) {
                    mCheckBox.setEnabled(enabled);
                }
            } else {
                mCheckBox.setEnabled(enabled);
            }
        }
    }


    public void setNcfItemEnable(boolean enbale) {
        if (mCheckBox != null) {
            mCheckBox.setEnabled(enbale);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    public void setOnInsInsureItemChangeListener(OnInsInsureItemChangListener listener) {
        mOnInsInsureItemChanged = listener;
    }


    /**
     * A false mIsFirstOnSelected swallows exactly one event: the flag is reset to true and neither
     * the listener nor the add area is touched, so later selections pass through.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!mIsFirstOnSelected) {
            mIsFirstOnSelected = true;
        } else {
            if (mOnInsInsureItemChanged != null) {
                mOnInsInsureItemChanged.OnItemSelectedChange(this, (int) position);
            }

            // An account of "0" or "0.0" hides the equipment add area; any other text, such as
            // "50000", shows it.
            if (!"0".equals(mInsureItem.maxPayOptions.get(position).account) && !"0.0".equals(mInsureItem.maxPayOptions.get(position).account)) {
                mAddNewLayout.setVisibility(View.VISIBLE);
            } else {
                mAddNewLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Forwards every NCF toggle, including ones caused by setNCFChecked from setCompomentValue.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mOnInsInsureItemChanged != null) {
            mOnInsInsureItemChanged.onNCFCheckChange(this, isChecked);
        }
    }

    @Override
    public String getInsureItemCode() {
        if (mInsureItem != null) {
            return mInsureItem.mCode;
        }
        return null;
    }


    /**
     * Accepts only an EInsFormItemValue. Its key is compared against both mCode and ncfCode, so a
     * single value can update both parts. A null value is replaced by "0" on the passed object
     * itself before use.
     */
    public void setCompomentValue(Object obj) {
        if (obj != null) {
            if (obj instanceof EInsFormItemValue) {
                EInsFormItemValue value = (EInsFormItemValue) obj;
                if (value.getKey() != null && mInsureItem != null) {

                    if (mInsureItem.mCode != null && mInsureItem.mCode.equals(value.getKey())) {
                        //赋予险种值
                        if (value.getValue() == null) {
                            value.setValue("0");
                        }

                        // A non-empty selected option is used as the option key and the value as
                        // the amount; otherwise the value serves as both.
                        if (!TextUtils.isEmpty(value.getSelectedOption())) {
                            setSelectedValue(value.getSelectedOption(), value.getValue().toString());
                        } else {
                            setSelectedValue(value.getValue().toString());
                        }
                        // Saved rows are restored once, and only when the selected option is not
                        // "0"; a null option also passes. isInit is cleared before parsing, so an
                        // extra that fails to parse is not retried on later calls.
                        if (!"0".equals(value.getSelectedOption()) && isInit) {

                            isInit = false;

                            if (!TextUtils.isEmpty(value.getExtra())) {
                                String dataString = value.getExtra();
                                JSONArray equipments;
                                try {
                                    // If extra is not a JSON array, the constructor throws before
                                    // removeAllViews and the current rows stay. An empty array
                                    // "[]" leaves no rows at all. Entries that are not objects
                                    // come back as null and become blank rows.
                                    equipments = new JSONArray(dataString);
                                    mEquipMentsLayout.removeAllViews();

                                    for (int i = 0; i < equipments.length(); i++) {
                                        JSONObject obj2 = equipments.optJSONObject(i);
                                        addNewEquipment(obj2);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                    //赋予不计免赔值
                    if (mInsureItem.ncfCode != null && mInsureItem.ncfCode.equals(value.getKey())) {
                        // Only a value that parses to exactly 1, such as "1" or "1.0", checks the
                        // box; "0", other numbers and unparsable text uncheck it.
                        String ncfString = String.valueOf(value.getValue());
                        float ncf = 0f;
                        try {
                            ncf = Float.parseFloat(ncfString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (ncf == 1f) {
                            setNCFChecked(true);
                        } else {
                            setNCFChecked(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds up to two entries: the main item when mCode is set and the NCF entry when ncfCode is
     * set. Returns null when neither code is set.
     */
    public Object getCompomentValue() {
        InsCompoment compoment = getParentComp();
        String checkName = null;
        if (compoment != null) {
            // checkName becomes "0" when the parent is an InsPanel whose checkbox is unchecked,
            // and it later overrides the values of both entries.
            if (compoment instanceof InsPanel) {
                InsPanel panel = (InsPanel) compoment;
                if (!panel.isChecked()) {
                    checkName = "0";
                }
            }
        }

        EInsFormItemList itemList = new EInsFormItemList();
        if (mInsureItem == null) {
            return null;
        } else {
            if (mInsureItem.mCode != null) {
                String value = getSelectedValue();
                EInsFormItemValue itemValue = new EInsFormItemValue();
                // Normalizes float-formatted accounts to plain option codes, so "2.0" becomes "2";
                // any other account, such as "50000", passes through unchanged as the option.
                if ("2".equals(value) || "2.0".equals(value)) {
                    itemValue.setSelectedOption("2");
                } else if ("1".equals(value) || "1.0".equals(value)) {
                    itemValue.setSelectedOption("1");
                } else if ("0".equals(value) || "0.0".equals(value)) {
                    itemValue.setSelectedOption("0");
                } else {
                    itemValue.setSelectedOption(value);
                }
                itemValue.setValue(value);

                // When no option is selected, the value and option are null, which is not "0", so
                // the rows are still collected.
                if (!"0".equals(itemValue.getSelectedOption())) {
                    //判断是否有Extra值
                    int count = mEquipMentsLayout.getChildCount();
                    if (count > 0) {
                        JSONArray array = new JSONArray();
                        float price = 0f;
                        for (int i = 0; i < count; i++) {
                            View subView = mEquipMentsLayout.getChildAt(i);
                            EditText etName;
                            EditText etPrice;

                            // Each row's JSON is added before its price is parsed. A row with an
                            // empty or non-numeric price therefore still appears in extra but adds
                            // nothing to the sum. Each row view is also tagged with its JSON
                            // object.
                            try {
                                etName = (EditText) subView.findViewById(R.id.editText_name);
                                etPrice = (EditText) subView.findViewById(R.id.editText_price);
                                String csName = etName.getText().toString().trim();
                                String csPrice = etPrice.getText().toString().trim();
                                JSONObject equipItemObject = new JSONObject();
                                equipItemObject.put("name", csName);
                                equipItemObject.put("price", csPrice);
                                subView.setTag(equipItemObject);
                                array.put(equipItemObject);

                                float tPrice = Float.parseFloat(csPrice);
                                price += tPrice;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The sum replaces the account as the value only when positive: rows
                        // priced "1000" and "500" give "1500.0", while rows with all-blank prices
                        // keep the account.
                        if (array.length() > 0) {
                            itemValue.setExtra(array.toString());
                            if (price > 0) {
                                itemValue.setValue(String.valueOf(price));
                            }
                        }
                    }
                }

                itemValue.setKey(mInsureItem.mCode);
                itemValue.setName(getName());

                // For an unchecked panel, the value and option are forced to "0", but any extra
                // already set stays.
                if (checkName != null) {
                    itemValue.setValue(checkName);
                    itemValue.setSelectedOption("0");
                }

                itemList.add(itemValue);
            }

            //无赔款优惠
            if (mInsureItem.ncfCode != null) {
                EInsFormItemValue itemValue = new EInsFormItemValue();
                itemValue.setKey(mInsureItem.ncfCode);
                // The value is "1" only when the box is checked and the selected account is
                // non-zero; each getNCFChecked call also logs.
                if (getNCFChecked() && !"0".equals(getSelectedValue()) && !"0.0".equals(getSelectedValue())) {
                    itemValue.setValue("1");
                } else {
                    itemValue.setValue("0");
                }
                itemValue.setName("附加" + getName() + "不计免赔");

                // An unchecked panel forces the NCF value to "0" as well.
                if (checkName != null) {
                    itemValue.setValue(checkName);
                }

                itemList.add(itemValue);
            }

            if (itemList.getCount() > 0) {
                return itemList;
            }
            return null;
        }
    }
}
