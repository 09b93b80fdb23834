package com.gs.android.base.pay;

import java.io.Serializable;

/**
 * The game's order as both pay screens read it. payAmount is in currency units, money in
 * hundredths; a negative money or gameMoney means the game gave none.
 */
public class CommonPayData implements Serializable {
    private final String productId;
    private final String productName;
    private final float payAmount;
    private final int money;
    private final int gameMoney;
    private final String orderSign;

    public CommonPayData(String productId, String productName, float payAmount, int money, int gameMoney, String orderSign) {
        this.productId = productId;
        this.productName = productName;
        this.payAmount = payAmount;
        this.money = money;
        this.gameMoney = gameMoney;
        this.orderSign = orderSign;
    }

    /**
     * An order that names only its product; the store gives its price.
     */
    public CommonPayData(String productId) {
        this(productId, "", 0, -1, -1, "");
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public float getPayAmount() {
        return payAmount;
    }

    public int getMoney() {
        return money;
    }

    public int getGameMoney() {
        return gameMoney;
    }

    public String getOrderSign() {
        return orderSign;
    }

    @Override
    public String toString() {
        return "{product_id=" + productId + ", product_name=" + productName + ", pay_amount=" + payAmount
                + ", money=" + money + ", game_money=" + gameMoney + ", order_sign=" + orderSign + "}";
    }
}
