/*
 * Builds a labelled email input field: the constructors inflate a layout, then initWidget binds
 * the label, the auto-complete text box and a right-hand image and applies the styled attributes.
 * Unless the device manufacturer is exactly "HUAWEI", a text watcher rebuilds the drop-down
 * suggestions on each edit by appending '@' and each entry of a string array resource to the typed
 * text. setValue and getValue act directly on the text box, and focus requests on the component
 * are forwarded to it.
 */
package com.altalix.insforms;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberia.zzb.R;

import java.util.ArrayList;

public class InsEditEmail extends InsCompoment {

    private String HUAWEI = "HUAWEI";
    /**
     * Set in each constructor by an exact, case-sensitive comparison with Build.MANUFACTURER; when
     * true, the suggestion watcher is never attached.
     */
    private boolean mIsHUAWEI = false;

    TextView mTextLabel;
    AutoCompleteTextView mTextValue;
    ImageView mImageArraow;
    String[] emails;

    public InsEditEmail(Context context){
        super(context);
        Log.d("InsEditEmail", Build.MANUFACTURER);
        if(HUAWEI.equals(Build.MANUFACTURER)) {
            mIsHUAWEI = true;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ins_form_edittext_email, this);
        // With a null AttributeSet, obtainStyledAttributes still returns a TypedArray of theme
        // defaults, so initWidget can read and recycle it the same way as in the attribute
        // constructor.
        initWidget(context.obtainStyledAttributes(null, R.styleable.Ins_Form_Edit_EMail));
    }

    public InsEditEmail(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("InsEditTextEmail", "");
        Log.d("InsEditEmail", Build.MANUFACTURER);
        if(HUAWEI.equals(Build.MANUFACTURER)) {
            mIsHUAWEI = true;
        }
        // Inflates the layout and binds the child views; the Context-only constructor does the
        // same with no attributes.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ins_form_edittext_email, this);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Ins_Form_Edit_EMail);
        initWidget(ta);
    }

    private void initWidget(TypedArray typedArray) {
        mTextLabel = (TextView) findViewById(R.id.tv_ins_label);
        mTextValue = (AutoCompleteTextView) findViewById(R.id.tv_ins_edit_email);
        mImageArraow = (ImageView)findViewById(R.id.img_ins_arrow_right);

        // Each string attribute is applied only when present, so the layout's own label, text and
        // hint stay otherwise.
        String labelName = typedArray.getString(R.styleable.Ins_Form_Base_name);
        if(labelName != null) {
            mTextLabel.setText(labelName);
        }

        String textValue = typedArray.getString(R.styleable.Ins_Form_Base_value);
        if(textValue != null) {
            mTextValue.setText(textValue);
        }

        String hint = typedArray.getString(R.styleable.Ins_Form_Base_hint);
        if(hint != null) {
            mTextValue.setHint(hint);
        }

        // -1 marks an absent attribute; 0 is accepted and gives a length filter that blocks all
        // input.
        int maxlength = typedArray.getInt(R.styleable.Ins_Form_Base_maxLength, -1);
        if(maxlength >= 0){
            mTextValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength)});
        }

        mTextValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // setMaxLenth replaces the whole filter array, so any length filter set just above is
        // dropped and the field ends with a 50-character limit.
        setMaxLenth(50);
        // Closes the suggestion list as soon as the text box loses focus, so it does not stay open
        // over other fields.
        mTextValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mTextValue.dismissDropDown();
                }
            }
        });

        if(!mIsHUAWEI) {
            mTextValue.addTextChangedListener(emailTextWatcher);
        }

    	boolean isEnable = typedArray.getBoolean(R.styleable.Ins_Form_Base_enable, true);
    	setEnabled(isEnable);
    	
        boolean isRequired = typedArray.getBoolean(R.styleable.Ins_Form_Label_required, false);
	    setRequired(isRequired);

	    // A resource id of 0 means the attribute is absent, which leaves the right-hand image
	    // invisible.
	    int leftImgId = typedArray.getResourceId(R.styleable.Ins_Form_Label_img, 0);
	    setRightImgResId(leftImgId);
	    // After recycling, the TypedArray must not be read again, so every attribute has to be
	    // read above this line.
	    typedArray.recycle();
    }

    /**
     * Only adds the required marker; passing false later stores the flag in mRequired but leaves
     * any marker already drawn on the label.
     */
    public void setRequired(boolean required) {
    	if(required) {
    		Drawable drawable = getResources().getDrawable(R.drawable.img_required);
    		mTextLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    	}
    	mRequired = required;
    }

    /**
     * INVISIBLE rather than GONE keeps the image's space in the layout, so the row keeps the same
     * width with or without an icon.
     */
    public void setRightImgResId(int resId) {
        if (resId != 0) {
            mImageArraow.setVisibility(VISIBLE);
            mImageArraow.setImageResource(resId);
        } else {
            mImageArraow.setVisibility(INVISIBLE);
        }
    }

    /**
     * Each change builds a new suggestion list from the full current text, so suggestions always
     * track what is typed.
     */
    TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(!mIsHUAWEI) {
                Log.d("EMAIL", "" + s);
                String temp = s.toString();
                // suggest "<text>@<domain>" entries until the user types '@'
                if (!temp.contains("@")) {
                    ArrayList<String> emailAddList = getEMailArrayList(temp);
                    updateAdapterValues(emailAddList);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Loads the resource array once and caches it in emails. For the text "bob" and an array of
     * two entries, it returns two strings, each "bob@" followed by one entry; it returns null when
     * edit is null.
     */
    private ArrayList<String> getEMailArrayList(String edit) {
        if (emails == null) {
            emails = getResources().getStringArray(R.array.email);
        }
        if ((edit != null) & (emails != null)) {

            ArrayList<String> tempList = new ArrayList<String>();
            if (emails != null)
                for (int i = 0; i < emails.length; i++) {
                    tempList.add(edit + "@" + emails[i]);
                }
            return tempList;
        }
        return null;
    }

    /**
     * A new adapter is set on each call; the AutoCompleteTextView then filters these values
     * against the typed text.
     */
    private void updateAdapterValues(ArrayList<String> values){
        ArrayAdapter<String> keyListAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, values);
        mTextValue.setAdapter(keyListAdapter);
    }

    /**
     * Shared empty array, used to clear every input filter when a non-positive length is given.
     */
    private InputFilter[] NO_FILTER = new InputFilter[0];
    public void setMaxLenth(int len) {
        if (len > 0) {
            mTextValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
        } else {
            mTextValue.setFilters(NO_FILTER);
        }
    }

    public void setError(CharSequence msg){
        mTextValue.setError(msg);
    }

    /**
     * Focus requests on the whole component go straight to the text box so the editable field
     * receives input.
     */
    @Override
    public boolean requestFocus(int focusFlags, Rect previouslyFocusedRect){
        return mTextValue.requestFocus(focusFlags, previouslyFocusedRect);
    }

    @Override
    public void setValue(CharSequence value) {
        mTextValue.setText(value);
    }
    
    @Override
    public String getValue() {
    	return mTextValue.getText().toString();
    }

    /**
     * Disables both the container and the text box, since disabling a parent view does not disable
     * its children.
     */
    @Override
    public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);
    	mTextValue.setEnabled(enabled);
    }
}
