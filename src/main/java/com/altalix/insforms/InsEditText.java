/*
 * A form field made of a label, an editable text box and an optional right-side image. It inflates
 * a layout into itself and then configures the children either from XML attributes or from a
 * FormItemModel. Most of the configuration goes through setValidType, which takes a type string
 * and picks the length filter, key listener and upper-case watcher for the box. getValue returns
 * the trimmed text, getCompomentValue pairs that text with the code name in an EInsFormItemValue,
 * and setCompomentValue loads it back. Both constructors must inflate before initWidget runs,
 * because initWidget finds the children by id.
 */
package com.altalix.insforms;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.insforms.validations.ValidationCheckMsg;
import com.altalix.model.FormItemModel;
import com.draberia.zzb.R;

public class InsEditText extends InsCompoment {
    /**
     * These are the type keys that setValidType compares against. Only VALID_VIN_CODE is matched
     * ignoring case. getValidTypeByInt has no integer for VALID_PLATFORM, so that type is
     * reachable only through a string such as a model's input type.
     */
    public static String VALID_PHONE    = "phone";
    public static String VALID_ID       = "id";
    public static String VALID_VIN      = "vin";
    public static String VALID_VIN_CODE = "car.specific.vin";
    public static String VALID_ENGINE_NO = "engine_no";
    public static String VALID_EMAIL = "email";
    public static String VALID_NUM = "num";
    public static String VALID_CERTIFI = "certifi";
    public static String VALID_OTHER = "other";
    public static String VALID_PLATFORM = "platform";

    TextView  mTextLabel;
    EditText  mTextValue;
    ImageView mImageArraow;
    /**
     * Saved in initWidget so that setEnabled(true) can put the background back after
     * setEnabled(false) has cleared it.
     */
    Drawable backDrawable;

