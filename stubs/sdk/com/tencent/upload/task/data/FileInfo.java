/*
 * Stand-in for the Tencent COS upload SDK's FileInfo: an uploaded file.
 */
package com.tencent.upload.task.data;

public class FileInfo {

    public String url;
}
