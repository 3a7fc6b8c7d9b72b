/*
 * Stand-in for the Bluetooth ID-card reader's Error: the texts of its error codes.
 */
package cn.com.shptbm.idcr;

public class Error {

    /** No reader connected. */
    public static final int ERR_PORT = 1;

    public static String GetErrorText(int code) {
        if (code == ERR_PORT) {
            return "未连接身份证读卡器";
        }
        return "读卡失败(" + code + ")";
    }
}
