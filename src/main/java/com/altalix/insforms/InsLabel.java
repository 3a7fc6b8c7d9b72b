/*
 * Shows one labelled form row built from the ins_form_label layout: a label, a value text with a
 * hint, an optional tip line and a right-hand image. The row's settings come from XML attributes
 * at construction or later from a FormItemModel through initWithModel. Taps on the inner row are
 * routed either to a plain click listener, to an InsLabelListerner that may start an Intent for a
 * result, or to a model callback event. Form code reads and writes the shown text through
 * getCompomentValue and setCompomentValue, which use the code name from the base class as the key.
 */
package com.altalix.insforms;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalix.model.FormItemModel;
import com.draberia.base.ICompForResult;
import com.draberia.zzb.R;

public class InsLabel extends InsCompoment {

    TextView mTextValue;
    TextView mTextLabel;
    TextView mTipsTv;
    /**
     * Callback for row taps: if getIntent returns null the tap goes to onClick(View), otherwise
     * the Intent is launched and its result comes back through onClick(int, Intent).
     */
    public interface InsLabelListerner
    {
        public  void onClick(View v) ;
        public  void onClick(int keyCode, Intent data);

        public Intent  getIntent();
    }
    ImageView mImageArraow;
    InsLabelListerner mListerner;
    Context mContext;
    /**
     * Builds the row from code with no attributes, so initWidget only looks up the child views and
     * the layout defaults stay in place.
     */
    public InsLabel(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ins_form_label, this);
        initWidget(null);

    }

    public InsLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ins_form_label, this);
        // The TypedArray is recycled inside initWidget, so it must not be used after that call.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Ins_Form_Label);
        initWidget(a);
    }

    private void initWidget(TypedArray a) {
        mTextLabel = (TextView) findViewById(R.id.tv_ins_label);
        mTextValue = (TextView) findViewById(R.id.tv_ins_value);
        mImageArraow = (ImageView)findViewById(R.id.img_ins_arrow_right);
        mTipsTv = (TextView)findViewById(R.id.tv_ins_tip);
        if (a != null) {
            String name = a.getString(R.styleable.Ins_Form_Base_name);
            if (name != null) {
                mTextLabel.setText(name);
            }

            // The default of -1 means any value that is not positive, including 0, leaves the
            // layout's own label width; for example 120px gives a label exactly 120px wide,
            // centered vertically.
            int labelWidh = a.getDimensionPixelSize(
                    R.styleable.Ins_Form_Label_labelWidth, -1);
            if (labelWidh > 0) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(labelWidh,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                mTextLabel.setLayoutParams(lp);

            }

            String value = a.getString(R.styleable.Ins_Form_Base_value);
            if (value != null) {
                mTextValue.setText(value);
            }

            String hint = a.getString(R.styleable.Ins_Form_Base_hint);
            if (hint != null) {
                mTextValue.setHint(hint);
            }

            boolean enable  = a.getBoolean(R.styleable.Ins_Form_Base_enable, true);
            setEnabled(enable);

            boolean must = a.getBoolean(R.styleable.Ins_Form_Label_required, false);
            setRequired(must);
            // A resource id of 0 means the attribute is absent, and setRightImgResId then keeps
            // the layout's default image.
            int refImgId = a.getResourceId(R.styleable.Ins_Form_Label_img, 0);
            setRightImgResId(refImgId);

            a.recycle();

        }

    }

    /**
     * Passing true puts the required marker drawable to the right of the label text; the flag
     * itself is stored in the base class field.
     */
    public void setRequired(boolean must )
    {
        if(must ) {
            Drawable drawable = getResources().getDrawable(R.drawable.img_required);
            mTextLabel.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
        }
        mRequired = must;
    }
    /**
     * Replaces the label's layout params, so any other rules it had in the layout are dropped;
     * only vertical centering is added back.
     */
    public void setLabelWidth(int labelWidh)
    {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(labelWidh,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mTextLabel.setLayoutParams(lp);
    }
    public void setRightImgResId(int retImgId)
    {
        if( retImgId != 0) {
            mImageArraow.setImageResource(retImgId);
        }
    }
    public void setValue(CharSequence text)
    {
        mTextValue.setText(text);
    }
    /**
     * Takes a color resource id, not a color value, and applies it to the value's hint text only.
     */
    public void setColor(int color )
    {
        mTextValue.setHintTextColor(getResources().getColor(color));
    }
    public void setName(CharSequence text)
    {
        mTextLabel.setText(text);
    }
    public void setHint(String text)
    {
        mTextValue.setHint(text);
    }
    /**
     * Unlike setColor, this takes a resolved color value and applies it to the value text itself.
     */
    public void setTextColor(int color )
    {
        mTextValue.setTextColor(color);
    }
    /**
     * Returns the shown text without leading and trailing whitespace; an empty value gives an
     * empty string, not the hint.
     */
    public String getValue() {
        return mTextValue.getText().toString().trim();
    }

    /**
     * Besides the normal enabled state, an enabled row shows the arrow and takes taps, while a
     * disabled row stops taking taps and hides the arrow with INVISIBLE so the layout keeps its
     * space.
     */
    public void	setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        ViewGroup viewgroup =  (ViewGroup) findViewById(R.id.l_ins_row);
        if( enabled) {
            mImageArraow.setVisibility(View.VISIBLE);
            viewgroup.setClickable(true);

        }else
        {
            viewgroup.setClickable(false);
            mImageArraow.setVisibility(View.INVISIBLE);
        }

    }
    protected  void onFinishInflate () {
        super.onFinishInflate();
    }
    /**
     * mListerner is read when the tap happens, so the listener set most recently is the one
     * called. FOCUS_BLOCK_DESCENDANTS makes the row take focus itself instead of its child views.
     */
    public void setInsClickListener( InsLabelListerner listerner )
    {
           mListerner = listerner;
           ViewGroup viewgroup =  (ViewGroup) findViewById(R.id.l_ins_row);
            if  (viewgroup != null) {
                viewgroup.setOnClickListener( new OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        Intent intent = mListerner.getIntent();
                        if( intent == null)
                        {
                            mListerner.onClick(v);
                        }else{
                            // The result is passed on unchanged to the listener's onClick(keyCode,
                            // data).
                            startForICompResult(mListerner.getIntent(), new ICompForResult() {
                                @Override
                                public void onResult(int keyCode, Intent data) {
                                    mListerner.onClick(keyCode, data);
                                }
                            });
                        }
                    }
                });
                viewgroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
    }

    /**
     * setEnabled makes the inner row clickable, so it takes the taps; attaching the same listener
     * to the row as well as to this view lets those taps reach it.
     */
    public void setOnClickListener( final OnClickListener l)
    {
        super.setOnClickListener(l);
        ViewGroup viewgroup =  (ViewGroup) findViewById(R.id.l_ins_row);
        if  (viewgroup != null) {
            viewgroup.setOnClickListener(l);
            viewgroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }
    /**
     * Changes only the inner row's clickability and leaves this view's own clickable state as it
     * is.
     */
    public void setClickable(boolean clickable) {
        ViewGroup viewgroup = (ViewGroup) findViewById(R.id.l_ins_row);
        if (viewgroup != null) {
            viewgroup.setClickable(clickable);
        }
    }

    @Override
    public Object getCompomentValue() {
        EInsFormItemValue editValue = new EInsFormItemValue();
        editValue.setValue(getValue().trim());
        Log.w("View","@@get value check:"+getValue().trim());
        editValue.setKey(getCodeName());
        return editValue;
    }

    @Override
    public void setCompomentValue(Object object) {
        if ( object != null )
        {
            if (object instanceof EInsFormItemValue) {
                EInsFormItemValue editValue = (EInsFormItemValue) object;
                String valueStr = editValue.getValue().toString();
                setValue(valueStr);
            } else {
                setValue(object.toString());
            }
        }
    }

    @Override
    public void initWithModel(FormItemModel item) {
        super.initWithModel(item);
        if( item.getCode() != null ) {
            // The view id comes from the code string's hash, so equal codes get equal ids; for
            // example the code "ab" hashes to 97*31+98 = 3105, which becomes the id.
            setId(Math.abs(item.getCode().hashCode()));
        }
        if (item.getName() != null ) {
            setName(item.getName());
        }

        if (item.getCode() != null ) {
            setCodeName(item.getCode());
        }

        if ( item.getTips() != null ) {
            setTips(item.getTips());
        }
        if ( item.getStyle() != null )
        {
            // A numeric style such as "2" is passed to setShowstyle, while non-numeric text is
            // ignored and the current style stays.
            try {
                int intS = Integer.parseInt(item.getStyle());
                setShowstyle(intS);
            }catch(Exception e){

            }
        }

        // The hint is applied only when there is no value to show, so a model carrying both
        // displays its value.
        if( !TextUtils.isEmpty(item.getValue() ) ) {
            setValue(item.getValue());
        }else if( !TextUtils.isEmpty(item.getHint()) ) {
            mTextValue.setHint(item.getHint());
        }
        if( item.isRequired()) {
            setmRequired(true);
        }
        final String callback = item.getCallback();
        if( !TextUtils.isEmpty(item.getCallback())){
            // The override above puts this listener on the inner row too, so a tap fires the
            // model's callback event with a null argument.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    insComomentListner.triggerEvent(callback,null);
                }
            });
        }



    }

    /**
     * Unlike setEnabled, this changes only the base enabled state and leaves the arrow and the
     * row's clickability unchanged.
     */
    public void setEnable( boolean enabled )
    {
        super.setEnabled(enabled);
    }

    @Override
    public void setTips(String tips) {
        mTipsTv.setVisibility(VISIBLE);
        mTipsTv.setText(tips);
    }


}
