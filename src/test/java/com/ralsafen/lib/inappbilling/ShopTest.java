package com.ralsafen.lib.inappbilling;

import static com.ralsafen.baglamatuner.TestHost.PRICES;
import static com.ralsafen.baglamatuner.TestHost.await;
import static com.ralsafen.baglamatuner.TestHost.key;
import static com.ralsafen.baglamatuner.TestHost.prefs;
import static com.ralsafen.baglamatuner.TestHost.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.ralsafen.baglamatuner.SettingsActivity;
import com.ralsafen.lib.tuninglistactivity.OrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Reads the price label of a shop row; once a product is owned the same label shows the
     * purchased text instead, as the later tests check.
     */
    private static String price(IabActivityElementFragment row) {
        return ((TextView) row.getView().findViewById(R.id.textPrice)).getText().toString();
    }

    @Test
    public void shopShowsTheStorePricesAndATapEndsUnpaid() throws Exception {
        PlayBillingStandIn store = store();
        IabActivity shop = Robolectric.buildActivity(IabActivity.class).setup().get();
        // Product details arrive asynchronously, so this waits until the fifth row carries
        // PRICES[4] before checking that row i+1 shows PRICES[i] for each of the five rows.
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
        // No store() call here, so the tap is expected to end in the not-connected toast rather
        // than a purchase attempt.
        IabActivity shop = Robolectric.buildActivity(IabActivity.class).setup().get();
        shop.fragment2.getView().performClick();
        assertEquals("Not connected to Google Play", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOwnedPurchaseIsAcknowledgedAndUnlocksItsFeature() throws Exception {
        PlayBillingStandIn store = store();
        store.addOwnedPurchase("com.ralsafen.baglamatuner", "baglamatuner_enabletunings");
        IabActivity shop = Robolectric.buildActivity(IabActivity.class).setup().get();
        // A disabled row marks the purchase as processed; the bundle row stays enabled and
        // calibration stays locked because only one single product is owned.
        await(() -> !shop.fragment2.mEnabled);
        assertTrue(store.isAcknowledged("baglamatuner_enabletunings"));
        assertTrue(prefs().getBoolean(key(R.string.savedparamModesEnabled), false));
        assertEquals(shop.getString(R.string.iabPurchased), price(shop.fragment2));
        assertTrue(shop.fragment1.mEnabled);
        assertFalse(prefs().getBoolean(key(R.string.savedparamCalibrationEnabled), false));

        // Tuning 4 is locked without this purchase, where a tap opens the shop instead (see
        // SettingsTest); here the tap selects it.
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ((ListView) list.findViewById(R.id.orderList)).performItemClick(null, 4, 4);
        assertEquals(4, prefs().getInt(key(R.string.savedparamSelectedTuning), -1));
    }

    @Test
    public void theBundleRowIsOwnedOnceTheFourSinglesAre() throws Exception {
        PlayBillingStandIn store = store();
        for (String sku : new String[]{"enabletunings", "customtuning", "calibration", "removeads"}) {
            store.addOwnedPurchase("com.ralsafen.baglamatuner", "baglamatuner_" + sku);
        }
        IabActivity shop = Robolectric.buildActivity(IabActivity.class).setup().get();
        await(() -> !shop.fragment1.mEnabled);
        assertEquals(shop.getString(R.string.iabPurchased), price(shop.fragment1));
    }

    @Test
    public void allInOneUnlocksEveryFeatureAndGreysEverySettingsRow() throws Exception {
        store().addOwnedPurchase("com.ralsafen.baglamatuner", "baglamatuner_allinone");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int grey = settings.getColor(R.color.colorGrayish);
        TextView[] rows = {settings.findViewById(R.id.textEnableTunings), settings.findViewById(R.id.textCustomTunings),
                settings.findViewById(R.id.textRemoveAds)};
        await(() -> rows[0].getCurrentTextColor() == grey);
        for (TextView row : rows) assertEquals(grey, row.getCurrentTextColor());
        for (int flag : new int[]{R.string.savedparamAdsDisabled, R.string.savedparamModesEnabled,
                R.string.savedparamCalibrationEnabled, R.string.savedparamCustomTuningEnabled}) {
            assertTrue(prefs().getBoolean(key(flag), false));
        }
    }

    @Test
    public void settingsRowsGreyWhatIsOwnedAndATapBuysTheRest() throws Exception {
        PlayBillingStandIn store = store();
        store.addOwnedPurchase("com.ralsafen.baglamatuner", "baglamatuner_removeads");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        IabFragment rows = (IabFragment) settings.getSupportFragmentManager()
                .findFragmentById(com.ralsafen.baglamatuner.R.id.fragmentIab);
        TextView removeAds = settings.findViewById(R.id.textRemoveAds);
        // Waits both for the owned remove-ads row to turn grey and for the third details entry to
        // be filled, so ownership and product details have both arrived before the tap.
        await(() -> removeAds.getCurrentTextColor() == settings.getColor(R.color.colorGrayish) && rows.m_skuDetailsList[2] != null);
        assertEquals(settings.getColor(R.color.colorBlue), ((TextView) settings.findViewById(R.id.textCustomTunings)).getCurrentTextColor());
        settings.findViewById(R.id.viewCustomTunings).performClick();
        await(() -> store.purchaseAttempts.contains("baglamatuner_customtuning"));
    }
}
