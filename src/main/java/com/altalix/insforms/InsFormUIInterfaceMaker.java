/*
 * Builds the view for one JSON item type; the factory registers each maker under getType and under
 * every string from getTypes.
 */
package com.altalix.insforms;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public interface InsFormUIInterfaceMaker {
    public String getType();
    public String[] getTypes();
    public View createFormItem(Activity mActivity, LayoutInflater inflater, ViewGroup mRootGroupView, JSONObject item);
}
