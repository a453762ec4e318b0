/*
 * Checks that SkuCatalog picks the in-app product list from the country saved in the user details.
 */
package com.sysavio.convert_rewards.billing;

import android.content.Context;

import com.sysavio.convert_rewards.util.PremiumCustomerPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SkuCatalogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void country(String value) {
        PremiumCustomerPrefs.saveUserDetails(context, "9876543210", "Asha", "1", "asha@example.com", value, false);
    }

    @Test
    public void productsFollowTheCountry() {
        country("Indian");
        // "Indian" gives nine products, starting with fifty_50.
        assertEquals(9, SkuCatalog.skusForCountry("inapp", context).size());
        assertEquals("fifty_50", SkuCatalog.skusForCountry("inapp", context).get(0));
        country("International");
        // "International" gives five products, starting with hundred_250.
        assertEquals(5, SkuCatalog.skusForCountry("inapp", context).size());
        assertEquals("hundred_250", SkuCatalog.skusForCountry("inapp", context).get(0));
        country("indian");
        // The country match is case-sensitive, and an unknown value gives null rather than an
        // empty list.
        assertNull(SkuCatalog.skusForCountry("inapp", context));
    }
}
