/*
 * getComCode and setComCode read and write the inherited id, so setting either one changes both.
 */
package com.draberia.aep.bean;

/**
 * 发放佣金的机构：organizationalUnitList 的一项，即 BusinessOffice，其 id 在这里叫 comCode
 */
public class OrganizationalUnit extends BusinessOffice {

    private static final long serialVersionUID = 1L;

    public String getComCode() {
        return getId();
    }

    public void setComCode(String comCode) {
        setId(comCode);
    }
}
