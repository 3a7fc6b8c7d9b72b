/*
 * Bean for an insurer: id, name and a list of Supplier entries.
 */
package com.draberia.aep.bean;

import java.util.ArrayList;

/**
 * 保险公司及其供应商（PROVIDER/Search 的 result）
 */
public class Insurance {

    String id;
    String name;
    /**
     * Starts empty, so it can be iterated before any set. setSupplierList replaces the list object
     * outright and may set it to null.
     */
    ArrayList<Supplier> supplierList = new ArrayList<Supplier>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Supplier> getSupplierList() {
        return supplierList;
    }

    public void setSupplierList(ArrayList<Supplier> supplierList) {
        this.supplierList = supplierList;
    }
}
