/*
 * A form component that lets the user adjust the insured vehicle price inside a range taken from a
 * VehiclePrice. setVehiclePrice fills the edit box and the range text and decides visibility from
 * the price rule type. getmVehiclePrice then writes the edited number back into the same
 * VehiclePrice object and flags it as changed when it differs from the value setVehiclePrice put
 * in. Before any setVehiclePrice call, getmVehiclePrice returns null.
 */
package com.draberia.aep.insforms;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altalix.insforms.InsCompoment;
import com.draberia.aep.bean.VehiclePrice;
import com.draberia.aep.zhanye.R;

/**
 * 调整车价组件
 */
public class InsAdjustCoverage extends InsCompoment {
    EditText edit_vehiclePrice;
    TextView tv_vehiclePrice_range;

    public InsAdjustCoverage(Context context) {
        super(context);

        // Inflates the layout into this component itself, so initWidget can find both child views
        // directly.
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.ins_form_zzb_adjust_coverage, this);
        initWidget(null);
    }


    private void initWidget(TypedArray paramTypedArray) {
        this.edit_vehiclePrice = ((EditText) findViewById(R.id.edit_adjust_coverage_vehiclePrice));
        this.tv_vehiclePrice_range = ((TextView) findViewById(R.id.tv_vehiclePrice_range));
    }

    public String getInputVehiclePrice() {
        return this.edit_vehiclePrice.getText().toString();
    }

    /**
     * Null input keeps the previous state. Rule type "0" starts the box at the minimum, "1" at the
     * maximum and "2" at the user's value, and that start value becomes the baseline in price. Any
     * other type leaves both the box and the baseline as they were.
     */
    public void setVehiclePrice(VehiclePrice vehiclePrice) {
        if (null != vehiclePrice) {
            this.mVehiclePrice = vehiclePrice;
            try {
                double minReplacementValue = vehiclePrice.getMinReplacementValue();
                double maxReplacementValue = vehiclePrice.getMaxReplacementValue();
                vehiclePrice.getNewVehicleFlag();
                String str = vehiclePrice.getRulePriceProvideType();
                edit_vehiclePrice.setEnabled(true);
                tv_vehiclePrice_range.setText("调整范围: "+String.valueOf(minReplacementValue)+"~"+String.valueOf(maxReplacementValue));
                if ("0".equals(str)){
                    price = minReplacementValue;
                    edit_vehiclePrice.setText(""+minReplacementValue);
                }
                else if ("1".equals(str)){
                    price = maxReplacementValue;
                    edit_vehiclePrice.setText(""+maxReplacementValue);
                }
                else if ("2".equals(str)){
                    price=vehiclePrice.getUserReplacementValue();
                    edit_vehiclePrice.setText(""+vehiclePrice.getUserReplacementValue());
                    // With type "2" and an unlimited float price, the box is locked and the range
                    // text is replaced by a notice.
                    if (mVehiclePrice.isFloatPriceUnlimited()){
                        setVisibility(View.VISIBLE);
                        tv_vehiclePrice_range.setText("注:车价已按保险公司政策报价，故无法调整.");
                        edit_vehiclePrice.setText(""+vehiclePrice.getUserReplacementValue());
                        edit_vehiclePrice.setEnabled(false);
                    }
                }
                // Shown when the range is valid, for example 80000.0 to 120000.0, or whenever the
                // type is "2"; a zero or inverted range with any other type hides the component.
                if ((minReplacementValue > 0.0D) && (maxReplacementValue > 0.0D) && (maxReplacementValue > minReplacementValue)) {
                    setVisibility(View.VISIBLE);
                } else if ("2".equals(str)) {
                    setVisibility(View.VISIBLE);
                }  else {
                    setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // A failure while reading the price is only printed, and fields already set before
                // it keep their new values.
                e.printStackTrace();
            }

        }
    }


    VehiclePrice mVehiclePrice;
    /**
     * Baseline for change detection, set by setVehiclePrice; 0 until then.
     */
    double price=0;

    /**
     * Empty or unparsable text leaves the object as it is. The user value is truncated to an int,
     * so 99999.9 is stored as 99999, while the price string keeps the double form. A number
     * different from price switches the rule type to "2" and marks the object changed.
     */
    public VehiclePrice getmVehiclePrice() {
        String edit_price=edit_vehiclePrice.getText().toString();
        if (!TextUtils.isEmpty(edit_price)){
            try {
                double newPrice = Double.parseDouble(edit_price);
                mVehiclePrice.setVechiclePrice(""+newPrice);
                mVehiclePrice.setUserReplacementValue((int)newPrice);
                if (newPrice!=price){
                    mVehiclePrice.setRulePriceProvideType("2");
                    mVehiclePrice.setChanged(true);
                } else {
                    mVehiclePrice.setChanged(false);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return mVehiclePrice;
    }
}
