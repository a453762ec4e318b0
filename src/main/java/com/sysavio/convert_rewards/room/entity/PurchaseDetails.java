package com.sysavio.convert_rewards.room.entity;

/**
 * One row of billing_purchase_details; purchaseToken is the primary key.
 */
public class PurchaseDetails {
    /**
     * A token that uniquely identifies a purchase
     */
    public String purchaseToken = "";

    /**
     * The order identifier of the transaction
     */
    public String orderId = "";

    /**
     * The product identifier
     */
    public String skuId;
    /**
     * The time the product was purchased
     */
    public long purchaseTime;

}
