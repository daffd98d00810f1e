/*
 * Wraps the Play Billing client: it connects on construction, reconnects when the service drops,
 * and reports to an InAppPurchaseListener. Once setup succeeds it queries the owned in-app
 * purchases and the details of the configured skus. The details go to onProductDetailsUpdated and
 * the owned items to activatePurchase. A new purchase arrives through onPurchasesUpdated and is
 * acknowledged; only after a successful acknowledgement is each of its skus activated. Listener
 * calls are posted to the main looper, so receivers can touch views. purchaseItem launches a flow
 * only after setup has finished and only with non-null details.
 */
package com.ralsafen.lib.inappbilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InAppBillingIntegration {

    public interface InAppPurchaseListener{
        void activatePurchase(String purchaseSku);
        void activateAllPurchases();
        void onProductDetailsUpdated(ArrayList<SkuDetails> skuDetailsList);
    }

    InAppPurchaseListener mInAppPurchaseListener;
    static final String TAG = "InApp";

    //Setup is done
    public boolean mSetupDone = false;

    //Context
    Context activeContext;

    //Billing Client
    BillingClient billingClient;

    List<String> productIds;

    /**
     * Accumulates across queries: each successful getProductDetails appends to it, and the whole
     * list is handed to the listener.
     */
    ArrayList<SkuDetails> skuDetailsList;

    public InAppBillingIntegration(Context currentContext, String[] skuItems, InAppPurchaseListener inAppPurchaseListener){
        activeContext = currentContext;
        mInAppPurchaseListener = inAppPurchaseListener;

        //Prepare array of SKU products list
        productIds = new ArrayList<>();
        productIds.addAll(Arrays.asList(skuItems));

        skuDetailsList = new ArrayList<>();

        billingClient = BillingClient.newBuilder(currentContext)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Non-OK results, such as a user cancelling, are dropped without any
                        // listener callback.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null){
                            for(Purchase purchase : purchases){
                                handlePurchase(purchase);

                            }
                        }
                    }
                })
                .build();

        //connect to Google Play to handle all billing operations
        connectToGooglePlayBilling();
    }


    //Purchase and acknowledge must be done
    //purchases item and give a call back to the user
    public void purchaseItem(Activity activity, SkuDetails skuDetails){
        // Before setup has finished, the user gets both a toast and an alert dialog.
        if(mSetupDone){
            if(skuDetails == null){
                Toast.makeText(activeContext, "Product does not exist", Toast.LENGTH_SHORT).show();
            }else{
                // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

                // No outcome is returned here; it comes back through the PurchasesUpdatedListener
                // set in the constructor.
                billingClient.launchBillingFlow(activity, flowParams);
            }
        }else{
            Toast.makeText(activeContext, "Not connected to Google Play", Toast.LENGTH_SHORT).show();
            alert("Not connected to Google Play");
        }
    }

    //1st. handle product purchase
    //this function is called when the purchase update is received from the play store
    //2nd. Acknowledge purchase
    private void handlePurchase(Purchase purchase){
        // Activation lives inside the acknowledge callback, so an item is granted only once Play
        // confirms the acknowledgement. A failed acknowledgement is only logged, and the purchase
        // stays unacknowledged, so getPurchaseHistory sends it through here again on the next
        // successful setup.
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener(){
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    Log.d(TAG, "Acknowledge failed: " + billingResult.getResponseCode());
                    return;
                }

                //activate the item purchased to the user

                //Skus of this purchase
                ArrayList<String> skuList = purchase.getSkus();
                // Billing callbacks may not run on the main thread, so the listener calls are
                // posted to the main looper. Every sku of a multi-sku purchase is activated.
                new Handler(Looper.getMainLooper()).post(()-> {
                    for(String purchaseSku : skuList){
                        mInAppPurchaseListener.activatePurchase(purchaseSku);
                    }

                });
            }
        };

        //Purchase has not yet been acknowledge
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()){
            //acknowledge purchase
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();

            // Runs only for purchases that are PURCHASED and not yet acknowledged; pending or
            // already acknowledged purchases pass through with no activation.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }




    //Connects to Google play
    private void connectToGooglePlayBilling(){
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects by starting a fresh connection with a new listener; each successful
                // setup repeats both the purchase query and the details query.
                connectToGooglePlayBilling();
            }

            //if the result is ok, we are connected to the Google Play store:
            //queries the purchase history and activates the products which have been bought.
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A non-OK setup leaves mSetupDone false and issues no queries.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    //Here we got the connection to google play server
                    mSetupDone = true;

                    //query all purchases
                    getPurchaseHistory();

                    //get all products details
                    getProductDetails();
                }
            }
        });
    }

    //Query owned purchases and activate them
    private void getPurchaseHistory(){
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null){
                    for(final Purchase p : list){
                        // Pending purchases are skipped. Unacknowledged ones go through
                        // handlePurchase, so they are activated only after acknowledgement, while
                        // acknowledged ones are activated directly below.
                        if(p.getPurchaseState() != Purchase.PurchaseState.PURCHASED){
                            continue;
                        }
                        if(!p.isAcknowledged()){
                            handlePurchase(p);
                            continue;
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first sku of an acknowledged purchase is passed on,
                                // whereas handlePurchase activates all of them.
                                mInAppPurchaseListener.activatePurchase(p.getSkus().get(0));
                            }
                        });

                    }
                }
            }
        });
    }

    //products
    private void getProductDetails(){
        //building query
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(productIds)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null){
                    for(int i=0; i<list.size(); i++){
                        // A repeated query appends the same details again; for example, after two
                        // successful setups each sku appears twice.
                        skuDetailsList.add(list.get(i));
                    }

                    //Notify user about updated skuDetailsList
                    //this is done on the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mInAppPurchaseListener.onProductDetailsUpdated(skuDetailsList);
                        }
                    });
                }
            }
        });
    }


    /**
     * Builds and shows the dialog with activeContext, the context given to the constructor.
     */
    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(activeContext);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    public void destroy() {
        // Ends the client connection; IabFragment calls this from its onDestroy.
        billingClient.endConnection();
    }



}
