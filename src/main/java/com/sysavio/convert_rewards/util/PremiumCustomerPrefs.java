/*
 * Stores and reads user, purchase, device, points and billing-product values in one private
 * SharedPreferences file named "premium_Customer". The methods open that file from the given
 * Context and either write through an Editor with commit, which saves synchronously, or read with
 * a fixed default: null for strings, false for booleans, 0 for total points and the ads counter,
 * and -1 for getSavedInt. Most methods store the opened instance in the static field prefs;
 * setProductTag, setUpdateTag, clearAll and the prefs-free saveBillingProducts do not. Billing
 * products are kept as one JSON string under the product tag key and are read back as a list of
 * SkuDetails.
 */
package com.sysavio.convert_rewards.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysavio.convert_rewards.room.entity.SkuDetails;

import java.util.LinkedHashSet;
import java.util.List;

import static android.content.Context.MODE_PRIVATE;

/**
 * Shared preferences class to store user preferences like mobile number,
 * purchase details, billing products and points.
 */
public class PremiumCustomerPrefs {
    /**
     * Name of the preference file; changing it leaves every stored value behind in the old file.
     */
    private static String prefsName         = "premium_Customer";
    private static String TAG_WAITING_SMS   = "IsWaitingForSms";
    private static String TAG_DEVICE_ID     = "user_deviceid";
    private static String TAG_FCM_ID    = "user_fcmid";
    private static String TAG_PURCHASE = "purchase_type";
    private static String TAG_PURCHASE_METHOD = "purchase_method";
    private static String TAG_MOBILE_NUMBER = "mobile";
    private static String TAG_USER_NAME = "user_name";
    private static String TAG_PRODUCT = "product_tag";
    private static String TAG_LOGGEDIN = "loggedIn";
    /**
     * The slash is simply part of the key string; SharedPreferences keys are not paths.
     */
    private static String TAG_INTERNATIONAL = "indian/international";
    /**
     * Only the key strings are persisted, so they must stay as they are.
     */
    private static String TAG_50POINTS = "pref_fifty_50";
    private static String TAG_100POINTS = "pref_hundred_100";
    /**
     * The keys for 150 through 500 all use the "pref_hundred_" prefix; they stay distinct only
     * through their numeric suffixes.
     */
    private static String TAG_150POINTS = "pref_hundred_150";
    private static String TAG_200POINTS = "pref_hundred_200";
    private static String TAG_250POINTS = "pref_hundred_250";
    private static String TAG_500POINTS = "pref_hundred_500";
    private static String TAG_1000POINTS = "pref_thousand_1000";
    private static String TAG_2000POINTS = "pref_thousand_2000";
    private static String TAG_5000POINTS = "pref_thousand_5000";
    private static String UPDATE_TAG = "update_tag";
    private static String TAG_PURCHASE_PLAY = "purchase_type_play";
    private static String TAG_PURCHASE_METHOD_PLAY = "purchase_method_play";
    private static String TAG_ADS_LOADED = "ads_loaded";
    private static String TAG_FRESH_USER = "user_fresh";
    private static String TAG_TOTAL_POINTS = "total_points";

    /**
     * Reassigned by most methods on every call, so it only ever holds the instance opened most
     * recently; each method reads from it right after assigning it.
     */
    static SharedPreferences prefs;


