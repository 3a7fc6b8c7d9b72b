/*
 * Describes one supplier returned by a provider search, with its promotion tags and per-mode input
 * constraints. Supplier and Tag are plain beans, neither Serializable nor Parcelable; only
 * ConstraintItem implements Parcelable, so constraint entries can travel in an Intent or Bundle on
 * their own. Several fields (productFeatures, productDescription, quoteEffectiveTime,
 * selfSelectLocation) have setters but no getters, so outside this package they can be written but
 * not read.
 */
package com.draberia.aep.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 供应商（PROVIDER/Search 的 providers 的一项）
 */
public class Supplier {

    String supplierID;
    String supplierName;
    String insuranceId;
    String insureWay;
    String productFeatures;
    String productDescription;
    String quoteEffectiveTime;
    /**
     * forceQuote is a String flag, while selfSelectLocation and requiredInsConfig are booleans
     * that default to false when unset.
     */
    String forceQuote;
    boolean selfSelectLocation;
    boolean requiredInsConfig;
    /**
     * Starts as an empty list so getTags never returns null unless setTags is passed null.
     */
    ArrayList<Tag> tags = new ArrayList<Tag>();
    // 录入项约束，PROVIDER/Search 的 itfModeItemConstraint
    public ModeItemConstraint itfModeItemConstraint;

    public String getSupplierID() {
        return supplierID;
    }

    public void setSupplierID(String supplierID) {
        this.supplierID = supplierID;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getInsuranceId() {
        return insuranceId;
    }

    public void setInsuranceId(String insuranceId) {
        this.insuranceId = insuranceId;
    }

    public String getInsureWay() {
        return insureWay;
    }

    public void setInsureWay(String insureWay) {
        this.insureWay = insureWay;
    }

    public void setProductFeatures(String productFeatures) {
        this.productFeatures = productFeatures;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public void setQuoteEffectiveTime(String quoteEffectiveTime) {
        this.quoteEffectiveTime = quoteEffectiveTime;
    }

    public String getForceQuote() {
        return forceQuote;
    }

    public void setForceQuote(String forceQuote) {
        this.forceQuote = forceQuote;
    }

    public void setSelfSelectLocation(boolean selfSelectLocation) {
        this.selfSelectLocation = selfSelectLocation;
    }

    public boolean getRequiredInsConfig() {
        return requiredInsConfig;
    }

    public void setRequiredInsConfig(boolean requiredInsConfig) {
        this.requiredInsConfig = requiredInsConfig;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    /**
     * 促销标签
     */
    public static class Tag {
        String tag;
        String detail;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }

    /**
     * 投保（insure）和报价（quote）时各录入项的约束
     */
    public static class ModeItemConstraint {
        /**
         * Both lists stay null until assigned, so callers must check before iterating.
         */
        public ArrayList<ConstraintItem> insure;
        public ArrayList<ConstraintItem> quote;

        public static class ConstraintItem implements Parcelable {
            public String type;
            public String input;
            /**
             * isRequired is text, not a boolean, so callers compare the string received.
             */
            public String isRequired;

            public ConstraintItem() {
            }

            /**
             * Reads the three strings in the same order writeToParcel writes them; changing either
             * order without the other silently swaps values, e.g. type would receive input's text.
             */
            ConstraintItem(Parcel in) {
                type = in.readString();
                input = in.readString();
                isRequired = in.readString();
            }

            @Override
            public int describeContents() {
                // 0 because the item holds no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(type);
                dest.writeString(input);
                dest.writeString(isRequired);
            }

            /**
             * Android looks up a static field named exactly CREATOR to rebuild items from a
             * Parcel; renaming it breaks unparceling.
             */
            public static final Parcelable.Creator<ConstraintItem> CREATOR = new Parcelable.Creator<ConstraintItem>() {
                @Override
                public ConstraintItem createFromParcel(Parcel in) {
                    return new ConstraintItem(in);
                }

                @Override
                public ConstraintItem[] newArray(int size) {
                    // Returns an array of nulls sized for the parcelled list.
                    return new ConstraintItem[size];
                }
            };
        }
    }
}
