/*
 * Holds one saved insurance configuration: coverage items, a user remark, a config name,
 * attributes, and the last policy numbers and effective and expiry dates, all kept as strings.
 * Coverage items come in three shapes: a single ensureItem, the ensureItemList, and an InsureItems
 * wrapper whose row list is created on first access. The static traslateMaxpayName parses an
 * EnsureItem's maxpay and price strings as floats and turns them into display text, returning a
 * copy when the amount is positive.
 */
package com.draberia.aep.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InsureConfig implements Serializable {

    /**
     * A fixed id lets objects serialized earlier still deserialize; changing it makes those
     * streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 3462553252025990136L;
    public EnsureItem ensureItem;
    private InsureItems insureItems;
    /**
     * Starts as an empty list, but setEnsureItemList accepts null, and after that
     * getEnsureItemList returns null.
     */
    public ArrayList<EnsureItem> ensureItemList = new ArrayList<>();
    private String userRemark;
    private String configName;
    private Attrs attrs;
    // 下次商业保险到期时间
    String businessInsInvalidDate;
    // 下次交强险到期時間
    String trafficInsInvalidDate;
    // 上次商业保险起保日期
    String businessInsEffectDate;
    // 上次交强险起保日期
    String trafficInsEffectDate;
    // 上次交强险保单号
    String lastComulsoryPoliceyNum;
    // 上次商业险保单号
    String lastCommercialPoliceyNum;

    public String getLastComulsoryPoliceyNum() {
        return lastComulsoryPoliceyNum;
    }

    public void setLastComulsoryPoliceyNum(String lastComulsoryPoliceyNum) {
        this.lastComulsoryPoliceyNum = lastComulsoryPoliceyNum;
    }

    public String getLastCommercialPoliceyNum() {
        return lastCommercialPoliceyNum;
    }

    public void setLastCommercialPoliceyNum(String lastCommercialPoliceyNum) {
        this.lastCommercialPoliceyNum = lastCommercialPoliceyNum;
    }

    public Attrs getAttrs() {
        return attrs;
    }

    public void setAttrs(Attrs attrs) {
        this.attrs = attrs;
    }

    public String getBusinessInsEffectDate() {
        return businessInsEffectDate;
    }

    public void setBusinessInsEffectDate(String businessInsEffectDate) {
        this.businessInsEffectDate = businessInsEffectDate;
    }

    public String getBusinessInsInvalidDate() {
        return businessInsInvalidDate;
    }

    public void setBusinessInsInvalidDate(String businessInsInvalidDate) {
        this.businessInsInvalidDate = businessInsInvalidDate;
    }

    public String getTrafficInsEffectDate() {
        return trafficInsEffectDate;
    }

    public void setTrafficInsEffectDate(String trafficInsEffectDate) {
        this.trafficInsEffectDate = trafficInsEffectDate;
    }

    public String getTrafficInsInvalidDate() {
        return trafficInsInvalidDate;
    }

    public void setTrafficInsInvalidDate(String trafficInsInvalidDate) {
        this.trafficInsInvalidDate = trafficInsInvalidDate;
    }

    /**
     * Created lazily here because InsureItems is a non-static inner class, so it needs this
     * InsureConfig as its enclosing instance. Callers therefore never see null unless they call
     * setInsureItems(null) and then read the field another way.
     */
    public InsureItems getInsureItems() {
        if (insureItems == null) {
            insureItems = new InsureItems();
        }
        return insureItems;
    }

    public void setInsureItems(InsureItems insureItems) {
        this.insureItems = insureItems;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String comment) {
        userRemark = comment;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public EnsureItem getEnsureItem() {
        return ensureItem;
    }

    public void setEnsureItem(EnsureItem ensureItem) {
        this.ensureItem = ensureItem;
    }

    public ArrayList<EnsureItem> getEnsureItemList() {
        return ensureItemList;
    }

    public void setEnsureItemList(ArrayList<EnsureItem> ensureItemList) {
        this.ensureItemList = ensureItemList;
    }

    /**
     * 对一些险种的保额显示做翻译：保额小于等于0.0时，将maxpay设为null并返回原对象；保额大于0.0时返回带有显示文字的新对象，
     * 玻璃单独破碎险、倒车镜车灯损坏险和事故责任免赔率的保额转换成对应的选项文字。保额为空或解析出错时返回null
     */
    public static EnsureItem traslateMaxpayName(EnsureItem item) {
        // A null item also fails inside this try: the catch logs the exception and the method
        // returns null. The same happens for an unparsable maxpay and, on the positive path, for a
        // null name or a null or unparsable price.
        try {
            if (item.maxpay == null || "".equals(item.maxpay)) {
                return null;
            }
            float maxpayInt = Float.parseFloat(item.maxpay);

            // For zero or negative amounts, the input object itself is changed and returned, not a
            // copy, so the caller's item loses its maxpay. No name, code or price checks run on
            // this path.
            if (maxpayInt <= 0f) {
                item.maxpay = null;
                return item;
            } else {
                // The copy takes only code, name, maxpay and price. extra, selectedOption and
                // maxpayOption are not carried over, and the no-arg constructor gives the copy a
                // fresh empty maxPayOptions list.
                EnsureItem retItem = new EnsureItem();
                retItem.setCode(item.getCode());
                retItem.setName(item.getName());
                retItem.setMaxpay(item.getMaxpay());
                retItem.setPrice(item.getPrice());
                // Any amount up to 1 first becomes the generic insured label, and the checks below
                // may overwrite it. Example: "0.5" on an ordinary item gives that label, "500000"
                // keeps "500000", and for the glass coverage 1 ends as domestic glass.
                if (maxpayInt == 1f || maxpayInt < 1f) {
                    retItem.maxpay = "投保";
                }
                // Matches by display name, not by code, and calls equals on item.name, so a null
                // name throws and the method returns null.
                if (item.name.equals("玻璃单独破碎险")) {// 玻璃单独破碎险比较特殊 只有两个选项
                    // 国产玻璃 和
                    // 进口玻璃;1表示国产，2表示进口
                    if (maxpayInt == 1f) {
                        retItem.maxpay = "国产玻璃";
                    } else if (maxpayInt == 2f) {
                        retItem.maxpay = "进口玻璃";
                    }
                }
                // Here 3 maps to the generic insured label even though it is above 1; other values
                // above 1 keep the raw amount text.
                if (item.name.equals("倒车镜车灯损坏险")) {// 倒车镜车灯特殊，有三个选项
                    if (maxpayInt == 1f) {
                        retItem.maxpay = "国产玻璃";
                    } else if (maxpayInt == 2f) {
                        retItem.maxpay = "进口玻璃";
                    } else if (maxpayInt == 3f) {
                        retItem.maxpay = "投保";
                    }
                }
                // Matched by code, not by name: values 1, 2 and 3 become franchise-rate levels I,
                // II and III.
                if ("AccidentfranchiseCla".equals(item.code)) {
                    if (maxpayInt == 0f) {
                        retItem.maxpay = "险别不投保";
                    } else if (maxpayInt == 1f) {
                        retItem.maxpay = "事故责任免赔率I";
                    } else if (maxpayInt == 2f) {
                        retItem.maxpay = "事故责任免赔率II";
                    } else if (maxpayInt == 3f) {
                        retItem.maxpay = "事故责任免赔率III";
                    }
                }
                // Price is parsed only on the positive path. A price of 0 is shown as "--", and
                // any other price keeps its text. Example: maxpay "2", glass name and price "0"
                // give imported glass with price "--".
                float price = Float.parseFloat(item.price);
                if (price == 0F) {
                    retItem.price = "--";
                }
                return retItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One selectable amount paired with a mark string. It declares no serialVersionUID, so the JVM
     * computes one from the class shape.
     */
    public static class MaxPayOptionRow implements Serializable {
        String amount;
        String mark;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getMark() {
            return mark;
        }

        public void setMark(String mark) {
            this.mark = mark;
        }
    }

    public static class MaxpayOption implements Serializable {
        ArrayList<MaxPayOptionRow> row;

        public ArrayList<MaxPayOptionRow> getRow() {
            return row;
        }

        public void setRow(ArrayList<MaxPayOptionRow> row) {
            this.row = row;
        }

    }

    /**
     * Non-static, so each instance holds a reference to its enclosing InsureConfig, and
     * serializing it also writes out that config.
     */
    public class InsureItems implements Serializable {
        ArrayList<EnsureItem> row;

        /**
         * Creates the list on first call, so getRow never returns null, even after setRow(null).
         */
        public ArrayList<EnsureItem> getRow() {
            if (row == null) {
                row = new ArrayList<>();
            }
            return row;
        }

        public void setRow(ArrayList<EnsureItem> row) {
            this.row = row;
        }

    }

    /**
     * One coverage entry. Its maxpay and price are strings that traslateMaxpayName parses as
     * floats, and it also carries optional extra text, a selected option and amount choices.
     */
    public static class EnsureItem implements Serializable {

        private static final long serialVersionUID = -1342069735564576382L;
        String code;
        String name;
        String maxpay;
        String price;
        String extra;
        /**
         * Starts as "" rather than null, so an unselected item reads as empty text.
         */
        String selectedOption = "";// 选中的保额
        List<MaxPayOptionRow> maxPayOptions;
        /**
         * A separate holder from maxPayOptions; setting one does not touch the other.
         */
        MaxpayOption maxpayOption;

        /**
         * Unlike the no-arg constructor, this one leaves maxPayOptions null, so code reading
         * getMaxPayOptions must allow for null.
         */
        public EnsureItem(String code, String name, String maxpay) {
            this.code = code;
            this.name = name;
            this.maxpay = maxpay;
        }

        public EnsureItem() {

            maxPayOptions = new ArrayList<>();
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getSelectedOption() {
            return selectedOption;
        }

        public void setSelectedOption(String selectedOption) {
            this.selectedOption = selectedOption;
        }

        public MaxpayOption getMaxpayOption() {
            return maxpayOption;
        }

        public void setMaxpayOption(MaxpayOption maxpayOption) {
            this.maxpayOption = maxpayOption;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public List<MaxPayOptionRow> getMaxPayOptions() {
            return maxPayOptions;
        }

        public void setMaxPayOptions(List<MaxPayOptionRow> maxPayOptions) {
            this.maxPayOptions = maxPayOptions;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMaxpay() {
            return maxpay;
        }

        public void setMaxpay(String maxpay) {
            this.maxpay = maxpay;
        }

    }

}
