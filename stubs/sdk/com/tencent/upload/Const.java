/*
 * Stand-in for the Tencent COS upload SDK's Const: the kinds of stored object.
 */
package com.tencent.upload;

public class Const {

    public enum FileType {
        File
    }
}
