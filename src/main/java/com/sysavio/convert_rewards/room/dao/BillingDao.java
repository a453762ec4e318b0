/*
 * Declares the billing data access: a live list of SKUs, each paired with its purchases, and a
 * batch insert of purchases.
 */
package com.sysavio.convert_rewards.room.dao;

import android.arch.lifecycle.LiveData;

import com.sysavio.convert_rewards.room.entity.PurchaseDetails;
import com.sysavio.convert_rewards.room.entity.SkuWithPurchases;

import java.util.List;

public interface BillingDao {

    LiveData<List<SkuWithPurchases>> getSkuDetailsWithPurchases();

    void insertPurchases(List<PurchaseDetails> purchases);

}
