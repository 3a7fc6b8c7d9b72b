/*
 * Turns JSON arrays of form items into views by sending each item's type string to a registered
 * maker. Each call to getInsFormUIFactory builds a new factory that preloads the default makers
 * into its own map. createForms walks the array, and createFormItem builds one view through the
 * matching maker, gives it an id derived from its code and recurses into nested items for panels.
 * The caller then adds each view to the parent, followed by an optional divider. findViewByCode
 * uses the same code-to-id mapping to find a built view in the hosting activity.
 */
package com.altalix.insforms;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draberia.zzb.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单UI工厂：构造时通过loadUIMakers加载默认的UI生成器，<br>
 * 可通过{@link #addUIMaker(InsFormUIInterfaceMaker)}添加与JSON中type对应的UI生成器；<br>
 * 通过静态getInsFormUIFactory()获取实例，再用createForms(**)生成视图<br>
 */
public class InsFormUIFactoryImpl  implements InsFormUIFactoryInterface{

    public static final String TAG = "InsFormUIFactoryImpl";
    /**
     * Writes a debug log under TAG and skips null messages.
     */
    private void Log(String tip){
        if (tip!=null) {
            Log.d(TAG, tip);
        }
    }

    private Context mContext;
    /**
     * Maps each type string to its maker; a later registration under the same key replaces the
     * earlier one.
     */
    private HashMap<String, InsFormUIInterfaceMaker> mInsFormUIMakerManager;


    private InsFormUIFactoryImpl(Context context){
        mContext = context;
        loadUIMakers();
    }

    private LayoutInflater mInflater;

    private void loadUIMakers(){
        mInsFormUIMakerManager = new HashMap<String, InsFormUIInterfaceMaker>();
        // The inflater must be set here, because createFormItem passes it to every maker and
        // getDividerLine depends on it.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        InsFormUIInterfaceMaker labelMaker = new InsFormUIMakerLabel();
        addUIMaker(labelMaker);
        InsFormUIInterfaceMaker editTextMaker = new InsFormUIMakeEdittext();
        addUIMaker(editTextMaker);
        InsFormUIInterfaceMaker datePickMaker = new InsFormUIMakeDatePick();
        addUIMaker(datePickMaker);
        InsFormUIInterfaceMaker spinnerMaker = new InsFormUIMakeSpinner();
        addUIMaker(spinnerMaker);
        InsFormUIInterfaceMaker insureMaker = new InsFormUIMakeInsure();
        addUIMaker(insureMaker);
        InsFormUIInterfaceMaker panelInsFormMaker = new InsFormUIMakeInsPanel();
        addUIMaker(panelInsFormMaker);
        InsFormUIInterfaceMaker slipeButtonMaker = new InsFormUIMakerSlipeButton();
        addUIMaker(slipeButtonMaker);
        InsFormUIInterfaceMaker insureMaker1=new InsFormUIMakeNewEquipmentInsure();
        addUIMaker(insureMaker1);
        InsFormUIInterfaceMaker insureMaker2=new InsFormUIMakeEditInsure();
        addUIMaker(insureMaker2);
    }
    /**
     * Registers the maker under getType and again under each alias from getTypes, so one maker can
     * serve several type strings. A null maker is ignored.
     */
    @Override
    public void addUIMaker(InsFormUIInterfaceMaker maker){
        if (maker!=null) {
            mInsFormUIMakerManager.put(maker.getType(), maker);
            if(maker.getTypes()!=null){
                String[] ms = maker.getTypes();
                for (int i=0;i<ms.length;i++) {
                    mInsFormUIMakerManager.put(ms[i], maker);
                }
            }
        }
    }

    /**
     * Returns a new instance on each call, so makers added through addUIMaker on one factory are
     * unknown to any other.
     */
    public static InsFormUIFactoryInterface getInsFormUIFactory(Context context){
        InsFormUIFactoryImpl f = new InsFormUIFactoryImpl(context);
        return f;
    }

    /**
     * Always returns null; the built views are only added to the root as a side effect. JSON that
     * cannot be parsed is printed, and nothing is added.
     */
    @Override
    public View createForms(Activity mActivity, ViewGroup mRootGroupView, String formitemsJsonstr) {
        try {
            JSONArray items = new JSONArray(formitemsJsonstr);
            createForms(mActivity, mRootGroupView, items);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    private View getDividerLine(Context context){
        View view = null;
        if (mInflater!=null) {
            view  = mInflater.inflate(R.layout.divider_line_at_insform_items, null);
        }
        return view;
    }

    /**
     * Returns the root once all items are processed. It returns null for a null array, or when a
     * JSONException stops the loop partway, and views added before that point stay in place.
     */
    @Override
    public View createForms(Activity mActivity, ViewGroup mRootGroupView, JSONArray formitems) {

        if (formitems!=null) {
            try {
                for (int i =0; i<formitems.length(); i++) {
                    if (formitems.get(i) instanceof JSONObject) {
                        JSONObject layoutObj = formitems.getJSONObject(i);
                        View view = createFormItem(mActivity, mRootGroupView, layoutObj);

                        // An item whose type has no maker, or whose maker returns null, adds
                        // neither a view nor a divider.
                        if (view!=null) {
                            mRootGroupView.addView(view);
                            // JSON中未定义dividerLine属性时默认显示分隔线
                            boolean flag = true;
                            // Example: {"type":"DatePick","dividerLine":false} adds its view with
                            // no divider after it; a value that cannot be read as a boolean throws
                            // and ends the loop.
                            if(layoutObj.has("dividerLine")){
                                flag = layoutObj.getBoolean("dividerLine");
                            }
                            if (flag) {
                                View dividerline = getDividerLine(mActivity);
                                mRootGroupView.addView(dividerline);
                            }
                        }

                    }else {
                        Log(" item is not jsonobject:"+formitems.get(i).toString());
                    }
                }
                return mRootGroupView;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 解析items 数组，若父视图是InsPanel，则把子项生成到其面板中
     * @param mActivity
     * @param parentView
     * @param jObj
     * @return
     */
    private View handleChildItems(Activity mActivity, View parentView, JSONObject jObj){
        // Children are built into the panel's own view group through createForms, so they get
        // their own dividers; for any other kind of parent the nested items are ignored.
        try {
            if (jObj!=null && jObj.get("items") instanceof JSONArray) {
                // 存在子类
                JSONArray jArray = jObj.getJSONArray("items");

                if(parentView instanceof InsPanel){
                    InsPanel parent = (InsPanel) parentView;
                    return createForms(mActivity, parent.getPanelViewGroup(), jArray);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }
    /**
     * Returns null for a missing type or one with no maker. The id from code is set before nested
     * items are built. The returned view is not added to the root here; the caller adds it.
     */
    @Override
    public View createFormItem(Activity mActivity, ViewGroup mRootGroupView, JSONObject item){
        try {
            if (item!=null && item.has("type")) {
                String type = item.getString("type");
                InsFormUIInterfaceMaker maker = mInsFormUIMakerManager.get(type);
                if (maker!=null) {
                    View view = maker.createFormItem(mActivity, mInflater, mRootGroupView, item);
                    if (view!=null && item.has("code")) {
                        String code = item.getString("code");
                        int viewId = InsFormUtils.getViewIdByItemCode(code);
                        view.setId(viewId);
                    }
                    if (item.has("items")) {
                        handleChildItems(mActivity, view, item);
                    }
                    return view;
                }else{
                    Log(" 该种类型的UI 暂不支持 "+type);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The factory's context is cast to Activity, so the factory must have been created with an
     * activity. The search covers that activity's whole view hierarchy and returns null for a null
     * code or when nothing matches.
     */
    @Override
    public View findViewByCode(String code){
        View view = null;
        if (mContext!=null && code!=null) {
            int id = InsFormUtils.getViewIdByItemCode(code);
            view = ((Activity)mContext).findViewById(id);
        }
        return view;
    }
}
