/*
 * Stand-in for the Tencent COS SDK's CosDirectory: a directory listed in a COS directory.
 */
package com.tencent.cos.bean;

public class CosDirectory {

    private String name;
    private long crtime;

    public CosDirectory(String name, long crtime) {
        this.name = name;
        this.crtime = crtime;
    }

    public String getName() {
        return name;
    }

    public long getCrtime() {
        return crtime;
    }
}
