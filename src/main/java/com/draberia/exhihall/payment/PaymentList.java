/*
 * Holds the payment reply as plain public fields: a transaction id, a bank card and a list of
 * payments, each with a method code and name/value parameters. Every part is Serializable, so the
 * whole tree can be serialized together.
 */
package com.draberia.exhihall.payment;

import java.io.Serializable;
import java.util.List;

/**
 * 订单支付服务返回的支付参数（ORDER/PaymentService 的 paymentList）
 */
public class PaymentList implements Serializable {

    /**
     * A fixed id keeps serialized forms readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public String bizTransactionId;
    public String bankCard;
    public List<Payment> payment;

    public String getBankCard() {
        return bankCard;
    }

    public List<Payment> getPayment() {
        return payment;
    }

    public static class Payment implements Serializable {
        private static final long serialVersionUID = 1L;
        public PaymentMethod paymentMethod;
        public List<Param> param;

        public List<Param> getParam() {
            return param;
        }
    }

    public static class PaymentMethod implements Serializable {
        private static final long serialVersionUID = 1L;
        public String code;
    }

    public static class Param implements Serializable {
        private static final long serialVersionUID = 1L;
        public String paramName;
        public String paramValue;
    }
}
