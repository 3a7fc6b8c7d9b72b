/*
 * Wires the business-insurance form logic onto the components the base controller supplies, and
 * moves values between those components and JSON. init() walks getAllComponents() once. Insure
 * configs get this controller as their change listener. The slip button gets buy/not-buy and
 * checkbox handlers. The panel with code BussinessInsure gets a checked-change handler whose kind
 * depends on whether a slip button came earlier in the list. Selection changes on VehicleDemageIns
 * cascade to dependent configs before reaching an optional outside listener, and Ncf-prefixed
 * codes fall back to the view of the unprefixed code.
 */
package com.draberia.aep.insforms;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONObject;
import com.altalix.insforms.AbsInsFormsController;
import com.altalix.insforms.BaseInsureConfig;
import com.altalix.insforms.EInsFormItemList;
import com.altalix.insforms.EInsFormItemValue;
import com.altalix.insforms.InsCompoment;
import com.altalix.insforms.InsFormUtils;
import com.altalix.insforms.InsInsureConfig;
import com.altalix.insforms.InsPanel;
import com.altalix.insforms.OnInsInsureItemChangListener;
import com.altalix.insforms.ext.InsBisInsSlipeButton;
import com.altalix.insforms.view.BWInsureItem;
import com.altalix.views.ViewSlipeButton;

import java.util.ArrayList;

/**
 * Acts as the change listener for every BaseInsureConfig in the form, then relays each event to
 * mOnInsInsureItemChangListener.
 */
public class DefaultInsConfigController extends AbsInsFormsController implements OnInsInsureItemChangListener {
    /**
     * Filled by init() and null until then; getInsComponment iterates it with no null check, so
     * lookups by code need init() to have run first.
     */
    ArrayList<InsCompoment> mAllInsCompoment;
    /**
     * Set when init() reaches the slip-button component, so a panel earlier in the component list
     * still sees null here.
     */
    InsBisInsSlipeButton mInsBisInsSlipeButton;

    /**
     * Optional outside listener, called after this controller has applied its own cascade for the
     * same event.
     */
    private OnInsInsureItemChangListener mOnInsInsureItemChangListener;
    private boolean mIsinitOK = false;

    public DefaultInsConfigController(Context context, ViewGroup rootview) {
        super(context, rootview);
    }

    @Override
    public void init() {
        // A null list leaves every listener unset and keeps mAllInsCompoment null, which
        // getInsFormsValues treats as an empty form.
        mAllInsCompoment = getAllComponents();
        if (mAllInsCompoment == null) return;
        for (int i = 0; i < mAllInsCompoment.size(); i++) {
            InsCompoment insComp = mAllInsCompoment.get(i);
            // BaseInsureConfig is tested first, so a component matching several types only ever
            // takes this branch.
            if (insComp instanceof BaseInsureConfig) {
                BaseInsureConfig insInsureConfig = (BaseInsureConfig) insComp;
                insInsureConfig.setOnInsInsureItemChangeListener(this);

            } else if (insComp instanceof InsBisInsSlipeButton) {
                mInsBisInsSlipeButton = (InsBisInsSlipeButton) insComp;
                setInsBisInsSlipeButton(mInsBisInsSlipeButton);
            } else if (insComp instanceof InsPanel) {
                // Only the panel whose id matches the BussinessInsure code is wired. Which handler
                // it gets depends on list order: if the slip button appeared earlier the renewal
                // handler is used, otherwise the plain extra handler.
                int viewId = InsFormUtils.getViewIdByItemCode("BussinessInsure");
                if (mInsBisInsSlipeButton != null && insComp.getId() == viewId) {
                    setRenewalQuoteBisPanel((InsPanel) insComp, "BussinessInsure");
                } else if (mInsBisInsSlipeButton == null && insComp.getId() == viewId) {
                    setOnPanelCheckExtra((InsPanel) insComp, "BussinessInsure");
                }

            }
        }

    }

