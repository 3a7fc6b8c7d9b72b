/*
 * Shows a pager where the user picks how a policy is entered, with a manual button and an OCR
 * button, and keeps the choice in mProcessType. onCreateView inflates the layout and stores the
 * host activity, and onDispaly later uses that activity to find both buttons, so onCreateView has
 * to run first. The OCR choice also starts a component through the host, which must be a
 * BaseActivity, and keeps the album id that component returns.
 */
package com.draberia.aep.inspager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.altalix.ui.InsPager;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.base.ICompForResult;

/**
 * 选择投保方式的pager
 */
public class InsPagerSelectInputModel extends InsPager {

    public static final String PHOTOINFO_INTENT = "photoinfo";
    public static final String TAG = "InsPagerAvoidInput";
    public static final String TYPE_PROCESS_OCR = "OCR";
    public static final String TYPE_PROCESS_NORMAL = "NORMAL";

    Activity context;
    View mRootView;
    String mPlateNumber;
    String mCarOwnerName;
    /**
     * Holds TYPE_PROCESS_NORMAL or TYPE_PROCESS_OCR after a button click, and null before any
     * click.
     */
    private String mProcessType;
    private String mAvoidInputFlag;
    /**
     * Album id read from the ALBUMID extra of an OK result; any other result code leaves the
     * earlier value in place.
     */
    private String mAvoidInputAlbumId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Fragment-->onCreateView");
        mRootView = inflater.inflate(R.layout.switch_mode, null);
        this.context = getActivity();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "Fragment-->onActivityCreated");
    }

    @Override
    public void onNext() {
    }

    @Override
    public void onPrevious() {
    }

    @Override
    public void onDispaly() {
        // Buttons are looked up in the activity's view tree rather than mRootView, so they must be
        // on screen when onDispaly runs; each call replaces the earlier listeners.
        Button manualMode = (Button) context.findViewById(R.id.manual_mode);
        manualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProcessType = TYPE_PROCESS_NORMAL;
            }
        });
        Button avoidMode = (Button) context.findViewById(R.id.avoid_mode);
        avoidMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProcessType = TYPE_PROCESS_OCR;
                final Intent carIntent = null;
                // The cast throws ClassCastException if the host activity is not a BaseActivity.
                final BaseActivity baseActivity = (BaseActivity) context;
                baseActivity.startForICompResult(carIntent, new ICompForResult() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            mAvoidInputAlbumId = data.getStringExtra("ALBUMID");
                            Log.d(TAG, "ALBUMID  " + mAvoidInputAlbumId);
                        }
                    }
                });
            }
        });
    }

    public void setPlateNum(String plateNum) {
        this.mPlateNumber = plateNum;
    }
}
