/*
 * Describes payment channels with two lists of PaymentItem entries, one for payment history and
 * one for payment terms. A CheckedInfo alongside them holds the costs and flags of the checked
 * channel. All amounts are kept as strings, so any parsing or arithmetic is left to the caller.
 * Both lists and checkedInfo stay null until set.
 */
package com.draberia.aep.bean;

import java.io.Serializable;
import java.util.List;

public class PayChannelList implements Serializable{

	/**
	 * Both lists are stored as given, so the caller's List instance is shared, not copied.
	 */
	List<PaymentItem> payHistory;
    List<PaymentItem> paymentTermsList;
    CheckedInfo checkedInfo;
    
    /**
     * The cost fields (discount, delivery expenses, user, payment, freight and total) are unparsed
     * strings. Every boolean flag is false until its setter is called with true.
     */
    public static class CheckedInfo implements Serializable{
        String discountPremium;
        String orderDeliveryExpenses;
        String userCost;
        String paymentCost;
        String channelId;
        String deliveryFreight;
        String userCostType;
        String totalCost;
        boolean isPayCost;
        boolean isDisplayCost;

        /**
         * Boolean accessors use the get prefix with "is" kept in the name. Bean tools therefore
         * derive property names such as isDisplayCost, which match the field names.
         */
        public boolean getIsDisplayCost() {
			return isDisplayCost;
		}

		public void setIsDisplayCost(boolean isDisplayCost) {
			this.isDisplayCost = isDisplayCost;
		}

		public String getTotalCost() {
			return totalCost;
		}

		public void setTotalCost(String totalCost) {
			this.totalCost = totalCost;
		}

		public String getUserCostType() {
			return userCostType;
		}

		public void setUserCostType(String userCostType) {
			this.userCostType = userCostType;
		}

		public String getDeliveryFreight() {
			return deliveryFreight;
		}

		public void setDeliveryFreight(String deliveryFreight) {
			this.deliveryFreight = deliveryFreight;
		}

		public String getChannelId() {
			return channelId;
		}

		public void setChannelId(String channelId) {
			this.channelId = channelId;
		}

		public String getPaymentCost() {
			return paymentCost;
		}

		public void setPaymentCost(String paymentCost) {
			this.paymentCost = paymentCost;
		}

		public String getUserCost() {
			return userCost;
		}

		public void setUserCost(String userCost) {
			this.userCost = userCost;
		}

		public String getOrderDeliveryExpenses() {
			return orderDeliveryExpenses;
		}

		public void setOrderDeliveryExpenses(String orderDeliveryExpenses) {
			this.orderDeliveryExpenses = orderDeliveryExpenses;
		}

		public String getCardType() {
			return cardType;
		}

		public void setCardType(String cardType) {
			this.cardType = cardType;
		}

		public String getBankId() {
			return bankId;
		}

		public void setBankId(String bankId) {
			this.bankId = bankId;
		}

		public String getDiscountPremium() {
			return discountPremium;
		}

		public void setDiscountPremium(String discountPremium) {
			this.discountPremium = discountPremium;
		}

		/**
		 * These fields belong to CheckedInfo like those declared above; their position among the
		 * accessors has no effect.
		 */
		String cardType;
        String bankId;
        boolean isCustPayAble;
        public boolean getIsCustPayAble() {
            return isCustPayAble;
        }

        public void setIsCustPayAble(boolean isCustPayAble) {
            this.isCustPayAble = isCustPayAble;
        }

        public boolean getIsPayCost() {
            return isPayCost;
        }

        public void setIsPayCost(boolean isPayCost) {
            this.isPayCost = isPayCost;
        }

        public boolean getIsExistsChannel() {
            return isExistsChannel;
        }

        public void setIsExistsChannel(boolean isExistsChannel) {
            this.isExistsChannel = isExistsChannel;
        }

        /**
         * isExistsChannel is declared below its accessors and reads false until
         * setIsExistsChannel(true) is called.
         */
        boolean isExistsChannel;


    }

    public CheckedInfo getCheckedInfo() {
		return checkedInfo;
	}

	public void setCheckedInfo(CheckedInfo checkedInfo) {
		this.checkedInfo = checkedInfo;
	}

	public List<PaymentItem> getPayHistory() {
        return payHistory;
    }

    public void setPayHistory(List<PaymentItem> payHistory) {
        this.payHistory = payHistory;
    }

    public List<PaymentItem> getPaymentTermsList() {
        return paymentTermsList;
    }

    public void setPaymentTermsList(List<PaymentItem> paymentTermsList) {
        this.paymentTermsList = paymentTermsList;
    }

}
