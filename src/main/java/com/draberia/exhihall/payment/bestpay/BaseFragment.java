/*
 * Empty subclass of the framework Fragment that adds no fields or methods.
 */
package com.draberia.exhihall.payment.bestpay;

import android.app.Fragment;

public class BaseFragment extends Fragment{
}
