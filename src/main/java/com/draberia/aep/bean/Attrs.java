/*
 * Holds a Serializable list of Row items. It starts empty, not null, so getRow can be iterated
 * before any setRow.
 */
package com.draberia.aep.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 属性列表（attrs.row）
 */
public class Attrs implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<Row> row = new ArrayList<Row>();

    public ArrayList<Row> getRow() {
        return row;
    }

    public void setRow(ArrayList<Row> row) {
        this.row = row;
    }
}
