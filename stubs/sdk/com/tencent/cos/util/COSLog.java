/*
 * Stand-in for the Tencent COS SDK's COSLog: Debug on prints each request URL.
 */
package com.tencent.cos.util;

public class COSLog {

    public static boolean Debug = false;
}
