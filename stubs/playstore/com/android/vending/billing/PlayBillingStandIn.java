/*
 * Stand-in for the Play Store's billing service, the host that the billing library binds to
 * (package com.android.vending, action com.android.vending.billing.InAppBillingService.BIND).
 * Tests and the start example install it in Robolectric; the app's code neither installs nor knows
 * it. It answers unpaid: billing supported, product details from the catalogue its installer gives,
 * no owned purchases, and every purchase attempt ends as cancelled by the user. Only a test's own
 * call to addOwnedPurchase makes a purchase, which the app must then acknowledge.
 *
 * It implements the billing library 4.0.0's own service interface, whose methods the library calls
 * as: zzb isBillingSupported, zzl getSkuDetails, zzj getPurchases, zzg getBuyIntent, zzd
 * acknowledgePurchase. The others are not used by the app and answer FEATURE_NOT_SUPPORTED.
 */
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.internal.play_billing.zzd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayBillingStandIn extends Binder implements zzd {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int FEATURE_NOT_SUPPORTED = -2;
    static final int ITEM_NOT_OWNED = 8;

    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();  // By purchase token.
    /**
     * Products whose purchase was attempted, in order.
     */
    public final List<String> purchaseAttempts = new CopyOnWriteArrayList<>();

    PlayBillingStandIn() {
        attachInterface(this, "com.android.vending.billing.IInAppBillingService");
    }

    /**
     * Makes this the device's store for the billing library.
     */
    public static PlayBillingStandIn install(Application application) {
        PlayBillingStandIn store = new PlayBillingStandIn();
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(application.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(application).setComponentNameAndServiceForBindService(service, store);
        return store;
    }

    public synchronized void addProduct(String sku, String title, String price) throws JSONException {
        catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("description", title).put("price", price).put("skuDetailsToken", "token-" + sku));
    }

    /**
     * A purchase the store reports as owned and not yet acknowledged. Only tests call this.
     */
    public synchronized void addOwnedPurchase(String packageName, String sku) throws JSONException {
        String token = "purchase-" + (purchases.size() + 1);
        purchases.put(token, new JSONObject().put("orderId", "order-" + token).put("packageName", packageName)
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", token).put("acknowledged", false));
    }

    public synchronized boolean isAcknowledged(String sku) {
        for (JSONObject purchase : purchases.values()) {
            if (purchase.optString("productId").equals(sku)) return purchase.optBoolean("acknowledged");
        }
        return false;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int zzb(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public synchronized Bundle zzl(int apiVersion, String packageName, String type, Bundle skus, Bundle extraParams) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) details.add(catalogue.get(sku).toString());
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle zzj(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (JSONObject purchase : purchases.values()) {
                skus.add(purchase.optString("productId"));
                data.add(purchase.toString());
                signatures.add("");
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public Bundle zzg(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        purchaseAttempts.add(sku);
        return response(USER_CANCELED);
    }

    @Override
    public synchronized Bundle zzd(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        JSONObject purchase = purchases.get(purchaseToken);
        if (purchase == null) return response(ITEM_NOT_OWNED);
        try {
            purchase.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return response(OK);
    }

    @Override
    public int zza(int apiVersion, String packageName, String purchaseToken) {
        return FEATURE_NOT_SUPPORTED;
    }

    @Override
    public int zzc(int apiVersion, String packageName, String type, Bundle extraParams) {
        return FEATURE_NOT_SUPPORTED;
    }

    @Override
    public Bundle zze(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        return response(FEATURE_NOT_SUPPORTED);
    }

    @Override
    public Bundle zzf(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(FEATURE_NOT_SUPPORTED);
    }

    @Override
    public Bundle zzh(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return response(FEATURE_NOT_SUPPORTED);
    }

    @Override
    public Bundle zzi(int apiVersion, String packageName, String type, String continuationToken) {
        return response(FEATURE_NOT_SUPPORTED);
    }

    @Override
    public Bundle zzk(int apiVersion, String packageName, String type, Bundle skus) {
        return response(FEATURE_NOT_SUPPORTED);
    }

    @Override
    public Bundle zzm(int apiVersion, String packageName, String sku, String type, Bundle extraParams) {
        return response(FEATURE_NOT_SUPPORTED);
    }
}
