/*
 * Stand-in for the Bluetooth ID-card reader's ReadCardUtils (a device). Plain: no reader is ever
 * found, so a read reports Error.ERR_PORT to the caller's handler: message 0 (read starts), then
 * message 3 with arg2 = the error code.
 */
package cn.com.shptbm.idcr;

import android.content.Context;
import android.os.Handler;

public class ReadCardUtils {

    private Handler mHandler;

    public ReadCardUtils(Context context, Handler handler) {
        mHandler = handler;
    }

    public void startRead() {
        mHandler.sendEmptyMessage(0);
        mHandler.sendMessage(mHandler.obtainMessage(3, 0, Error.ERR_PORT));
    }

    public void selectDevice() {
        mHandler.sendMessage(mHandler.obtainMessage(3, 0, Error.ERR_PORT));
    }

    public void stopRead() {
    }
}
