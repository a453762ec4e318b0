/*
 * Plain holder with public string fields; price, date and both payout flags are all kept as text.
 */
package com.sysavio.convert_rewards.room;

/**
 * One purchase row; only id starts as an empty string, the rest start null.
 */
public class PurchaseItem{
    public String id = "";
    public String token ;
    public String price ;
    public String date;
    public String requestPayout ;
    public String paymentDone ;
}