    // Keeps the entered text in upper case
    TextWatcher mToUpperTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
            Log.w("InsEditText", "@@on text Editable:"+s);
        }

        // Calling setText inside this callback starts the watcher again. On that second pass the
        // text is already upper case, so the inequality check fails and the recursion stops. The
        // selection end is read before setText and restored afterwards, so the cursor stays where
        // the user was typing instead of jumping.
        @Override
        public void afterTextChanged(Editable s) {
            String upperCase = s.toString().toUpperCase();
            String editText = mTextValue.getText().toString();

            if (!upperCase.equals(editText)) {
                int endSelection = mTextValue.getSelectionEnd();
                mTextValue.setText(upperCase);
                mTextValue.setSelection(endSelection);
            }
        }
    };

    /**
     * Passes null to initWidget, so only the child lookups happen and the default layout state is
     * kept.
     */
    public InsEditText(Context context) {
        super(context);
        mContext = context;
        LayoutInflater factory=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.ins_form_edittext2, this, true);
        initWidget(null);
    }

    /**
     * The attributes come from the Ins_Form_EditText styleable. initWidget recycles the TypedArray
     * once it has read it.
     */
    public InsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater factory=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.ins_form_edittext2, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Ins_Form_EditText);
        initWidget(a);
    }

    public void setName(CharSequence str) {
        mTextLabel.setText(str);
    }

    public String getName(){
        return mTextLabel.getText().toString();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.w("InsEditText", "@@##onDraw!");
        if(mTextValue != null){
            Log.w("InsEditText", "@@##onDraw:"+mTextValue.getText().toString());
        }

        super.onDraw(canvas);
    }

    /**
     * Finds the label, edit box and arrow by id in the inflated layout, then applies any XML
     * attributes. With a null array it does nothing beyond the lookups.
     */
    private void initWidget(TypedArray a) {
        mTextLabel = (TextView) findViewById(R.id.tv_ins_label);

        mTextValue = (EditText) findViewById(R.id.tv_ins_edit);

        mImageArraow = (ImageView) findViewById(R.id.img_ins_arrow_right);

        // This is captured before setEnabled can run further down, so the original background is
        // kept even when the view starts disabled.
        backDrawable = mTextValue.getBackground();

        if(a != null){
            String name = a.getString(R.styleable.Ins_Form_Base_name);
            if(name != null){
                mTextLabel.setText(name);
            }


            String value = a.getString(R.styleable.Ins_Form_Base_value);
            if(value != null){
                mTextValue.setText(value);
            }

            String hint = a.getString(R.styleable.Ins_Form_Base_hint);
            if(hint != null){
                mTextValue.setHint(hint);
            }

            // The default of -1 marks the attribute as absent. A value of 0 passes the check and
            // installs a zero-length filter, which blocks all typing.
            int maxLen = a.getInt(R.styleable.Ins_Form_Base_maxLength, -1);
            if(maxLen >= 0){
                mTextValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
            }

            int inputType = a.getInt(R.styleable.Ins_Form_EditText_inputType, -1);
            // The multi-line flag is always OR-ed in alongside the given class bits. The value 0
            // is skipped just like a missing attribute.
            if(inputType > 0) {
                mTextValue.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | inputType);
            }

            // This runs after maxLength and inputType, so it can override them. For example, a
            // phone type replaces any maxLength filter with an 11-character limit, and the email
            // type resets the input type.
            int validType = a.getInt(R.styleable.Ins_Form_EditText_validType, -1);
            if(validType > 0) {
                setValidType(getValidTypeByInt(validType));
            }

            // Always applied, defaulting to enabled, so the background handling in setEnabled runs
            // for every XML-created view.
            boolean enabled = a.getBoolean(R.styleable.Ins_Form_Base_enable, true);
            setEnabled(enabled);

            boolean required = a.getBoolean(R.styleable.Ins_Form_Label_required, false);
            setRequired(required);

            // A missing attribute gives 0, which hides the arrow.
            int refImgId = a.getResourceId(R.styleable.Ins_Form_Label_img, 0);
            setRightDrawable(refImgId);

            a.recycle();
        }
    }

    /**
     * Maps the XML enum to a type key. For example, 3 gives "vin" and 5 gives "email". Any number
     * outside 1 to 7, such as 0 or 8, falls through to VALID_OTHER.
     */
    public String getValidTypeByInt(int validType) {
        String valid = VALID_OTHER;
        switch (validType) {
            case 1:
                valid = VALID_PHONE;
                break;
            case 2:
                valid = VALID_ID;
                break;
            case 3:
                valid = VALID_VIN;
                break;
            case 4:
                valid = VALID_ENGINE_NO;
                break;
            case 5:
                valid = VALID_EMAIL;
                break;
            case 6:
                valid = VALID_NUM;
                break;
            case 7:
                valid = VALID_CERTIFI;
                break;
        }

        return valid;
    }

    public EditText getEditText(){
        return mTextValue;
    }

    public void setError(CharSequence error){
        mTextValue.setError(error);
    }


    /**
     * Each branch sets only what it needs and keeps the rest. The email branch leaves the filters
     * untouched, and the certifi branch keeps whatever length limit is already there. Any
     * unmatched string, including null, reaches the final branch, which removes all filters and
     * puts back a plain text key listener. The VIN, engine, certifi and platform branches add
     * mToUpperTextWatcher, so what they store is upper-cased.
     */
    public  void setValidType(String inputType){
        if(VALID_PHONE.equals(inputType)){
            setMaxLenth(11);
            // Digits only, limited to 11 characters, with a phone-class keyboard.
            mTextValue.setKeyListener(new NumberKeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_PHONE;
                }

                @Override
                protected char[] getAcceptedChars() {
                    return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
                }
            });
        } else if(VALID_EMAIL.equals(inputType)){
            mTextValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if(VALID_VIN.equals(inputType) || VALID_VIN_CODE.equalsIgnoreCase(inputType)){
            setMaxLenth(17);
            mTextValue.setKeyListener(vin_character_key_listener);
            mTextValue.addTextChangedListener(mToUpperTextWatcher);
        } else if(VALID_ENGINE_NO.equals(inputType)){
            setMaxLenth(50);
            mTextValue.addTextChangedListener(mToUpperTextWatcher);
        } else if(VALID_ID.equals(inputType)){
            // Up to 18 characters drawn from the digits plus x or X.
            setMaxLenth(18);
            mTextValue.setKeyListener(new NumberKeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                }

                @Override
                protected char[] getAcceptedChars() {
                    String msg = "0123456789xX";
                    char[] cc = new char[msg.length()];
                    for(int k=0;k<cc.length;k++)
                    {
                        cc[k] = (char)msg.charAt(k);
                    }
                    return cc;
                }
            });
        } else if(VALID_NUM.equals(inputType)){
            // Removes any length limit, so a number field has no maximum.
            mTextValue.setFilters(NO_FILTER);
            mTextValue.setKeyListener(number_key_listener);
        } else if(VALID_CERTIFI.equals(inputType)){
            mTextValue.setKeyListener(new NumberKeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                }

                @Override
                protected char[] getAcceptedChars() {
                    String msg = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789-~!@#$%^&*()_[]{}|/,.;:";
                    char[] cc = new char[msg.length()];
                    for(int k=0;k<cc.length;k++)
                    {
                        cc[k] = (char)msg.charAt(k);
                    }
                    return cc;
                }
            });
            mTextValue.addTextChangedListener(mToUpperTextWatcher);
        } else if(VALID_PLATFORM.equals(inputType)){
            setMaxLenth(16);
            mTextValue.addTextChangedListener(mToUpperTextWatcher);
        }else {
            mTextValue.setFilters(NO_FILTER);
            mTextValue.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE,false));
        }
    }

    public void setMultiLine() {

    }

    /**
     * setFilters replaces the whole filter array, so any earlier filter is dropped. A length of 0
     * or less removes every filter instead of blocking input.
     */
    public void setMaxLenth(int len) {
        if(len > 0) {
            mTextValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
        } else {
            mTextValue.setFilters(NO_FILTER);
        }
    }

    @Override
    public void setValue(CharSequence str) {
        // A null value, or a String equal to "{}", is ignored and the current text is kept. Text
        // set here still passes through the installed filters and watchers.
        if(str != null && !str.equals("{}")) {
            mTextValue.setText(str);
        }
    }

    public  void  setHint(CharSequence tip){
        mTextValue.setHint(tip);
    }

    @Override
    public String getValue() {
        // Leading and trailing spaces are never returned, so a box holding only spaces reads as
        // empty.
        return mTextValue.getText().toString().trim();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTextValue.setEnabled(enabled);
        if(enabled) {
            mTextValue.setBackgroundDrawable(backDrawable);
        }else{
            mTextValue.setBackgroundDrawable(null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        if(l != null) {
            mTextValue.setOnFocusChangeListener(l);
        }
    }

    public void addTextChangedListener(TextWatcher watch) {
        if(watch != null) {
            mTextValue.addTextChangedListener(watch);
        }
    }

    @Override
    public Object getCompomentValue() {
        EInsFormItemValue value = new EInsFormItemValue();
        value.setValue(this.getValue().trim());
        Log.w("View", "@@get value check 11:"+this.getValue().trim());
        value.setKey(this.getCodeName());
        return value;
    }

    @Override
    public void setHintColor(int color) {
        mTextValue.setHintTextColor(color);
    }

    @Override
    public void setCompomentValue(Object object) {
        if(object != null && object instanceof EInsFormItemValue) {
            EInsFormItemValue val = (EInsFormItemValue) object;

            String v = val.getValue().toString();
            setValue(v);
        }
    }

    @Override
    public void setTips(String str) {
        super.setTips(str);
        View tips = findViewById(R.id.rl_ins_edit_tip);
        if(tips != null){
            if(str == null || str.length() == 0) {
                tips.setVisibility(GONE);
            } else{
                tips.setVisibility(VISIBLE);
                TextView tipsValue = (TextView) tips.findViewById(R.id.tv_ins_edit_tips);
                tipsValue.setText(str);
            }
        }
    }

    /**
     * Works the same as setTips(String), but also colours the tip text. The colour is applied only
     * when the tip is shown.
     */
    public void setTips(String str, int color) {
        super.setTips(str);
        View tips = findViewById(R.id.rl_ins_edit_tip);
        if(tips != null){
            if(str == null || str.length() == 0) {
                tips.setVisibility(GONE);
            } else{
                tips.setVisibility(VISIBLE);
                TextView tipsValue = (TextView) tips.findViewById(R.id.tv_ins_edit_tips);
                tipsValue.setText(str);
                tipsValue.setTextColor(color);
            }
        }
    }

    @Override
    public void setShowstyle(int showStyle) {
        super.setShowstyle(showStyle);
        View tmp = findViewById(R.id.ll_ins_item_root2);
        TextView tvName = (TextView) findViewById(R.id.tv_ins_label);

        if(tmp != null && tvName != null) {
            if (showStyle == 0) {
                tvName.setTextColor(Color.parseColor("#000000"));
                tmp.setBackgroundColor(mContext.getResources().getColor(R.color.ins_form_bg_default));
            } else if (showStyle == 1) {
                tvName.setTextColor(Color.parseColor("#ff0000"));
                tmp.setBackgroundColor(mContext.getResources().getColor(R.color.ins_form_bg_error));
            }
        }
    }

    @Override
    public void initWithModel(FormItemModel m) {
        super.initWithModel(m);
        String code = m.getCode();
        if(code != null) {
            this.setId(Math.abs(code.hashCode()));
        }
        if(m.getName() != null) {
            setName(m.getName());
        }
        if(m.getCode() != null) {
            this.setCodeName(m.getCode());
        }
        // When the model has no input type, the code itself is used as the type key. For example,
        // the code "car.specific.vin" picks the VIN rules.
        if (!TextUtils.isEmpty(m.getInputType())) {
            setValidType(m.getInputType());
        } else {
            setValidType(m.getCode());
        }
        if(m.getTips() != null) {
            this.setTips(m.getTips());
        }
        if(m.getStyle() != null) {
            // A style that is not a number is silently ignored and the current look is kept.
            try {
                int intS = Integer.parseInt(m.getStyle());
                setShowstyle(intS);
            } catch (Exception e) {}
        }
        // This runs after setValidType, so the model value is cut to the chosen length and
        // upper-cased where the type asks for it.
        if(m.getValue() != null) {
            setValue(m.getValue());
        }
        // Only a true flag is passed on. A false flag leaves the required state as it was.
        if(m.isRequired()) {
            this.setmRequired(true);
        }
        if(m.isMultiLine()) {
            setMultiLine();
        }
    }

    /**
     * Shows the required marker on the right of the label and keeps mRequired in step with the
     * marker.
     */
    public void setRequired(boolean required) {
        if(required) {
            Drawable d = getResources().getDrawable(R.drawable.img_required);
            mTextLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        } else{
            mTextLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        mRequired = required;
    }

    public boolean isRequired() {
        return mRequired;
    }

    /**
     * A resource id of 0 means no image. INVISIBLE still keeps the arrow's space in the layout.
     */
    public void setRightDrawable(int red) {
        if(red == 0) {
            mImageArraow.setVisibility(INVISIBLE);
        } else{
            mImageArraow.setVisibility(VISIBLE);
            mImageArraow.setImageResource(red);
        }
    }

    /**
     * The box is made focusable and given focus before the input method is called, because the
     * keyboard is shown for the focused view.
     */
    public void showSoftInput() {
        EditText textView = (EditText) getEditText();
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
        textView.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(textView, 2); //InputMethodManager.SHOW_FORCED，表示强制显示
        inputManager.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * An empty array that is passed to setFilters to remove every filter, including any length
     * limit.
     */
    private InputFilter[] NO_FILTER = new InputFilter[0];

    /**
     * Used by the num type. It accepts digits only and asks for a numeric keyboard.
     */
    private NumberKeyListener number_key_listener =  new NumberKeyListener(){
        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER;
        }

        @Override
        protected char[] getAcceptedChars() {
            String msg = "0123456789";
            char[] cc = new char[msg.length()];
            for(int k=0;k<cc.length;k++){
                cc[k] = (char)msg.charAt(k);
            }
            return cc;
        }
    };

    private NumberKeyListener number_character_key_listener =  new NumberKeyListener(){
        @Override
        public int getInputType() {
            return InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        }

        @Override
        protected char[] getAcceptedChars() {
            String msg = "0123456789abcdefghigjklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-*/ 无公_";
            char[] cc = new char[msg.length()];
            for(int k=0;k<cc.length;k++){
                cc[k] = (char)msg.charAt(k);
            }
            return cc;
        }
    };

    /**
     * Used by the VIN type. It accepts both lower-case and upper-case letters, and
     * mToUpperTextWatcher then converts the lower-case ones.
     */
    private NumberKeyListener vin_character_key_listener =  new NumberKeyListener(){
        @Override
        public int getInputType() {
            return InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        }

        @Override
        protected char[] getAcceptedChars() {
            String msg = "0123456789abcdefghigjklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ公 *-/_";
            char[] cc = new char[msg.length()];
            for(int k=0;k<cc.length;k++){
                cc[k] = (char)msg.charAt(k);
            }
            return cc;
        }
    };

    ValidationCheckMsg validationCheckMsg = null;
    /**
     * Set in both constructors. It supplies the system services and resources used by the
     * constructors, setShowstyle and showSoftInput.
     */
    Context mContext;
}
