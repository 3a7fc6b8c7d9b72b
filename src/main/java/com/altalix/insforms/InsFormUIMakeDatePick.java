/*
 * Builds a date field as an InsLabel showing the item's label and value with a calendar icon, and
 * binds an InsLabelDatePick helper to it; exceptions are printed and give null.
 */
package com.altalix.insforms;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draberia.zzb.R;

import org.json.JSONObject;

public class InsFormUIMakeDatePick implements InsFormUIInterfaceMaker {



    @Override
    public String getType() {
        return "DatePick";
    }

    private static String[] TYPES = {""};
    @Override
    public String[] getTypes() {
        return TYPES;
    }
    /**
     * Holds only the helper for the item built most recently, because the factory uses a single
     * instance of this maker for every DatePick item.
     */
    InsLabelDatePick mInsLabelDatePick;
    @Override
    public View createFormItem(Activity mActivity, LayoutInflater inflater, ViewGroup mRootGroupView, JSONObject item) {
        if (item!=null) {
            try {
                InsLabel insLabel = new InsLabel(mActivity);
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                insLabel.setLayoutParams(p);
                if (item.has("label")) {
                    insLabel.setName(item.getString("label"));
                }
                if (item.has("value")) {
                    insLabel.setValue(item.getString("value"));
                }
                // The calendar icon is set on every date field, whatever the JSON says.
                insLabel.setRightImgResId(R.drawable.icon_calendar);
                mInsLabelDatePick = new InsLabelDatePick(mActivity, insLabel);
                return insLabel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
