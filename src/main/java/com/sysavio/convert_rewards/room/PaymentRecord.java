/*
 * Plain holder with public string fields only; every field, price and dates included, is text and
 * starts null.
 */
package com.sysavio.convert_rewards.room;

/**
 * One payment received, as payment_recieved_new.php lists it.
 */
public class PaymentRecord {
    public String token;
    public String date;
    public String price;
    public String id;
    public String orderId;
    public String payType;
    public String payMethod;
    public String payDate;
    public String requestDate;
}
