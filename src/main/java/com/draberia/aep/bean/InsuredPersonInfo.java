/*
 * Serializable insured-person record adding one AgentInfoBean.PersonInfo row to what
 * BaseInsuredInfo provides.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 被保人信息
 *
 */
public class InsuredPersonInfo extends BaseInsuredInfo  implements Serializable {

    private static final long serialVersionUID = 1L;

    AgentInfoBean.PersonInfo row;

    public AgentInfoBean.PersonInfo getRow() {
        return row;
    }

    public void setRow(AgentInfoBean.PersonInfo row) {
        this.row = row;
    }

}
