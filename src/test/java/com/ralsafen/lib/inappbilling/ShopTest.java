package com.ralsafen.lib.inappbilling;

import static com.ralsafen.baglamatuner.TestHost.PRICES;
import static com.ralsafen.baglamatuner.TestHost.await;
import static com.ralsafen.baglamatuner.TestHost.key;
import static com.ralsafen.baglamatuner.TestHost.prefs;
import static com.ralsafen.baglamatuner.TestHost.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private static String price(IabActivityElementFragment row) {
        return ((TextView) row.getView().findViewById(R.id.textPrice)).getText().toString();
    }

    @Test
    public void shopShowsTheStorePricesAndATapEndsUnpaid() throws Exception {
        PlayBillingStandIn store = store();
        IabActivity shop = Robolectric.buildActivity(IabActivity.class).setup().get();
        await(() -> price(shop.fragment5).equals(PRICES[4]));
        IabActivityElementFragment[] rows = {shop.fragment1, shop.fragment2, shop.fragment3, shop.fragment4, shop.fragment5};
        for (int i = 0; i < rows.length; i++) assertEquals(PRICES[i], price(rows[i]));

        shop.fragment4.getView().performClick();
        await(() -> store.purchaseAttempts.size() == 1);
        assertEquals("baglamatuner_calibration", store.purchaseAttempts.get(0));
        assertFalse(prefs().getBoolean(key(R.string.savedparamCalibrationEnabled), false));
        assertTrue(shop.fragment4.mEnabled);
        assertEquals(PRICES[3], price(shop.fragment4));
    }

    @Test
    public void withoutAStoreATapSaysSo() throws Exception {
        IabActivity shop = Robolectric.buildActivity(IabActivity.class).setup().get();
        shop.fragment2.getView().performClick();
        assertEquals("Not connected to Google Play", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOwnedPurchaseIsAcknowledgedAndUnlocksItsFeature() throws Exception {
        PlayBillingStandIn store = store();
        store.addOwnedPurchase("com.ralsafen.baglamatuner", "baglamatuner_calibration");
        IabActivity shop = Robolectric.buildActivity(IabActivity.class).setup().get();
        await(() -> !shop.fragment4.mEnabled);
        assertTrue(store.isAcknowledged("baglamatuner_calibration"));
        assertTrue(prefs().getBoolean(key(R.string.savedparamCalibrationEnabled), false));
        assertEquals(shop.getString(R.string.iabPurchased), price(shop.fragment4));
        assertTrue(shop.fragment1.mEnabled);
        assertFalse(prefs().getBoolean(key(R.string.savedparamModesEnabled), false));
    }
}