    /**
     * Linear scan that compares each component id with the absolute hash of the code and returns
     * the first match, or null when none matches.
     */
    public InsCompoment getInsComponment(String code) {
        InsCompoment mCompoment;
        for (int i = 0; i < mAllInsCompoment.size(); i++) {
            mCompoment = mAllInsCompoment.get(i);
            if (mCompoment.getId() == Math.abs(code.hashCode())) {
                return mCompoment;
            }
        }
        return null;
    }

    /**
     * Keeps the BussinessInsure panel and the optional InactiveBussinessInsure panel in step with
     * the slip button. Both are looked up in the root view on every event, so each handler acts on
     * whatever views are in the tree at that moment.
     */
    private void setInsBisInsSlipeButton(final InsBisInsSlipeButton insBisInsSlipeButton) {
        insBisInsSlipeButton.setOnSlipeStateChangedListener(new ViewSlipeButton.OnSlipeStateChangedListener() {
            @Override
            public void OnSlipeStateChanged(com.altalix.views.ViewSlipeButton view, String value) {
                Log.d(TAG, value);
                int viewId = InsFormUtils.getViewIdByItemCode("BussinessInsure");
                InsPanel mPanel = (InsPanel) getmRootView().findViewById(viewId);
                InsPanel mInactiveBussinessInsure = null;

                int inactiveViewId = InsFormUtils.getViewIdByItemCode("InactiveBussinessInsure");
                View extraView = getmRootView().findViewById(inactiveViewId);
                if (extraView != null && extraView instanceof InsPanel) {
                    mInactiveBussinessInsure = (InsPanel) extraView;
                }

                // For the buy label, a required config forces both panels checked and visible.
                // Otherwise the checkbox is shown and ticked as same-as-last-year, and panel
                // visibility is left to the checkbox handler below.
                if (value.equals("购买")) {
                    if (insBisInsSlipeButton.isRequiredInsConfig()) {
                        mPanel.setPanelChecked(true);
                        mPanel.setVisibility(View.VISIBLE);

                        if (mInactiveBussinessInsure != null) {
                            mInactiveBussinessInsure.setPanelChecked(true);
                            mInactiveBussinessInsure.setVisibility(View.VISIBLE);
                        }
                    } else {
                        insBisInsSlipeButton.setCheckBoxVisiable(true);
                        insBisInsSlipeButton.setIsSameLastYear(true);
                    }

                } else if (value.equals("不购买")) {
                    // For the not-buy label the checkbox and both panels are hidden and unchecked;
                    // any other label leaves everything unchanged.
                    insBisInsSlipeButton.setCheckBoxVisiable(false);
                    mPanel.setVisibility(View.GONE);
                    mPanel.setPanelChecked(false);
                    if (mInactiveBussinessInsure != null) {
                        mInactiveBussinessInsure.setVisibility(View.GONE);
                        mInactiveBussinessInsure.setPanelChecked(false);
                    }
                }
            }
        });

        // A required config always shows and checks both panels, whatever isChecked is. Otherwise
        // a ticked box hides both panels and an unticked box shows them, and in both cases their
        // checked state is left as it was.
        insBisInsSlipeButton.setCheckBoxListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int viewId = InsFormUtils.getViewIdByItemCode("BussinessInsure");
                InsPanel mPanel = (InsPanel) getmRootView().findViewById(viewId);

                InsPanel mInactiveBussinessInsure = null;

                int inactiveViewId = InsFormUtils.getViewIdByItemCode("InactiveBussinessInsure");
                View extraView = getmRootView().findViewById(inactiveViewId);

                if (extraView != null && extraView instanceof InsPanel) {
                    mInactiveBussinessInsure = (InsPanel) extraView;
                }

                if (insBisInsSlipeButton.isRequiredInsConfig()) {
                    mPanel.setVisibility(View.VISIBLE);
                    mPanel.setPanelChecked(true);
                    if (mInactiveBussinessInsure != null) {
                        mInactiveBussinessInsure.setVisibility(View.VISIBLE);
                        mInactiveBussinessInsure.setPanelChecked(true);
                    }
                } else if (isChecked) {
                    mPanel.setVisibility(View.GONE);

                    if (mInactiveBussinessInsure != null) {
                        mInactiveBussinessInsure.setVisibility(View.GONE);
                    }
                } else {
                    mPanel.setVisibility(View.VISIBLE);
                    if (mInactiveBussinessInsure != null) {
                        mInactiveBussinessInsure.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


    }

    /**
     * Used when no slip button came before the panel. Unchecking BussinessInsure also unchecks the
     * InactiveBussinessInsure component, found through getInsComponment; checking it changes
     * nothing else.
     */
    void setOnPanelCheckExtra(InsPanel panel, final String code) {
        panel.setOnPanelCheckedChangedListener(new InsPanel.OnPanelCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if ("BussinessInsure".equals(code)) {
                    InsCompoment mInactiveBussinessInsureCompoment = getInsComponment("InactiveBussinessInsure");
                    if (!isChecked && mInactiveBussinessInsureCompoment != null && mInactiveBussinessInsureCompoment instanceof InsPanel) {
                        InsPanel insPanel = (InsPanel) mInactiveBussinessInsureCompoment;
                        insPanel.setPanelChecked(false);
                    }
                }

            }
        });
    }

