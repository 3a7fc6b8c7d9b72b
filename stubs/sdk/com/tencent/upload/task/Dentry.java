/*
 * Stand-in for the Tencent COS upload SDK's Dentry: a stored object's entry.
 */
package com.tencent.upload.task;

public class Dentry {

    public String accessUrl;
}
