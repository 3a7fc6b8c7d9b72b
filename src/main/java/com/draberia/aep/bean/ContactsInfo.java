package com.draberia.aep.bean;

/**
 * 联系人信息（quoteInfo.contactsInfo），与 MultiQuoteInfo 的 contactsInfo 同为 PersonInfo
 */
public class ContactsInfo extends AgentInfoBean.PersonInfo {

    /**
     * This adds no fields or methods to PersonInfo.
     */
    private static final long serialVersionUID = 1L;
}
