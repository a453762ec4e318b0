package com.sysavio.convert_rewards.room.entity;

/**
 * One row of billing_sku_details; skuId is the primary key and must not be null.
 */
public class SkuDetails {

    /**
     * The product identifier
     */
    public String skuId = "";

    /**
     * The type of product
     */
    public String skuType;

    /**
     * The product's price, as text
     */
    public String skuPrice;

}
