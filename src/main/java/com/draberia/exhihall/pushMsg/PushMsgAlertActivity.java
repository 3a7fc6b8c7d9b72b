/*
 * Shows a dialog that cannot be cancelled, with a pushed title and text, and uses the message type
 * to decide what its confirm button does. For type TIPS the button only dismisses the dialog; any
 * other type, including none, makes it open the login screen.
 */
package com.draberia.exhihall.pushMsg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class PushMsgAlertActivity extends Activity {
    public static final String EXTRA_TITILE = "title";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_TYPE = "type";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITILE);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        // Defaults to true, so only TIPS turns off the jump to login; QUIT, EXIT and unknown types
        // keep it.
        boolean showPositiveButton = true;
        if(type != null) {
            if(type.equalsIgnoreCase("TIPS")) {
                showPositiveButton = false;
            } else if(type.equalsIgnoreCase("QUIT")) {
                showPositiveButton = true;
            } else if(type.equalsIgnoreCase("EXIT")) {
                showPositiveButton = true;
            }
        }
        showAlert(title, text, showPositiveButton);
    }
    
    public void showAlert(String title, String msg, boolean showPositiveButton) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        // A missing or empty title falls back to a fixed default heading.
        if(title != null && title.length() > 0) {
            dlg.setTitle(title);
        } else {
            dlg.setTitle("温馨提示");
        }
        if(msg != null) dlg.setMessage(msg);
        // With cancelling off, the back key cannot dismiss the dialog, so the button is the only
        // way out.
        dlg.setCancelable(false);
        dlg.setOnCancelListener(null);
        if(showPositiveButton) {
            dlg.setNeutralButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    quitToLoginActivity();
                }
            });
        } else {
            dlg.setNeutralButton("确认", null);
        }
        dlg.show();
    }
    
    private void quitToLoginActivity() {
        Intent intent = new Intent();
        // Opens the login screen by implicit action, with flags that clear the existing activity
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("com.draberia.action.fhbx.login");
        startActivity(intent);
    }
}
