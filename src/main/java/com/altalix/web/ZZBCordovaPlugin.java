/*
 * Base Cordova plugin giving subclasses UI helpers on the plugin's activity: a short toast, an
 * alert with one confirm button, and a single reusable waiting dialog held in mWaitingDialog.
 * showWaitingDialog creates that dialog or, while one is showing, updates it in place through
 * updateWaitingDialog. Both dismiss methods close it only when it is showing. Exceptions from
 * dialog calls are caught and printed rather than thrown.
 */
package com.altalix.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.altalix.ui.WaitingDialog;
import com.draberia.zzb.R;

import org.apache.cordova.api.CordovaPlugin;

public class ZZBCordovaPlugin extends CordovaPlugin {

    protected WaitingDialog mWaitingDialog;

    public void showToast(String msg) {
        // Skips a null message, or a plugin with no activity, instead of failing.
        if (msg == null || cordova.getActivity() == null) {
            return;
        }
        Toast.makeText(cordova.getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showDialog(String msg) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(cordova.getActivity());
        dlg.setMessage(msg);
        dlg.setNeutralButton("确认", null);
        // Any exception from show() is printed and ignored.
        try {
            dlg.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showWaitingDialog(String title, String msg, String key, String progressBar) {

        try {
            // A dialog already on screen is updated in place rather than stacked with a second
            // one.
            if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                updateWaitingDialog(title, msg, key);
            } else {
                mWaitingDialog = null;
                mWaitingDialog = new WaitingDialog(cordova.getActivity(), R.style.WaitingDialog);
                mWaitingDialog.setTitle(title);
                mWaitingDialog.setMessage(msg);
                // A null key clears the dialog's context key; any other key is stored on the
                // dialog.
                if (key == null) {
                    mWaitingDialog.setCancelable(false);
                    mWaitingDialog.setContextKey(null);
                } else {
                    mWaitingDialog.setCancelable(true);
                    mWaitingDialog.setContextKey(key);
                }
                mWaitingDialog.setCancelable(true);
                // On cancel, the dialog's context key is logged.
                mWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg) {
                        if (mWaitingDialog != null) {
                            if (mWaitingDialog.getContextKey() != null) {
                            } else {
                            }
                        }
                        Log.d("WaitingDialog", "onCancel:"+mWaitingDialog.getContextKey());
                    }
                });
            }
            mWaitingDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Has effect only while the dialog is showing; otherwise nothing changes, and the next
     * showWaitingDialog builds a fresh dialog.
     */
    public void updateWaitingDialog(String title, String msg, String key) {
        try {
            if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                mWaitingDialog.updateTitle(title);
                mWaitingDialog.setMessage(msg);

                if (key == null) {
                    mWaitingDialog.setCancelable(false);
                    mWaitingDialog.setContextKey(null);
                } else {
                    mWaitingDialog.setCancelable(true);
                    mWaitingDialog.setContextKey(key);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * mWaitingDialog stays set after dismissal, but isShowing() then reports false, so the next
     * showWaitingDialog creates a new dialog.
     */
    public void dismissWaitingDialog() {
        try {
            if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                mWaitingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs the same dismissal as dismissWaitingDialog.
     */
    public void dismissDialog() {
        try {
            if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                mWaitingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
