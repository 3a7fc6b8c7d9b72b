/*
 * Offers a choice between manual entry and a second input mode through two buttons and reports the
 * choice to an OnClickMode listener that the host sets. onCreate caches the activity; onCreateView
 * inflates the layout, wires the manual button to this fragment and hands the second button to
 * ViewPermissionUtils under the "MLD" permission. With no listener set, every choice is ignored.
 */
package com.draberia.aep.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.altalix.utils.ViewPermissionUtils;
import com.draberia.aep.view.InsLabelImgPicker;
import com.draberia.aep.zhanye.R;

public class SelectInputModeFragment extends QuoteBaseFragment implements View.OnClickListener {
    Activity mActivity;
    Button mManualModeBtn;
    Button mAvoidModeBtn;

    InsLabelImgPicker mInsLabelImgPicker;
    OnClickMode mOnClickMode;

    public InsLabelImgPicker getImgPicker() {
        return mInsLabelImgPicker;
    }

    public OnClickMode getOnClickMode() {
        return mOnClickMode;
    }

    public void setOnClickMode(OnClickMode mOnClickMode) {
        this.mOnClickMode = mOnClickMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onCreate runs before onCreateView, so init can pass a non-null
        // activity to the permission check.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root the attach flag has no effect; the inflated view itself is returned and
        // attached by the fragment manager.
        View view = inflater.inflate(R.layout.switch_mode, null, true);
        mManualModeBtn = (Button) view.findViewById(R.id.manual_mode);
        // Only the manual button is registered with this listener here; the second button's action
        // is wired in init through the permission callback.
        mManualModeBtn.setOnClickListener(this);
        mAvoidModeBtn = (Button) view.findViewById(R.id.avoid_mode);
        mInsLabelImgPicker = (InsLabelImgPicker) view.findViewById(R.id.ins_label_image_info);
        init();
        return view;
    }

    private void init() {
        // The checkOpen callback forwards to clickAvoidMode, reading mOnClickMode when it fires,
        // so a listener set after onCreateView is still used.
        ViewPermissionUtils.checkViewPermission(mActivity, mAvoidModeBtn, "MLD", new ViewPermissionUtils.ViewPermissionInterface() {
            @Override
            public void checkOpen() {
                // 权限是打开状态
                if (mOnClickMode != null){
                    mOnClickMode.clickAvoidMode();
                }
            }

            @Override
            public boolean checkCloseVisible() {
                //权限是关闭状态，按钮是否可见。默认true（不可见），可以选择不进行处理
                return true;
            }

            @Override
            public boolean checkCloseInVisible() {
                //权限是关闭状态，按钮是否不可用。默认true（不可以/不可上传 读取）。可以选择不进行处理
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id matching neither button, or a null listener,
        // does nothing.
        int i = v.getId();
        if (i == R.id.manual_mode) {
            if (mOnClickMode != null) {
                mOnClickMode.clickManualMode();
            }
        } else if (i == R.id.avoid_mode) {
            if (mOnClickMode != null) {
                mOnClickMode.clickAvoidMode();
            }
        }
    }

    /**
     * Implemented by the host to react to each mode choice.
     */
    public interface OnClickMode{
        public abstract void clickManualMode();
        public abstract void clickAvoidMode();
    }

}
