/*
 * Titled container whose body (ll_panel) can be collapsed and expanded with the arrow image or, in
 * check style, with a checkbox. A checkbox change shows or hides the body, swaps the arrow icon
 * and its clickability, then forwards to mListener. isChecked exposes that state, and
 * InsNewEquipmentInsureConfig reads it to zero its values when the box is unchecked. Layout
 * attributes from Ins_Form_Panel supply the title and arrow visibility.
 */
package com.altalix.insforms;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberia.zzb.R;

/***可折叠的表单容器 */
public class InsPanel extends InsCompoment {
    /**
     * Style codes accepted by setDisplayStyle; any other code is only logged.
     */
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_CHECK = 1;
    TextView mPanelName;

    CheckBox mPanelChecked;

    ViewGroup mLlPanel;//要整体隐藏和展开的容器
    View mImgLeftIcon;

    OnPanelCheckedChangeListener mListener;

    public void setOnPanelCheckedChangedListener(
            OnPanelCheckedChangeListener listener) {
        mListener = listener;
    }

    public interface OnPanelCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    public InsPanel(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ins_form_panel, this);
        initWidget(null);
    }

    public InsPanel(Context context, AttributeSet attributes) {
        super(context, attributes);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ins_form_panel, this);

        TypedArray typedArray = context.obtainStyledAttributes(attributes, R.styleable.Ins_Form_Panel);
        initWidget(typedArray);
    }

    View viewPanel;

    ImageView imgDir;

    /**
     * Both constructors end here. The views must be looked up before initClick, because it
     * attaches listeners to imgDir and mPanelChecked. rightIconVisiable defaults to true, and the
     * typed array is recycled after reading.
     */
    private void initWidget(TypedArray typedArray) {
        mPanelName = (TextView) findViewById(R.id.tv_ins_panel_name);
        viewPanel = findViewById(R.id.liner_panelInfo);
        imgDir = (ImageView) findViewById(R.id.img_dir_base);
        mLlPanel = (ViewGroup) findViewById(R.id.ll_panel);
        mPanelChecked = (CheckBox) findViewById(R.id.cb_panel_selected);
        initClick(mLlPanel);

        if (typedArray != null) {
            String panelName = typedArray.getString(R.styleable.Ins_Form_Panel_name);
            boolean rightIconVisiable = typedArray.getBoolean(R.styleable.Ins_Form_Panel_rightIconVisiable, true);
            if (!rightIconVisiable) {
                imgDir.setVisibility(View.GONE);
            }

            if (panelName != null) {
                mPanelName.setText(panelName);
            }
            typedArray.recycle();
        }
    }

    /**
     * An arrow click flips the target between VISIBLE and GONE, showing icon_maxmize while
     * collapsed and icon_mimimize while expanded.
     */
    public void initClick(final View targetView) {
        imgDir.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (targetView.getVisibility() == View.VISIBLE) {
                    targetView.setVisibility(View.GONE);
                    imgDir.setImageResource(R.drawable.icon_maxmize);
                } else {
                    targetView.setVisibility(View.VISIBLE);
                    imgDir.setImageResource(R.drawable.icon_mimimize);
                }
            }
        });

        mPanelChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Unchecking also makes the arrow non-clickable, so the body cannot be expanded again
            // until the box is rechecked.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    targetView.setVisibility(View.VISIBLE);
                    imgDir.setImageResource(R.drawable.icon_mimimize);
                    imgDir.setClickable(true);
                } else {
                    targetView.setVisibility(View.GONE);
                    imgDir.setImageResource(R.drawable.icon_maxmize);
                    imgDir.setClickable(false);
                }

                if (mListener != null) {
                    mListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

    }


    public ViewGroup getPanelViewGroup() {
        return mLlPanel;
    }

    /**
     * The name goes to both the title text and the checkbox label, so it shows in either display
     * style.
     */
    public void setName(CharSequence name) {
        if (name != null) {
            mPanelName.setText(name);
            mPanelChecked.setText(name);
        }
    }

    /***设置容器显示样式
     * @param styletypeId  STYLE_NORMAL为普通样式
     */
    public void setDisplayStyle(int styletypeId) {
        if (styletypeId == STYLE_NORMAL) {
            if (mPanelChecked != null) {
                mPanelChecked.setVisibility(View.GONE);
            }
            if (mPanelName != null) {
                mPanelName.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.img_biao).setVisibility(View.VISIBLE);
        } else if (STYLE_CHECK == styletypeId) {
            // When the box was unchecked, checking it here fires the listener, which expands the
            // body and notifies mListener.
            if (mPanelChecked != null) {
                mPanelChecked.setVisibility(View.VISIBLE);
                mPanelChecked.setChecked(true);
            }
            if (mPanelName != null) {
                mPanelName.setVisibility(View.GONE);
            }
            findViewById(R.id.img_biao).setVisibility(View.GONE);
        } else {
            Log.e("InsPanel", styletypeId + "  未定义");
        }

    }

    /***checkbox 样式是否被选中**/
    public boolean isChecked() {
        return mPanelChecked.isChecked();
    }

    public void setPanelChecked(Boolean ischecked) {
        mPanelChecked.setChecked(ischecked);
    }

    /**
     * A resourceId of -1 hides the arrow. A non-null listener replaces the toggle listener set in
     * initClick, while null keeps it.
     */
    public void setRightIconSrc(int resourceId, OnClickListener listener) {
        if (resourceId != -1) {
            imgDir.setImageResource(resourceId);
        } else {
            imgDir.setVisibility(View.GONE);
        }

        if (listener != null) {
            imgDir.setOnClickListener(listener);
        }
    }

}
