/*
 * A labelled on/off switch form field that inflates its own layout holding a title label and a
 * ViewSlipeButton, then maps between the switch state and form values. Construction inflates the
 * layout, reads the optional XML attributes into the switch texts, and then places the switch to
 * the right of the label. Form data arrives through initWithModel or setCompomentValue. It leaves
 * through getCompomentValue as an EInsFormItemValue whose value is "1" or "0". When the model
 * names a callback, switch changes are forwarded under that name to the inherited component
 * listener.
 */
package com.altalix.insforms;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalix.model.FormItemModel;
import com.altalix.views.ViewSlipeButton;
import com.draberia.zzb.R;

/**
 * 滑动按钮扩展的组件
 * 
 * @category ui
 * 
 */
public class InsSlipeButton extends InsCompoment {
    /**
     * Placement codes accepted by setGravity; each one maps to a single RelativeLayout rule
     * applied to the switch.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;
    public static final int RIGHT_OF = 4;

    protected TextView mTextLabel;
    protected ViewSlipeButton mViewSlpieButton;
    Context mContext;

    public InsSlipeButton(Context context) {
        super(context);
        init(context, null);

    }

    public InsSlipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Inflation must come first because initWidget looks up the label and switch inside the
     * inflated layout, and setGravity needs both of those views, so the three steps run in this
     * order. attrs is null when the one-argument constructor is used.
     */
    protected void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ins_form_slipebutton_new,
                InsSlipeButton.this);
        TypedArray mArray = context.obtainStyledAttributes(attrs, R.styleable.Ins_Form_SlipeButton);
        initWidget(mArray);
        setGravity(RIGHT_OF);
    }

    /**
     * Rules are added to the switch's existing layout params rather than replacing them, so
     * earlier rules stay in force. An unknown code adds no rule but still reapplies the params and
     * requests a layout.
     */
    @Override
    public void setGravity(int gravity) {
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mViewSlpieButton.getLayoutParams();
        switch (gravity) {
        case LEFT:
            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            break;
        case RIGHT:
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            break;
        case TOP:
            rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            break;
        case BOTTOM:
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            break;
        case RIGHT_OF:
            rl.addRule(RelativeLayout.RIGHT_OF, mTextLabel.getId());
        }
        mViewSlpieButton.setLayoutParams(rl);
        mViewSlpieButton.requestLayout();
    }

    public void setOnSlipeStateChangedListener(ViewSlipeButton.OnSlipeStateChangedListener onSlipeStateChangedListener) {
        if (mViewSlpieButton != null)
            mViewSlpieButton.setOnSlipeStateChangedListener(onSlipeStateChangedListener);
    }

    // 初始化组件参数
    protected void initWidget(TypedArray mArray) {
        mTextLabel = (TextView) findViewById(R.id.tv_ins_label);
        mViewSlpieButton = (ViewSlipeButton) findViewById(R.id.isb_ins_slipe_btn);
        // leftname becomes the on text shown on the left and rightname becomes the off text on the
        // right. Null attributes leave the switch's own texts unchanged. The TypedArray is
        // recycled here, so it must not be read after this call.
        if (mArray != null) {
            // 提前把参数读取出来
            String name = mArray.getString(R.styleable.Ins_Form_SlipeButton_leftname);
            String offText = mArray.getString(R.styleable.Ins_Form_SlipeButton_rightname);
            setOffText(offText);
            setOnText(name);
            mArray.recycle();
        }
    }

    /**
     * 设置On或者off的状态
     * 
     * @param isOn
     */
    public void setOn(boolean isOn) {
        // Maps the boolean onto the switch's RIGHT_ON or LEFT_OFF tab; does nothing until the
        // switch view has been found.
        if (mViewSlpieButton != null) {
            if (isOn) {
                mViewSlpieButton.setCurrentDrayTab(ViewSlipeButton.RIGHT_ON);
            } else {
                mViewSlpieButton.setCurrentDrayTab(ViewSlipeButton.LEFT_OFF);
            }

        }
    }

    public boolean isON() {
        return mViewSlpieButton.isON();

    }

    /**
     * 设置右边显示的文字
     * 
     * @param offText
     */
    public void setOffText(String offText) {
        if (offText != null && mViewSlpieButton != null) {
            mViewSlpieButton.setRightView(offText);
        }
    }

    /**
     * 设置左边显示的文字
     * 
     * @param onText
     */
    public void setOnText(String onText) {
        if (onText != null && mViewSlpieButton != null) {
            mViewSlpieButton.setLeftView(onText);
        }
    }

    /**
     * 设置Tiltle的名称
     * 
     * @param name
     */
    public void setName(String name) {
        if (name != null && mTextLabel != null) {
            mTextLabel.setText(name);
        }
    }

    /**
     * 获取组件的名字
     */
    public String getName() {
        // One specific label text is swapped for a shorter one, and every other label is returned
        // as displayed. This name is written into the result of getCompomentValue.
        String name = mTextLabel.getText().toString();
        if (name.equals("代缴车船税")) {
            name = "车船税";
        }
        return name;
    }

    @Override
    public void setCompomentValue(Object value) {
        // Only EInsFormItemValue input is used, and its key always becomes the code name. "1"
        // turns the switch on and "0" turns it off. Any other text is parsed as a number: for
        // example "2.5" turns it on and "0.5" turns it off, while unparseable text keeps the
        // default 0 and turns it off. A null value changes only the key.
        if (value != null && value instanceof EInsFormItemValue) {
            EInsFormItemValue model = ((EInsFormItemValue) value);
            setCodeName(model.getKey());
            if (model.getValue() != null) {
                // 数据初始化
                if (model.getValue().equals("1")) {
                    setOn(true);
                } else if (model.getValue().equals("0")) {
                    setOn(false);
                } else {
                    float valueFlot = 0f;
                    try {
                        valueFlot = Float.parseFloat(model.getValue().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (valueFlot >= 1)
                        setOn(true);
                    else
                        setOn(false);
                }

            }
        }
    }

    @Override
    public void setValue(CharSequence value) {
        mViewSlpieButton.setSelValue((String) value);
    }

    @Override
    public String getValue() {

        return mViewSlpieButton.getSelValue();
    }

    @Override
    public Object getCompomentValue() {
        // When this field sits inside an InsPanel that is unchecked, the reported value is forced
        // to "0" whatever the switch shows.
        String overRideStr = null;

        if (getParentComp() != null && (getParentComp() instanceof InsPanel)) {

            InsPanel panel = ((InsPanel) getParentComp());
            if (!panel.isChecked()) {
                overRideStr = "0";
            }

        }

        EInsFormItemValue model = new EInsFormItemValue();
        model.setKey(getCodeName());
        if (isON()) {
            model.setValue("1");
        } else {
            model.setValue("0");
        }
        model.setName(getName());
        // Applied after the normal on/off value so that the panel state wins.
        if (overRideStr != null) {
            model.setValue(overRideStr);
        }
        return model;

    }

    @Override
    public void initWithModel(FormItemModel model) {
        super.initWithModel(model);
        if (model.getCode() != null) {
            // The id is derived from the code, so the same code always gives the same view id.
            setId(Math.abs(model.getCode().hashCode()));

        }

        if (model.getName() != null) {
            setName(model.getName());
        }
        if (model.getCode() != null) {
            setCodeName(model.getCode());
        }

        if (model.getTips() != null) {
            setTips(model.getTips());
        }

        // Options need at least two entries: the first becomes the left on text and the second the
        // right off text. Extra entries are ignored, and a single entry changes nothing.
        if (model.getOptions() != null) {
            String[] arr = new String[0];
            arr = model.getOptions().toArray(arr);
            if (arr.length > 1) {
                setOnText(arr[0]);
                setOffText(arr[1]);
            }
        }
        final String callback = model.getCallback();
        // With a non-empty callback name, each switch change is logged and passed as (callback,
        // new value) to the inherited listener if one is attached. Without a callback name, no
        // change listener is installed.
        if (!TextUtils.isEmpty(callback)) {
            setOnSlipeStateChangedListener(new ViewSlipeButton.OnSlipeStateChangedListener() {
                @Override
                public void OnSlipeStateChanged(ViewSlipeButton slipeButton, String value) {
                    Log.w("InSlipeButton", "@@InsSlipeButton:" + value);

                    if (insComomentListner != null) {
                        insComomentListner.triggerEvent(callback, value);
                    }
                }
            });
        }
        // The model value goes to the switch's own selection value, which is also what setValue
        // writes and getValue reads.
        if (model.getValue() != null) {
            mViewSlpieButton.setSelValue(model.getValue());
        }

    }

    @Override
    public void setEnabled(boolean able) {
        mViewSlpieButton.setEnabled(able);
    }
}
