/*
 * Builds an InsAdjustCoverage view for form items of type InsAdjustCoverage. The view starts full
 * width and hidden until setVehiclePrice decides to show it. A null JSON object, or a failure
 * during construction, yields null.
 */
package com.draberia.aep.insforms;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altalix.insforms.InsFormUIInterfaceMaker;

import org.json.JSONObject;

public class InsFormUIMakeAdjustCoverage implements InsFormUIInterfaceMaker {
    /**
     * Holds one empty string as the only sub-type this maker reports.
     */
    private static String[] TYPES = {""};

    @Override
    public String getType() {
        return "InsAdjustCoverage";
    }

    @Override
    public String[] getTypes() {
        return TYPES;
    }

    @Override
    public View createFormItem(Activity activity, LayoutInflater layoutInflater, ViewGroup viewGroup, JSONObject jObj) {
        View view = null;
        if (jObj != null) {
            try {
                InsAdjustCoverage insAdjustCoverage = new InsAdjustCoverage(activity);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                insAdjustCoverage.setLayoutParams(params);
                insAdjustCoverage.setVisibility(View.GONE);
                view = insAdjustCoverage;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }
}
