/*
 * Base fragment that forwards its lifecycle to an optional IQuoteFragmentListner:
 * onActivityCreated calls initQuoteInfo then onCreate, and onStart calls the listener's onStart.
 */
package com.draberia.aep.fragment;

import android.app.Fragment;
import android.os.Bundle;

public class QuoteBaseFragment extends Fragment {

    /**
     * Optional; set it before the activity is created, or the initQuoteInfo and onCreate callbacks
     * are skipped for that instance.
     */
    private IQuoteFragmentListner iQuoteFragmentListner;

    public IQuoteFragmentListner getIQuoteFragmentListner() {
        return iQuoteFragmentListner;
    }

    public void setIQuoteFragmentListner(IQuoteFragmentListner iQuoteFragmentListner) {
        this.iQuoteFragmentListner = iQuoteFragmentListner;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (iQuoteFragmentListner != null) {
            iQuoteFragmentListner.onStart();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (iQuoteFragmentListner != null) {
            iQuoteFragmentListner.initQuoteInfo();
            iQuoteFragmentListner.onCreate();
        }
    }
}
