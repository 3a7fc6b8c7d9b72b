/*
 * Builds an insurance adjustment row: a new BWInsureItem wrapped in an InsInsureConfig view,
 * filled from the item's label, maxpay options, code, ncfCode, price, selected maxpay, id, hint
 * and tips. Absent keys are skipped, except ncfCode and tips, which are set to null. Any exception
 * is printed and the method returns null, so one bad field drops the whole item.
 */
package com.altalix.insforms;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altalix.insforms.view.BWInsureItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsFormUIMakeAdjustInsure implements InsFormUIInterfaceMaker {

    @Override
    public String getType() {
        return "InsureAdjustItem";
    }

    private static String[] TYPES = {""};
    @Override
    public String[] getTypes() {
        return TYPES;
    }

    @Override
    public View createFormItem(Activity mActivity, LayoutInflater inflater, ViewGroup mRootGroupView, JSONObject item) {
        try {
            if (item!=null) {
                BWInsureItem insureItem = new BWInsureItem();

                InsInsureConfig insure = new InsInsureConfig(mActivity, insureItem);
                // Full parent width with content height makes the row span its container.
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                insure.setLayoutParams(p);
                if (item.has("label")) {
                    insure.setName(item.getString("label"));
                }
                // Each maxpayOption entry becomes one option, so
                // [{"amount":"5","remark":"x"},{"amount":"10"}] gives two options, the second
                // without a mark. An entry that is not an object throws and drops the whole item.
                if (item.has("maxpayOption") && item.get("maxpayOption") instanceof JSONArray) {
                    JSONArray options =  item.getJSONArray("maxpayOption");
                    BWInsureItem.BWMaxpayOption[] l  = new BWInsureItem.BWMaxpayOption[options.length()];
                    for (int j=0; j< l.length; j++) {
                        l[j] = new BWInsureItem.BWMaxpayOption();
                        JSONObject m = options.getJSONObject(j);
                        if (m.has("amount")) {
                            l[j].setAccount(m.getString("amount"));
                        }
                        if (m.has("remark")) {
                            l[j].setMark(m.getString("remark"));
                        }
                    }
                    insure.setOptions(l);
                }
                if (item.has("code")) {
                    insure.setCode(item.getString("code"));
                }
                if (item.has("ncfCode")) {
                    insure.setNCFCode(item.getString("ncfCode"));
                }else{
                    insure.setNCFCode(null);
                }
                if (item.has("price")) {
                    insure.setPrice(item.getString("price"));
                }
                if (item.has("maxpay")) {
                    insure.setSelectedValue(item.getString("maxpay"));
                }
                if (item.has("id")) {
                    // The id is stored as the view's tag, in string form.
                    insure.setTag(item.getString("id"));
                }

                if (item.has("hint")) {
                    insure.setEditHint(item.getString("hint"));
                }
                if (item.has("tips")) {
                    insure.setTips(item.getString("tips"));
                }else{
                    insure.setTips(null);
                }

                return insure;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
