/*
 * Stand-in for the Tencent COS SDK's CosFile: a file listed in a COS directory.
 */
package com.tencent.cos.bean;

public class CosFile {

    private String name;

    public CosFile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
