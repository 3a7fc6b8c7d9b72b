/*
 * Bean for one office: id, full and short name, address and nodeLevel, each with a getter and
 * setter. OrganizationalUnit extends it and reuses id under another name.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 网点/机构（organizationalUnitList 的一项）
 */
public class BusinessOffice implements Serializable {

    private static final long serialVersionUID = 1L;

    String id;
    String name;
    String shortName;
    String address;
    String nodeLevel;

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

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNodeLevel() {
        return nodeLevel;
    }

    public void setNodeLevel(String nodeLevel) {
        this.nodeLevel = nodeLevel;
    }

    /**
     * Returns name, so anything that shows the object through toString shows the office's full
     * name. It returns null while name is unset.
     */
    @Override
    public String toString() {
        return name;
    }
}
