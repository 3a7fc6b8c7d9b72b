/*
 * Stand-in for the Tencent COS SDK's Message: the result of a COS call (code 0 is success).
 */
package com.tencent.cos.bean;

public class Message {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
