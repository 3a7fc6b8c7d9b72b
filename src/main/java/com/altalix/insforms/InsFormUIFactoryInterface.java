/*
 * Declares how callers build form views from JSON item definitions, register makers for item
 * types, and later find a built view by its item code.
 */
package com.altalix.insforms;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

public interface InsFormUIFactoryInterface {
    public View createFormItem(Activity mActivity, ViewGroup mRootGroupView,JSONObject item);
    public View createForms(Activity mActivity, ViewGroup mRootGroupView,String formitemsJsonstr);
    public View createForms(Activity mActivity, ViewGroup mRootGroupView,JSONArray formitems);
    public View findViewByCode(String code);


    /**
     * 添加UI构造器{@link InsFormUIInterfaceMaker}，按其类型注册<br>
     */
    public void addUIMaker(InsFormUIInterfaceMaker maker);
}
