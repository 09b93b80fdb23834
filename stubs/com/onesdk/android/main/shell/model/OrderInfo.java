/** Stand-in for the shell SDK's order. */
package com.onesdk.android.main.shell.model;

import com.onesdk.android.baselib.model.PayType;

public class OrderInfo {
    private final Builder b;

    private OrderInfo(Builder builder) {
        this.b = builder;
    }

    public String getOutTradeNo() {
        return b.outTradeNo;
    }

    public String getNotifyUrl() {
        return b.notifyUrl;
    }

    public String getOrderSign() {
        return b.orderSign;
    }

    public int getAmount() {
        return b.amount;
    }

    public int getGameMoney() {
        return b.gameMoney;
    }

    public String getProductName() {
        return b.productName;
    }

    public String getCpServerId() {
        return b.cpServerId;
    }

    public String getCpServerName() {
        return b.cpServerName;
    }

    public String getProductId() {
        return b.productId;
    }

    public String getExtensionInfo() {
        return b.extensionInfo;
    }

    public PayType getPayType() {
        return b.payType;
    }

    /**
     * Keeps what the platform reads; the user, the role, the product description and the user
     * name are taken and dropped.
     */
    public static class Builder {
        private final String outTradeNo;
        private final String notifyUrl;
        private final String orderSign;
        private int amount;
        private int gameMoney;
        private String productName;
        private String cpServerId;
        private String cpServerName;
        private String productId;
        private String extensionInfo;
        private PayType payType;

        public Builder(String uid, String roleId, String roleName, String outTradeNo, String notifyUrl, String orderSign) {
            this.outTradeNo = outTradeNo;
            this.notifyUrl = notifyUrl;
            this.orderSign = orderSign;
        }

        /** In hundredths of the currency unit. */
        public Builder setAmount(int amount) {
            this.amount = amount;
            return this;
        }

        public Builder setGameMoney(int gameMoney) {
            this.gameMoney = gameMoney;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setProductDesc(String productDesc) {
            return this;
        }

        public Builder setUserName(String userName) {
            return this;
        }

        public Builder setCpServerId(String cpServerId) {
            this.cpServerId = cpServerId;
            return this;
        }

        public Builder setCpServerName(String cpServerName) {
            this.cpServerName = cpServerName;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setExtensionInfo(String extensionInfo) {
            this.extensionInfo = extensionInfo;
            return this;
        }

        public Builder setPayType(PayType payType) {
            this.payType = payType;
            return this;
        }

        public OrderInfo build() {
            return new OrderInfo(this);
        }
    }
}
