package com.draberia.aep.view;

import android.view.View;

/**
 * Callback for a RadioLayout whose checked state has changed.
 */
public interface OnRadioButtonCheckedChangedListener{
     /**
      * button is the row that changed, not its inner RadioButton.
      */
     void onCheckedChanged(View button, boolean isChecked);
}