    /**
     * Stored as a long under TAG_TOTAL_POINTS; getTotalPoints returns 0 until this has been called
     * once.
     */
    public static void setTotalPoints(Context context, long points) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(TAG_TOTAL_POINTS, points);
        edit.commit();
    }



    /**
     * Stores the string unchanged. getBillingProducts parses whatever is here as a JSON list, so
     * this key must hold a JSON array when it is read.
     */
    public static void setProductTag(Context context, String tag) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TAG_PRODUCT, tag);
        edit.commit();
    }

    /**
     * A null context is ignored without writing. The key is caller-chosen and shares the file with
     * the named keys, so saveInt(context, "ads_loaded", 3) makes getAdsLoaded return 3.
     */
    public static void saveInt(Context context, String key, int value) {
        if (context == null) return;
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Type and method go into one commit, so they change together; the Play purchase pair is kept
     * under separate keys by savePlayPurchase.
     */
    public static void savePurchase(Context context, String type, String method) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TAG_PURCHASE, type);
        edit.putString(TAG_PURCHASE_METHOD, method);
        edit.commit();
    }

    /**
     * All six values are written in one commit. The email goes under the literal key "user_email",
     * which has no getter in this class, and loggedIn is stored as a string, not a boolean.
     */
    public static void saveUserDetails(Context context, String mobile, String userName,
                                             String loggedIn, String email, String international, boolean fresh) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TAG_MOBILE_NUMBER, mobile);
        edit.putString(TAG_USER_NAME, userName);
        edit.putString(TAG_LOGGEDIN, loggedIn);
        edit.putString("user_email", email);
        edit.putString(TAG_INTERNATIONAL, international);
        edit.putBoolean(TAG_FRESH_USER, fresh);
        edit.commit();
    }

    /**
     * Wrapping the list in a LinkedHashSet drops repeated elements by equals while keeping
     * first-seen order, so [a, b, a] is saved as the JSON array [a, b]. The elements are read back
     * as SkuDetails, so only fields that match SkuDetails come back.
     */
    public static <T> void saveBillingProducts(Context context, List<T> productList) {
        String json = new Gson().toJson(new LinkedHashSet<>(productList));
        Log.d("billingconst", "inside set pref billing details " + json.toString());

        //Save the productinformation
        setProductTag(context, json);
    }


    /**
     * Writes the same key that saveUserDetails sets, so the later of the two calls wins.
     */
    public static void setUserFresh(Context context, boolean value) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(TAG_FRESH_USER, value);
        edit.commit();
    }


    /**
     * The anonymous TypeToken subclass captures the full List<SkuDetails> type, which Gson needs
     * because the element type is erased at runtime.
     */
    public static List<SkuDetails> getBillingProducts(Context context) {
        List<SkuDetails> list = null;
        String json;

        Gson gson = new Gson();

        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        json = prefs.getString(TAG_PRODUCT, null);

        // Convert the json string to List<SkuDetails>
        list = gson.fromJson(json, new TypeToken<List<SkuDetails>>(){}.getType());
        Log.d("billingconst", "inside pref billing details  " + list.size());
        return list;
    }

    /**
     * The local prefs shadows the static field, which therefore keeps its previous value.
     */
    public static void setUpdateTag(Context context, String value){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(UPDATE_TAG, value);
        edit.commit();
    }

    /**
     * Same shape as savePurchase but under the _play keys, so both purchase records can exist side
     * by side.
     */
    public static void savePlayPurchase(Context context, String type, String method) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TAG_PURCHASE_PLAY, type);
        edit.putString(TAG_PURCHASE_METHOD_PLAY, method);
        edit.commit();
    }

    /**
     * Returns -1 both for a null context and for a missing key, and also when -1 itself was
     * stored, so callers cannot tell these cases apart.
     */
    public static int getSavedInt(Context context, String key) {
        if (context == null) return -1;
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getInt(key, -1);
    }

    /**
     * Removes every key in this file, including device ids, purchase data, points and billing
     * products, and commits at once; other preference files are untouched.
     */
    public static void clearAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }




    /**
     * Save the device id and fcm id
     * @param context
     * @param deviceid
     * @param userfcmid
     */
    public static void saveDeviceIds(Context context, String deviceid, String userfcmid){
        // Device id and FCM id are committed together.
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TAG_DEVICE_ID, deviceid);
        edit.putString(TAG_FCM_ID, userfcmid);
        edit.commit();

    }


    /**
     * Pairs with setTotalPoints; the 0 default means that "never set" and "zero points" read the
     * same.
     */
    public static long getTotalPoints(Context context){
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getLong(TAG_TOTAL_POINTS, 0);
    }

    /**
     * The tier values are stored as strings; each matching getter returns null until its setter
     * has run.
     */
    public static void setFifty50(Context context, String value){
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TAG_50POINTS, value);
        edit.commit();

    }



    public static void setHundred100(Context context, String value){
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TAG_100POINTS, value);
        edit.commit();

    }

    public static void setHundred150(Context context, String value){
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TAG_150POINTS, value);
        edit.commit();

    }

    public static void setHundred200(Context context, String value){
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TAG_200POINTS, value);
        edit.commit();

    }

    public static void setHundred250(Context context, String value){
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TAG_250POINTS, value);
        edit.commit();

    }

    public static void setHundred500(Context context, String value){
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TAG_500POINTS, value);
        edit.commit();

    }

    public static void setThousand1000(Context context, String value){
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TAG_1000POINTS, value);
        edit.commit();

    }

    public static void setThousand2000(Context context, String value){
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TAG_2000POINTS, value);
        edit.commit();

    }

    public static void setThousand5000(Context context, String value){
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TAG_5000POINTS, value);
        edit.commit();

    }

    /**
     * False when the key has never been written.
     */
    public static boolean isUserFresh(Context context){
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getBoolean(TAG_FRESH_USER, false);
    }

    /**
     * This getter and the ones below return null for any key that has not been saved.
     */
    public static String getPurchaseType(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_PURCHASE, null);
    }


    public static String getPurchaseTypePlay(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_PURCHASE_PLAY, null);
    }

    public static String getPurchaseMethod(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_PURCHASE_METHOD, null);
    }

    public static String getPurchaseMethodPlay(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_PURCHASE_METHOD_PLAY, null);
    }



    public static String getUserDeviceId(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_DEVICE_ID, null);
    }

    public static String getUserFcmId(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_FCM_ID, null);
    }

    public static String getLoggedIn(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_LOGGEDIN, null);
    }

    public static String getMobile(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_MOBILE_NUMBER, null);
    }

    public static String getUserName(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_USER_NAME, null);
    }


    /**
     * Reads TAG_WAITING_SMS with a false default; no method in this class writes that key.
     */
    public static boolean isWaitingForSms(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getBoolean(TAG_WAITING_SMS, false);
    }

    public static String getIndianInternational(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_INTERNATIONAL, null);
    }

    public static String getFifty50(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_50POINTS, null);
    }

    public static String getHundred100(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_100POINTS, null);
    }

    public static String getHundred150(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_150POINTS, null);
    }

    public static String getHundred200(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_200POINTS, null);
    }

    public static String getHundred250(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_250POINTS, null);
    }

    public static String getHundred500(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_500POINTS, null);
    }

    public static String getThousand1000(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_1000POINTS, null);
    }

    public static String getThousand2000(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_2000POINTS, null);
    }

    public static String getThousand5000(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(TAG_5000POINTS, null);
    }

    public static String getUpdateTag(Context context) {
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getString(UPDATE_TAG, null);
    }

    /**
     * Counter stored as an int; getAdsLoaded defaults to 0, unlike getSavedInt's -1.
     */
    public static void setAdsLoaded(Context context, int value){
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(TAG_ADS_LOADED, value);
        edit.commit();
    }

    public static int getAdsLoaded(Context context){
        prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
        return prefs.getInt(TAG_ADS_LOADED, 0);
    }

}
