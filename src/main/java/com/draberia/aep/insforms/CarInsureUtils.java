/*
 * Builds a dialog view listing the car-insurance forms a robot can take, driven by a JSON table
 * that the constructor reads from the asset "insure_table.txt". createAbilitiesView first merges
 * every input mentioning lastPoliceyNum into one synthetic ability, then for each ability looks
 * each input key up in the table and turns the row into an input component by its type. Each
 * ability that yields at least one component becomes a vertical page in a ViewFlipper with a
 * matching RadioButton tab. Tab ids equal page positions, which lets the checked-change listener
 * flip pages directly.
 */
package com.draberia.aep.insforms;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.draberia.aep.bean.RegisteredRobot;
import com.draberia.aep.zhanye.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CarInsureUtils {
    private static final String tag = "CarInsureUtils";
    private Context mContext;
    private InsureTable insureTable;
    public CarInsureUtils(Context context) {
        this.mContext = context;
        // The table is parsed once per instance and shared by every later lookup and view build.
        insureTable = getInsureTableFromAssets();
    }

    public View createAbilitiesView(List<RegisteredRobot.Abilitie> abilities){
        // Mutates the caller's list in place before the loop, so the size read below already
        // counts the merged lastPoliceyNum ability at the end.
        dealAbilites(abilities);

        //可投保的车险种
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_car_insure_for_abilities, null);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_dialog_group);
        ViewFlipper viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Works because each radio button's id was set to its page index, assigned 0, 1, 2
                // in the same order the pages are added.
                viewFlipper.setDisplayedChild(checkedId);
                int displayedChild = viewFlipper.getDisplayedChild();
            }
        });

        // index counts only abilities that produced a page, while i is the position in the list;
        // e.g. if ability 0 yields nothing, ability 1 gets id 0 and tag 1.
        int index = 0;
        int size = abilities.size();
        for (int i = 0; i < size; i++) {
            RegisteredRobot.Abilitie abilitie = abilities.get(i);
            LinearLayout contentLayout = new LinearLayout(mContext);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            List<String> in = abilitie.getIn();
            StringBuilder title = new StringBuilder();
            int len = in.size();
            for (int j = 0; j < len; j++) {
                String string = in.get(j);
                // Plate number and owner name are never shown as inputs in this dialog.
                if (!"car.specific.license".equals(string)
                        && !"car.owner.name".equals(string)) {
                    // getInsureTableItem always returns a Row, empty when the key is not in the
                    // table; an empty Row has no type, so createItem returns null and the input is
                    // skipped.
                    InsureTable.Row row = getInsureTableItem(string,abilitie.getChildIns());
                    if (row != null) {
                        InsureCompoment insureCompoment = createItem(row);
                        if (insureCompoment != null) {
                            String name = row.name;
                            title.append(name);
                            // The separator depends on the input's position in the list, so inputs
                            // x and y both found give titles "X+Y", with the last input never
                            // followed by "+".
                            if (j != len - 1) {
                                title.append("+");
                            }
                            contentLayout.addView(insureCompoment.getView());
                        }
                    }
                }
            }
            abilitie.setTitle(title.toString());
            // An ability with no components gets neither a tab nor a page, and index does not
            // advance.
            if(contentLayout.getChildCount() != 0) {
                RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.radio_button_insure, null);
                // The first tab added starts checked and gets the left-edge background; the last
                // one gets the right-edge background after the loop.
                if (index == 0) {
                    radioButton.setChecked(true);
                    radioButton.setBackgroundResource(R.drawable.dialog_car_insured_rb_left);
                }
                radioButton.setText(abilitie.getTitle());
                // Zero width with weight 1 makes all tabs share the group's width equally.
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                radioButton.setId(index);
                radioButton.setTag(i);
                radioGroup.addView(radioButton, lp);
                index++;
                viewFlipper.addView(contentLayout);
            }
        }

        // A single page needs no tabs, so the group is hidden; with two or more, the last tab gets
        // the right-edge background.
        if (index > 1) {
            radioGroup.setVisibility(View.VISIBLE);
            radioGroup.getChildAt(index - 1).setBackgroundResource(R.drawable.dialog_car_insured_rb_right);
        } else {
            radioGroup.setVisibility(View.GONE);
        }

        // With no page at all, the confirm button is hidden.
        if (viewFlipper.getChildCount() == 0) {
            Button btnUnknown = (Button) view.findViewById(R.id.dialog_car_bn_sure0);
            btnUnknown.setVisibility(View.GONE);

        }
        return view;
    }

    /**
     * 从Assets中获取文件中的文字
     * @param mContext
     * @param fileName
     * @return
     */
    public static String getTextFromAssets(Context mContext, String fileName) {
        // Returns whatever was read; if the asset cannot be opened the result is "", and each line
        // read gets a "\n" appended whatever its original line ending.
        StringBuffer sb = new StringBuffer("");
        try {
            InputStream is = mContext.getResources().getAssets().open(fileName);//文件名
            // Bytes are decoded as UTF-8.
            BufferedReader bfr = new BufferedReader(new InputStreamReader(is,"utf-8"));
            try {
                String line = "";
                while ((line = bfr.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing the reader also closes the asset stream it wraps.
                    bfr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    public InsureTable getInsureTableFromAssets(){
        String tableString = getTextFromAssets(mContext, "insure_table.txt");
        InsureTable parseObject = null;
        try{
            // Any parse failure is printed and null is returned.
            parseObject  = JSON.parseObject(tableString, InsureTable.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return parseObject;
    }

    //根据key获取表中数据
    public InsureTable.Row getInsureTableItem(String key, List<String> childs) {
        // A fresh Row is filled by copying; the loop scans the whole table, so if several entries
        // share a key the last one wins.
        InsureTable.Row row = new InsureTable.Row();
        List<InsureTable.Row> table = insureTable.table;
        for (InsureTable.Row item : table) {
            if (item != null && key.equals(item.key)) {
                row.key = item.key;
                row.name = item.name;
                row.type   = item.type;
                row.items = item.items;
                row.values = item.values;

                // Children are narrowed only when both the table entry and the caller supply
                // children; kept children follow table order, e.g. table children A, B, C with
                // childs [C, A] give [A, C].
                if(item.row != null && childs != null && !childs.isEmpty()){
                    List<InsureTable.Row> newRows = new ArrayList<>();
                    boolean isOK = false;
                    for (InsureTable.Row childrow : item.row) {
                        for (String item2 : childs) {
                            // A key repeated in childs adds the same child row again.
                            if(childrow.key.equals(item2)){
                                newRows.add(childrow);
                                isOK = true;
                            }
                        }
                    }
                    // If no child matches, row.row is never assigned, so the spinner builders fall
                    // back to the items and values arrays.
                    if(isOK){
                        row.row = newRows;
                    }
                }
            }
        }
        return row;
    }
    /**
     * Returns null for a null row or a type other than text, spinner, spinner_text or date.
     */
    public InsureCompoment createItem(InsureTable.Row item) {
        InsureCompoment insureCompoment = null;
        if (item == null) {
            return insureCompoment;
        }
        if (item != null) {
            if ("text".equals(item.type)) {
                InsureEdit insureEdit = new InsureEdit(mContext);
                insureCompoment = insureEdit;
                // The view id comes from the key's hashCode, so two components built from the same
                // key get the same id.
                insureEdit.setId(item.key.hashCode());
                insureEdit.setKey(item.key);
                insureEdit.setHint("请输入"+item.name);
                return insureCompoment;
            } else if ("spinner".equals(item.type)) {
                InsureSpinner insureSpinner = new InsureSpinner(mContext);
                insureSpinner.setId(item.key.hashCode());
                insureSpinner.setKey(item.key);
                // Child rows take precedence; the items and values array names are used only when
                // there are none.
                if(item.row != null && item.row.size() > 0){
                    List<InsureSpinner.Item> entries = new ArrayList<>();
                    for (int i = 0; i < item.row.size(); i++) {
                        InsureSpinner.Item entry = new InsureSpinner.Item();
                        entry.key = item.row.get(i).key;
                        entry.name = item.row.get(i).name;
                        entry.value = item.row.get(i).value;
                        entries.add(entry);
                    }
                    insureSpinner.setEntries(entries);
                } else {
                    int id =0;
                    String[] nameEntries = null;
                    if (!TextUtils.isEmpty(item.items)) {
                        // items names a string-array resource, resolved by name in the app's own
                        // package at run time.
                        id = mContext.getResources().getIdentifier(item.items, "array", mContext.getPackageName());
                        nameEntries  = mContext.getResources().getStringArray(id);
                    }
                    // Without a separate values array, each entry's value is its display name.
                    String[] valueEntries = nameEntries;
                    if (!TextUtils.isEmpty(item.values)) {
                        id = mContext.getResources().getIdentifier(item.values, "array", mContext.getPackageName());
                        valueEntries = mContext.getResources().getStringArray(id);
                    }
                    insureSpinner.setEntries(nameEntries, valueEntries);
                }
                return insureSpinner;
            } else if ("spinner_text".equals(item.type)) {
                InsureSpinnerText insureSpinnerText = new InsureSpinnerText(mContext);
                insureSpinnerText.setId(item.key.hashCode());
                insureSpinnerText.setKey(item.key);

                // Same entry building as the spinner branch above, for the spinner_text component.
                if(item.row != null && item.row.size() > 0){
                    List<InsureSpinner.Item> entries = new ArrayList<>();
                    for (int i = 0; i < item.row.size(); i++) {
                        Log.w(tag,"@@##spinner_text:"+item.name+" "+item.value);
                        InsureSpinner.Item entry = new InsureSpinner.Item();
                        entry.key = item.row.get(i).key;
                        entry.name = item.row.get(i).name;
                        entry.value = item.row.get(i).value;
                        entries.add(entry);
                    }
                    insureSpinnerText.setEntries(entries);
                } else {
                    int id =0;
                    String[] nameEntries = null;
                    if (!TextUtils.isEmpty(item.items)) {
                        id = mContext.getResources().getIdentifier(item.items, "array", mContext.getPackageName());
                        nameEntries  = mContext.getResources().getStringArray(id);
                    }
                    String[] valueEntries = nameEntries;
                    if (!TextUtils.isEmpty(item.values)) {
                        id = mContext.getResources().getIdentifier(item.values, "array", mContext.getPackageName());
                        valueEntries = mContext.getResources().getStringArray(id);
                    }
                    insureSpinnerText.setEntries(nameEntries, valueEntries);
                }
                return insureSpinnerText;
            } else if ("date".equals(item.getType())){
                InsureDatePicker insureDatePicker = new InsureDatePicker(mContext);
                insureDatePicker.setId(item.key.hashCode());
                insureDatePicker.setKey(item.key);
                insureDatePicker.setHint("请输入"+item.name);
                return insureDatePicker;
            }
        }
        return insureCompoment;
    }

    /**
     * True if key matches any top-level row key or any non-empty child key; the break in the child
     * loop exits only that loop, but the result stays true.
     */
    private boolean checkRowIsAdd(List<InsureTable.Row> row, InsureTable.Row key) {
        boolean isAdd = false;

        for (int i = 0; i < row.size(); i++) {
            InsureTable.Row prow = row.get(i);
            Log.w(tag,"@@##check row :"+prow.getKey()+"   "+key.getKey());
            if (prow.getKey().equals(key.getKey())) {
                isAdd = true;
                break;
            }
            if (prow.row != null && prow.row.size() > 0) {
                for (InsureTable.Row crow : prow.row) {
                    Log.w(tag,"@@##check row :"+crow.getKey()+"   "+key.getKey());
                    if (!TextUtils.isEmpty(crow.getKey())&&crow.getKey().equals(key.getKey())) {
                        isAdd = true;
                        break;
                    }
                }

            }
        }
        return isAdd;
    }

    /**
     * Scans every page's components and reports a match when the candidate key contains an added
     * key, so a candidate "abcX" matches an added "abc".
     */
    public boolean checkViewIsAdd(ViewFlipper viewFlipper, InsureCompoment insureCompoment) {
        boolean isAdd = false;
        int kk = viewFlipper.getChildCount();
        for (int k = 0; k < kk; k++) {
            // Each flipper child is expected to be a LinearLayout, as createAbilitiesView builds
            // them.
            LinearLayout linearLayout = (LinearLayout) viewFlipper.getChildAt(k);
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View view = linearLayout.getChildAt(i);
                if (view instanceof InsureCompoment) {
                    InsureCompoment addedInsureCompoment = ((InsureCompoment) view);
                    if (insureCompoment.getKey().contains(addedInsureCompoment.getKey())) {
                        isAdd = true;
                        break;
                    }
                }
            }

        }

        return isAdd;
    }

    /**
     * 特殊处理，连续投保次数（lastPoliceyNum）
     * @param abilites
     */
    private void dealAbilites(List<RegisteredRobot.Abilitie> abilites) {
        boolean isRemove = false;
        List<String> childIns = new ArrayList<>();
        List<String> pins = new ArrayList<>();
        // Walks backwards so removing an ability does not shift the indexes still to visit.
        for (int i = abilites.size() - 1; i >= 0; i--) {
            RegisteredRobot.Abilitie abilitie = abilites.get(i);
            List<String> ins = abilitie.getIn();
            for (String in : ins) {
                if (in.contains("lastPoliceyNum")) {
                    //移走,如果是多项，如何处理
                    abilites.remove(abilitie);
                    isRemove = true;
                    // Each matching input is kept, so the synthetic ability below can narrow the
                    // lastPoliceyNum table row to those child keys.
                    childIns.add(in);
                }
            }
        }
        // All removed inputs end up under one appended ability whose only input is
        // "lastPoliceyNum"; createAbilitiesView then looks up that table row and keeps only the
        // children listed in childIns.
        if (isRemove) {
            RegisteredRobot.Abilitie alAbilitie = new RegisteredRobot.Abilitie();
            pins.add("lastPoliceyNum");
            alAbilitie.setIn(pins);
            alAbilitie.setName("lastPoliceyNum");
            alAbilitie.setTitle("lastPoliceyNum");
            abilites.add(alAbilitie);
            // Setting childIns after the add still takes effect, since the list holds the same
            // object.
            alAbilitie.setChildIns(childIns);
        }
    }
}
