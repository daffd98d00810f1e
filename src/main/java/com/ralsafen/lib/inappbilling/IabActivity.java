/*
 * Shows a purchase screen of five product rows, each a fragment from the layout, and drives in-app
 * purchases through InAppBillingIntegration. onCreate fills the row texts, reads the product id
 * array from resources, and wires each row's click to purchaseItem with the SkuDetails held in
 * that row's slot of m_skuDetailsList. It then builds the billing helper with a listener. The
 * listener fills those slots and the shown prices when product details arrive. On purchase
 * callbacks it writes unlock flags into a private SharedPreferences file and marks rows as
 * purchased and unclickable. onDestroy releases the helper.
 */
package com.ralsafen.lib.inappbilling;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;
import com.ralsafen.appresources.Globals;

import java.util.ArrayList;

/**
 * Available product price
 * will be displayed in prices
 *
 */
public class IabActivity extends AppCompatActivity implements Globals {
    /** Constants for log tag*/
    static final String TAG = "InApp";

    /**
     * The five rows in screen order are all-in-one, enable tunings, custom tuning, calibration and
     * remove ads; each row's slot in m_skuDetailsList is its number minus one.
     */
    IabActivityElementFragment fragment1;
    IabActivityElementFragment fragment2;
    IabActivityElementFragment fragment3;
    IabActivityElementFragment fragment4;
    IabActivityElementFragment fragment5;
    /**
     * Holds the unlock flags, whose keys come from the savedparam string resources;
     * onProductDetailsUpdated reads them back to restore purchased rows.
     */
    SharedPreferences mSharedPref;
    /**
     * Product ids from R.array.inappProductSkuList, handed to the billing helper; its length sizes
     * m_skuDetailsList.
     */
    String[] skuList;
    /** The helper object*/
    private InAppBillingIntegration inAppPurchaser;
    /**
     * One editor shared by all listener callbacks; each branch commits its own writes
     * synchronously.
     */
    SharedPreferences.Editor mEditor;

