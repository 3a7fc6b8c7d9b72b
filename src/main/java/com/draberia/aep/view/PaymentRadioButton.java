/*
 * A RadioButton subclass that adds no behaviour; its three constructors pass their arguments
 * straight to RadioButton so it can be built in code or inflated from XML.
 */
package com.draberia.aep.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class PaymentRadioButton extends RadioButton {

    public PaymentRadioButton(Context context) {
        super(context);
    }

    public PaymentRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaymentRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
