/*
 * Picks which in-app product ids to offer by comparing the region string stored in
 * PremiumCustomerPrefs against two fixed id arrays.
 */
package com.sysavio.convert_rewards.billing;

import android.content.Context;
import android.util.Log;

import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;

import java.util.Arrays;
import java.util.List;

public final class SkuCatalog {

    /**
     * Ids for the "Indian" region, including lower tiers missing from the international list.
     */
    private static final String[] indianSkus = new String[]{
        "fifty_50",
        "hundred_100", "hundred_150", "hundred_200", "hundred_250", "hundred_500",
        "thousand_1000", "thousand_2000", "thousand_5000"
    };


    /**
     * Ids for the "International" region, starting at hundred_250.
     */
    private static final String[] internationalSkus = new String[] {
            "hundred_250",
            "hundred_500", "thousand_1000", "thousand_2000", "thousand_5000"
    };

    static List<String> skusForCountry(String data,Context context) {


        Log.d("billingconst","country: "+PremiumCustomerPrefs.getIndianInternational(context));

        List<String> setsku = null;

        // The comparison is exact and case-sensitive, and any other stored value leaves setsku
        // null, which is returned as is.
        if (PremiumCustomerPrefs.getIndianInternational(context).equals("Indian")) {
            // Arrays.asList gives a fixed-size view of the array, so callers cannot add or remove
            // ids.
            setsku = Arrays.asList(indianSkus);

            //Indian prices
        }
        else if(PremiumCustomerPrefs.getIndianInternational(context).equals("International")) {
            //overseas prices
            setsku = Arrays.asList(internationalSkus);
                }

        Log.d("billingconst","setsku: "+setsku);
        return setsku;
    }
}