    /**
     * Indexed by row order, not by skuList order: onProductDetailsUpdated fills slots by matching
     * substrings of each product id, so slot 0 holds whichever detail's id contains allinone. A
     * slot stays null until a matching detail arrives, and the handlers index slots 0 to 4, so the
     * resource array needs at least five entries.
     */
    SkuDetails[] m_skuDetailsList;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iab);

        // The fragments are declared in activity_iab, so they exist once setContentView has
        // returned; their views must already be built for setText below to write to them.
        fragment1 = (IabActivityElementFragment) getSupportFragmentManager().findFragmentById(R.id.fragment1);
        fragment2 = (IabActivityElementFragment) getSupportFragmentManager().findFragmentById(R.id.fragment2);
        fragment3 = (IabActivityElementFragment) getSupportFragmentManager().findFragmentById(R.id.fragment3);
        fragment4 = (IabActivityElementFragment) getSupportFragmentManager().findFragmentById(R.id.fragment4);
        fragment5 = (IabActivityElementFragment) getSupportFragmentManager().findFragmentById(R.id.fragment5);

        fragment1.setText(getResources().getString(R.string.iabTitleAllInOne), getResources().getString(R.string.iabSubTitleAllInOne));
        fragment2.setText(getResources().getString(R.string.iabTitleEnableTunings), getResources().getString(R.string.iabSubTitleEnableTunings));
        fragment3.setText(getResources().getString(R.string.iabTitleCustomTuning), getResources().getString(R.string.iabSubTitleCustomTuning));
        fragment4.setText(getResources().getString(R.string.iabTitleCalibration), getResources().getString(R.string.iabSubTitleCalibration));
        fragment5.setText(getResources().getString(R.string.iabTitleRemoveAds), getResources().getString(R.string.iabSubTitleRemoveAds));

        // set visible
        fragment1.setDiscountImageVisible(true);

        skuList = getResources().getStringArray(R.array.inappProductSkuList);
        m_skuDetailsList = new SkuDetails[skuList.length];

        // Each click passes the row's slot to purchaseItem; the fragment calls this only while its
        // mEnabled is true, so purchased rows do nothing.
        fragment1.setOnClickListener(new IabActivityElementFragment.OnIabClickListener() {
            @Override
            public void onIabClick() {
                inAppPurchaser.purchaseItem(IabActivity.this, m_skuDetailsList[0]);
            }
        });

        fragment2.setOnClickListener(new IabActivityElementFragment.OnIabClickListener() {
            @Override
            public void onIabClick() {
                inAppPurchaser.purchaseItem(IabActivity.this, m_skuDetailsList[1]);
            }
        });

        fragment3.setOnClickListener(new IabActivityElementFragment.OnIabClickListener() {
            @Override
            public void onIabClick() {
                inAppPurchaser.purchaseItem(IabActivity.this, m_skuDetailsList[2]);
            }
        });

        fragment4.setOnClickListener(new IabActivityElementFragment.OnIabClickListener() {
            @Override
            public void onIabClick() {
                inAppPurchaser.purchaseItem(IabActivity.this, m_skuDetailsList[3]);
            }
        });

        fragment5.setOnClickListener(new IabActivityElementFragment.OnIabClickListener() {
            @Override
            public void onIabClick() {
                inAppPurchaser.purchaseItem(IabActivity.this, m_skuDetailsList[4]);
            }
        });
        // Opens the private preferences file File1 once; the editor taken from it is reused by
        // every callback below.
        mSharedPref = getSharedPreferences("File1", MODE_PRIVATE);
        mEditor = mSharedPref.edit();

        // Set up billing-related classes
        inAppPurchaser = new InAppBillingIntegration(this, skuList, new InAppBillingIntegration.InAppPurchaseListener() {

            // Sets all four unlock flags and commits them in one write, then labels every row and
            // clears mEnabled on all five so no further click starts a purchase.
            @Override
            public void activateAllPurchases() {
                mEditor.putBoolean(getResources().getString(R.string.savedparamCalibrationEnabled), true);
                mEditor.putBoolean(getResources().getString(R.string.savedparamModesEnabled), true);
                mEditor.putBoolean(getResources().getString(R.string.savedparamCustomTuningEnabled), true);
                mEditor.putBoolean(getResources().getString(R.string.savedparamAdsDisabled), true);
                mEditor.putBoolean(getResources().getString(R.string.savedparamModesEnabled), true);
                mEditor.commit();
                fragment1.setPrice("Purchased");
                fragment2.setPrice("Purchased");
                fragment3.setPrice("Purchased");
                fragment4.setPrice("Purchased");
                fragment5.setPrice("Purchased");
                fragment1.mEnabled = false;
                fragment2.mEnabled = false;
                fragment3.mEnabled = false;
                fragment4.mEnabled = false;
                fragment5.mEnabled = false;
            }

            /**
             * @param purchase The corresponding product purchase result
             */
            @Override
            public void activatePurchase(String purchase) {
                // Matching is by substring and the if blocks are independent, so one id can
                // trigger several of them; an id containing allinone unlocks everything here, and
                // any later block it also matches only repeats flags already set.
                if (purchase.contains("allinone")) {
                    mEditor.putBoolean(getResources().getString(R.string.savedparamCalibrationEnabled), true);
                    mEditor.putBoolean(getResources().getString(R.string.savedparamModesEnabled), true);
                    mEditor.putBoolean(getResources().getString(R.string.savedparamCustomTuningEnabled), true);
                    mEditor.putBoolean(getResources().getString(R.string.savedparamAdsDisabled), true);
                    mEditor.commit();
                    fragment1.setPrice(getString(R.string.iabPurchased));
                    fragment2.setPrice(getString(R.string.iabPurchased));
                    fragment3.setPrice(getString(R.string.iabPurchased));
                    fragment4.setPrice(getString(R.string.iabPurchased));
                    fragment5.setPrice(getString(R.string.iabPurchased));
                    fragment1.mEnabled = false;
                    fragment2.mEnabled = false;
                    fragment3.mEnabled = false;
                    fragment4.mEnabled = false;
                    fragment5.mEnabled = false;
                }
                if (purchase.contains("customtuning")) {
                    mEditor.putBoolean(getResources().getString(R.string.savedparamCustomTuningEnabled), true);
                    mEditor.commit();
                    fragment3.setPrice(getString(R.string.iabPurchased));
                    fragment3.mEnabled = false;
                }
                if (purchase.contains("calibration")) {
                    mEditor.putBoolean(getResources().getString(R.string.savedparamCalibrationEnabled), true);
                    mEditor.commit();
                    fragment4.setPrice(getString(R.string.iabPurchased));
                    fragment4.mEnabled = false;
                }
                // Either spelling maps to the modes flag and the second row.
                if (purchase.contains("enablemodes") || purchase.contains("enabletuning")) {
                    mEditor.putBoolean(getResources().getString(R.string.savedparamModesEnabled), true);
                    mEditor.commit();
                    fragment2.setPrice(getString(R.string.iabPurchased));
                    fragment2.mEnabled = false;
                }
                if (purchase.contains("removeads")) {
                    mEditor.putBoolean(getResources().getString(R.string.savedparamAdsDisabled), true);
                    fragment5.setPrice(getString(R.string.iabPurchased));
                    fragment5.mEnabled = false;
                    mEditor.commit();
                }
                // Once rows two to five are all disabled, whether by this call or earlier ones,
                // row one is disabled as well; for example, if rows two, three and five were
                // already locked, buying calibration locks row one here too.
                if (!fragment2.mEnabled && !fragment3.mEnabled && !fragment4.mEnabled && !fragment5.mEnabled) {
                    fragment1.setPrice(getString(R.string.iabPurchased));
                    fragment1.mEnabled = false;
                }
            }

            // A null list, or a null element, stops processing with a short toast; for a null
            // element, entries before it keep their prices and slots and later ones are skipped.
            @Override
            public void onProductDetailsUpdated(ArrayList<SkuDetails> skuDetailsList) {
                if (skuDetailsList == null) {
                    Toast.makeText(IabActivity.this, "Sku list NULL", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < skuDetailsList.size(); ++i) {
                    if (skuDetailsList.get(i) == null) {
                        Toast.makeText(IabActivity.this, "Sku item is NULL", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The else-if order decides an id that contains more than one key: removeads
                    // is tested first, then allinone, customtuning, calibration and the two mode
                    // spellings. An id matching none is ignored and leaves every slot untouched.
                    if (skuDetailsList.get(i).getSku().contains("removeads")) {
                        fragment5.setPrice(skuDetailsList.get(i).getPrice());
                        m_skuDetailsList[4] = skuDetailsList.get(i);
                    } else if (skuDetailsList.get(i).getSku().contains("allinone")) {
                        fragment1.setPrice(skuDetailsList.get(i).getPrice());
                        m_skuDetailsList[0] = skuDetailsList.get(i);
                    } else if (skuDetailsList.get(i).getSku().contains("customtuning")) {
                        fragment3.setPrice(skuDetailsList.get(i).getPrice());
                        m_skuDetailsList[2] = skuDetailsList.get(i);
                    } else if (skuDetailsList.get(i).getSku().contains("calibration")) {
                        fragment4.setPrice(skuDetailsList.get(i).getPrice());
                        m_skuDetailsList[3] = skuDetailsList.get(i);
                    } else if (skuDetailsList.get(i).getSku().contains("enablemodes") || skuDetailsList.get(i).getSku().contains("enabletuning")) {
                        fragment2.setPrice(skuDetailsList.get(i).getPrice());
                        m_skuDetailsList[1] = skuDetailsList.get(i);
                    }
                }

                // Stored flags are applied after the prices, so owned items show Purchased instead
                // of a price after a restart; all four flags together lock all five rows,
                // including the all-in-one row.
                if (mSharedPref.getBoolean(getResources().getString(R.string.savedparamModesEnabled), false) &&
                        mSharedPref.getBoolean(getResources().getString(R.string.savedparamCalibrationEnabled), false) &&
                        mSharedPref.getBoolean(getResources().getString(R.string.savedparamCustomTuningEnabled), false) &&
                        mSharedPref.getBoolean(getResources().getString(R.string.savedparamAdsDisabled), false)) {
                    fragment1.setPrice(getString(R.string.iabPurchased));
                    fragment2.setPrice(getString(R.string.iabPurchased));
                    fragment3.setPrice(getString(R.string.iabPurchased));
                    fragment4.setPrice(getString(R.string.iabPurchased));
                    fragment5.setPrice(getString(R.string.iabPurchased));
                    fragment1.mEnabled = false;
                    fragment2.mEnabled = false;
                    fragment3.mEnabled = false;
                    fragment4.mEnabled = false;
                    fragment5.mEnabled = false;
                } else {
                    // With only some flags set, each matching row is locked on its own, while row
                    // one keeps its price and stays clickable.
                    if (mSharedPref.getBoolean(getResources().getString(R.string.savedparamModesEnabled), false)) {
                        fragment2.setPrice(getString(R.string.iabPurchased));
                        fragment2.mEnabled = false;
                    }
                    if (mSharedPref.getBoolean(getResources().getString(R.string.savedparamCustomTuningEnabled), false)) {
                        fragment3.setPrice(getString(R.string.iabPurchased));
                        fragment3.mEnabled = false;
                    }
                    if (mSharedPref.getBoolean(getResources().getString(R.string.savedparamCalibrationEnabled), false)) {
                        fragment4.setPrice(getString(R.string.iabPurchased));
                        fragment4.mEnabled = false;
                    }
                    if (mSharedPref.getBoolean(getResources().getString(R.string.savedparamAdsDisabled), false)) {
                        fragment5.setPrice(getString(R.string.iabPurchased));
                        fragment5.mEnabled = false;
                    }
                }
            }
        });
    }

    /** Called when the activity is destroyed. */
    @Override
    protected void onDestroy() {
        // Releases the billing helper through destroy after super.onDestroy, then drops the
        // reference.
        super.onDestroy();
        inAppPurchaser.destroy();
        inAppPurchaser = null;
    }
}
