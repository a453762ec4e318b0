/*
 * Pairs one SKU row with the purchases recorded under its sku_id.
 */
package com.sysavio.convert_rewards.room.entity;

import java.util.List;

public class SkuWithPurchases {
    public SkuDetails skuDetails;
    public List<PurchaseDetails> purchases;
}