    /**
     * When the button reports same-as-last-year and the config is not required, both panels start
     * hidden and unchecked.
     */
    private void setRenewalQuoteBisPanel(final InsPanel panel, final String code) {
        if (mInsBisInsSlipeButton != null && mInsBisInsSlipeButton.isSameLastYear() && !mInsBisInsSlipeButton.isRequiredInsConfig()) {
            panel.setVisibility(View.GONE);
            panel.setPanelChecked(false);
            int inactiveViewId = InsFormUtils.getViewIdByItemCode("InactiveBussinessInsure");
            View extraView = getmRootView().findViewById(inactiveViewId);
            if (extraView != null && extraView instanceof InsPanel) {
                InsPanel mInactiveBussinessInsure = (InsPanel) extraView;
                mInactiveBussinessInsure.setVisibility(View.GONE);
                mInactiveBussinessInsure.setPanelChecked(false);
            }
        }

        if (panel != null) {
            // Unchecking the panel turns the slip button off, but only while that button is shown
            // on screen, and then unchecks the inactive panel in the same way as
            // setOnPanelCheckExtra.
            panel.setOnPanelCheckedChangedListener(new InsPanel.OnPanelCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mInsBisInsSlipeButton != null && mInsBisInsSlipeButton.isShown()) {
                        //获取商业险是否购买按钮
                        if (!isChecked)
                            mInsBisInsSlipeButton.setOn(false);
                    }

                    if ("BussinessInsure".equals(code)) {
                        InsCompoment mInactiveBussinessInsureCompoment = getInsComponment("InactiveBussinessInsure");
                        if (!isChecked && mInactiveBussinessInsureCompoment != null && mInactiveBussinessInsureCompoment instanceof InsPanel) {
                            InsPanel insPanel = (InsPanel) mInactiveBussinessInsureCompoment;
                            insPanel.setPanelChecked(false);
                        }
                    }

                }
            });

        }

    }

    /**
     * get InsFormsValues
     */
    public EInsFormItemList getInsFormsValues() {
        // Returns an empty list, never null, when init() has not filled the components.
        EInsFormItemList itemsList = new EInsFormItemList();
        if (mAllInsCompoment == null)
            return itemsList;

        for (int i = 0; i < mAllInsCompoment.size(); i++) {
            InsCompoment insComp = mAllInsCompoment.get(i);
            // Components whose value is null are skipped, so the list can be shorter than the
            // component count and list positions don't line up with components.
            Object value = insComp.getCompomentValue();
            if (value != null)
                itemsList.add(value);
        }

        return itemsList;
    }


    /**
     * get InsForms Json Values
     */
    public String getInsFormsJSONValue() {
        EInsFormItemList list = getInsFormsValues();
        // Serialized with fastjson; initFormsByJsonValues parses the same EInsFormItemList type
        // back in.
        String jsonValue = JSONObject.toJSONString(list);
        return jsonValue;
    }

    /**
     * InitForm By Json Value
     *
     * @param json
     */
    public void initFormsByJsonValues(String json) {
        if (json == null) return;
        // A null string, or a parse result of null, leaves the form untouched.
        EInsFormItemList list = JSONObject.parseObject(json, EInsFormItemList.class);
        if (list != null) {
            initFormsValues(list);
        }
    }

    /**
     * InitForm By InsFormsValues
     *
     * @param itemList
     */
    public void initFormsValues(EInsFormItemList itemList) {
        if (itemList == null) return;
        int count = itemList.getCount();

        for (int i = 0; i < count; i++) {
            EInsFormItemValue item = itemList.get(i);
            // Items without a key can't be matched to a view and are skipped.
            if (item.getKey() == null) continue;

            View view = getInsureConfig(item.getKey());

            //unsupport NCF set value for default
            if (item.getKey().startsWith(getNcfStartsWith()) || item.getMaxPayOptionRows() == null || item.getMaxPayOptionRows().length <= 0) {
                if(view instanceof InsCompoment) {
                    InsCompoment insConfigComp = (InsCompoment) view;
                    if (insConfigComp != null) {
                        insConfigComp.setCompomentValue(item);
                    }
                }
                continue;
            }

            BWInsureItem.BWMaxpayOption[] rows = item.getMaxPayOptionRows();
            // The new rows are set before the selection is applied. When a selected option is
            // present it is passed together with the value; otherwise only the value is passed.
            if (view instanceof InsInsureConfig) {
                InsInsureConfig insInsureConfig = (InsInsureConfig) view;
                insInsureConfig.setOptions(rows);

                if (!TextUtils.isEmpty(item.getSelectedOption())) {
                    insInsureConfig.setSelectedValue(item.getSelectedOption(), item.getValue().toString());
                } else {
                    insInsureConfig.setSelectedValue(item.getValue().toString());
                }

            } else if(view instanceof InsCompoment) {
                InsCompoment insConfigComp = (InsCompoment) view;
                if (insConfigComp != null) {
                    insConfigComp.setCompomentValue(item);
                }
            }
        }
    }

    /**
     * get insure config view
     *
     * @param code
     * @return
     */
    private View getInsureConfig(String code) {
        View view = null;
        if (code != null) {
            // Tries the exact code first. An Ncf-prefixed code with no view of its own falls back
            // to the unprefixed code, so NcfGlassIns resolves to the GlassIns view.
            int viewId = InsFormUtils.getViewIdByItemCode(code);
            view = getmRootView().findViewById(viewId);

            if (view == null && code.startsWith(getNcfStartsWith())) {
                String tempCode = code.substring(getNcfStartsWith().length());
                viewId = InsFormUtils.getViewIdByItemCode(tempCode);
                view = getmRootView().findViewById(viewId);
            }

        }
        return view;
    }

    /**
     * NCF is a special prefix with ins item code for NCFXXXCode
     *
     * @return
     */
    private String getNcfStartsWith() {
        return "Ncf";
    }

    /**
     * Moves the config to position 0, then clears and disables its NCF item if its selected value
     * is now "0". Codes with no view, or whose view is not an InsInsureConfig, are ignored.
     */
    private void setNotInsured(String insureCode) {

        View view = getInsureConfig(insureCode);
        if (view != null && view instanceof InsInsureConfig) {
            InsInsureConfig insureConfig = (InsInsureConfig) view;
            if (insureConfig != null) {
                insureConfig.setSelected(0);
                onSelectedNotInsured(insureConfig);
            }
        }

    }

    /**
     * As in setNotInsured, codes absent from the form are skipped silently, so cascade targets can
     * be missing without error.
     */
    private void setEnabled(String insureCode, boolean enabled) {
        View view = getInsureConfig(insureCode);
        if (view != null && view instanceof InsInsureConfig) {
            InsInsureConfig insureConfig = (InsInsureConfig) view;
            if (insureConfig != null) {
                insureConfig.setEnabled(enabled);
            }
        }
    }

    /**
     * Compares the selected value string with "0"; any other value leaves the NCF item alone.
     */
    private void onSelectedNotInsured(BaseInsureConfig insInsureConfig) {
        if (insInsureConfig != null && insInsureConfig.getSelectedValue().equals("0")) {
            insInsureConfig.setNCFChecked(false);
            insInsureConfig.setNcfItemEnable(false);
        }
    }

    /**
     * Re-enables the NCF item but does not re-check it, so NCF stays off after the config returns
     * from not insured.
     */
    private void onSelectedInsured(BaseInsureConfig insInsureConfig) {
        if (insInsureConfig != null && !insInsureConfig.getSelectedValue().equals("0")) {
            insInsureConfig.setNcfItemEnable(true);
        }
    }

    /**
     * Replaces any earlier listener; null stops forwarding.
     */
    public void setOnInsInsureItemChangListener(OnInsInsureItemChangListener mOnInsInsureItemChangListener) {
        this.mOnInsInsureItemChangListener = mOnInsInsureItemChangListener;
    }

    @Override
    public void onStart() {
        mIsinitOK = true;
    }


    /**
     * Position 0 means not insured. For VehicleDemageIns, going to 0 resets five dependent configs
     * to 0 and disables four of them; SpecifyingPlantCla is reset but stays enabled. Any other
     * position re-enables all six. The outside listener is called last, after the cascade.
     */
    @Override
    public void OnItemSelectedChange(BaseInsureConfig insureConfig, int pos) {

        String insureItemCode = insureConfig.getInsureItemCode();
        if (pos == 0) {
            // no insure operation
            onSelectedNotInsured(insureConfig);

            if (insureItemCode != null && insureItemCode.equals("VehicleDemageIns")) {
                setNotInsured("ScratchIns");
                setEnabled("ScratchIns", false);

                setNotInsured("GlassIns");
                setEnabled("GlassIns", false);

                setNotInsured("CombustionIns");
                setEnabled("CombustionIns", false);

                setNotInsured("WadingIns");
                setEnabled("WadingIns", false);

                setNotInsured("SpecifyingPlantCla");

                setNotInsured("VehicleDemageMissedThirdPartyCla");
                setEnabled("VehicleDemageMissedThirdPartyCla", false);
            }
        } else {
            onSelectedInsured(insureConfig);

            if (insureItemCode != null && insureItemCode.equals("VehicleDemageIns")) {
                setEnabled("ScratchIns", true);
                setEnabled("GlassIns", true);
                setEnabled("CombustionIns", true);
                setEnabled("WadingIns", true);
                setEnabled("SpecifyingPlantCla", true);
                setEnabled("VehicleDemageMissedThirdPartyCla", true);
            }
        }

        if (mOnInsInsureItemChangListener != null) {
            mOnInsInsureItemChangListener.OnItemSelectedChange(insureConfig, pos);
        }
    }


    @Override
    public void onNCFCheckChange(BaseInsureConfig insureConfig, boolean ncfChecked) {
        String insureItemCode = insureConfig.getInsureItemCode();
        Log.d(TAG, "ItemCode:  " + insureItemCode + "   ncfChecked:" + ncfChecked);

        if (mOnInsInsureItemChangListener != null) {
            mOnInsInsureItemChangListener.onNCFCheckChange(insureConfig, ncfChecked);
        }
    }

    public static final String TAG = "InsConfigController";
}
