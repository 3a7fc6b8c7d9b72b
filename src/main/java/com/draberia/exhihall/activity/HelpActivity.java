/*
 * Calls only the superclass onCreate and sets no content view.
 */
package com.draberia.exhihall.activity;

import android.app.Activity;
import android.os.Bundle;

public class HelpActivity extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
