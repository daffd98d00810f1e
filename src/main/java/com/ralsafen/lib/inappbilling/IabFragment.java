/*
 * Shows three purchasable unlock rows, starts billing through InAppBillingIntegration, and records
 * each granted unlock as a boolean in shared preferences. onCreateView wires the rows and creates
 * the billing object. That object later calls back onProductDetailsUpdated, which fills the slot
 * array that the click handlers read. It also calls activatePurchase, which saves an unlock and
 * grays out its row. onResume reads the flags again, so a row is gray when its unlock is owned and
 * blue when it can still be bought. The preferences, editor and text views are set in
 * onCreateView, so onResume and the callbacks rely on it having run first.
 */
package com.ralsafen.lib.inappbilling;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class IabFragment extends Fragment
{
    static final String TAG = "InApp";

    /**
     * Created in onCreateView and ended in onDestroy; the click handlers call purchaseItem on it
     * directly.
     */
    public InAppBillingIntegration inAppPurchaser;

    public boolean mAdsDisabled = false;
    private TextView textRemoveAds;

    private boolean mCustomTuningEnabled = false;
    private TextView textUnlockCustomTuning;

    private boolean mTuningsEnabled = false;
    private TextView textEnableTunings;

    SharedPreferences mSharedPref;
    SharedPreferences.Editor mEditor;

    /**
     * Slots indexed by product kind, as filled in onProductDetailsUpdated: 0 allinone, 1
     * enablemodes or enabletuning, 2 customtuning, 3 calibration, 4 removeads. A slot stays null
     * until its details arrive.
     */
    SkuDetails[] m_skuDetailsList;
    String[] mSkuList;

    @Override
    public void onResume() {
        super.onResume();

        // The flags come from the same preferences file that activatePurchase writes, so an unlock
        // granted while the fragment was away shows when it returns.
        mAdsDisabled = mSharedPref.getBoolean(getResources().getString(R.string.savedparamAdsDisabled), false);
        mCustomTuningEnabled = mSharedPref.getBoolean(getString(R.string.savedparamCustomTuningEnabled),false);
        mTuningsEnabled = mSharedPref.getBoolean(getString(R.string.savedparamModesEnabled),false);

        if(mAdsDisabled){
            textRemoveAds.setTextColor(getResources().getColor(R.color.colorGrayish));
        }else{
            textRemoveAds.setTextColor(getResources().getColor(R.color.colorBlue));
        }

        if(mCustomTuningEnabled){
            textUnlockCustomTuning.setTextColor(getResources().getColor(R.color.colorGrayish));
        }else{
            textUnlockCustomTuning.setTextColor(getResources().getColor(R.color.colorBlue));
        }

        if(mTuningsEnabled){
            textEnableTunings.setTextColor(getResources().getColor(R.color.colorGrayish));
        }else{
            textEnableTunings.setTextColor(getResources().getColor(R.color.colorBlue));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.iab_fragment, container,false);

        //Get shared preferences
        mSharedPref = getActivity().getSharedPreferences("File1", Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();

        View viewRemoveAds = view.findViewById(R.id.viewRemoveAds);
        textRemoveAds = (TextView) view.findViewById(R.id.textRemoveAds);

        View viewUnlockCustomTuning = view.findViewById(R.id.viewCustomTunings);
        textUnlockCustomTuning = (TextView) view.findViewById(R.id.textCustomTunings);

        View viewEnableTuning = view.findViewById(R.id.viewEnableTunings);
        textEnableTunings = (TextView) view.findViewById(R.id.textEnableTunings);

        viewRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on an owned item does nothing. Before the details arrive the slot is
                // null, so purchaseItem shows "Product does not exist" instead of launching a
                // flow.
                if(!mAdsDisabled) {
                    inAppPurchaser.purchaseItem(getActivity(), m_skuDetailsList[4]);
                }

            }
        });

        viewUnlockCustomTuning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mCustomTuningEnabled) {
                    inAppPurchaser.purchaseItem(getActivity(), m_skuDetailsList[2]);
                }
            }
        });

        viewEnableTuning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mTuningsEnabled) {
                    inAppPurchaser.purchaseItem(getActivity(), m_skuDetailsList[1]);
                }
            }
        });


        // The array size follows the resource's length, but onProductDetailsUpdated writes up to
        // index 4 and the click handlers read indices 1, 2 and 4, so the resource must list at
        // least five skus.
        mSkuList = getResources().getStringArray(R.array.inappProductSkuList);

        m_skuDetailsList = new SkuDetails[mSkuList.length];

        // Passing getContext() makes the billing object use this fragment's context for its toasts
        // and its alert dialog.
        inAppPurchaser = new InAppBillingIntegration(getContext(), mSkuList, new InAppBillingIntegration.InAppPurchaseListener() {
            @Override
            public void activatePurchase(String sku) {
                // The checks are separate ifs, not else-if, so one sku can match several of them;
                // for example, an sku containing "allinone" sets all four flags and grays all
                // three rows. commit() writes synchronously, so a later onResume reads the new
                // value.
                if (sku.contains("removeads"))
                {
                    mEditor.putBoolean(getResources().getString(R.string.savedparamAdsDisabled), true);
                    mEditor.commit();
                    textRemoveAds.setTextColor(getResources().getColor(R.color.colorGrayish));
                }

                if (sku.contains("allinone"))
                {
                    mEditor.putBoolean(getResources().getString(R.string.savedparamCalibrationEnabled), true);
                    mEditor.putBoolean(getResources().getString(R.string.savedparamModesEnabled), true);
                    mEditor.putBoolean(getResources().getString(R.string.savedparamCustomTuningEnabled), true);
                    mEditor.putBoolean(getResources().getString(R.string.savedparamAdsDisabled), true);
                    mEditor.commit();

                    textRemoveAds.setTextColor(getResources().getColor(R.color.colorGrayish));
                    textUnlockCustomTuning.setTextColor(getResources().getColor(R.color.colorGrayish));
                    textEnableTunings.setTextColor(getResources().getColor(R.color.colorGrayish));
                }

                if (sku.contains("customtuning"))
                {
                    mEditor.putBoolean(getResources().getString(R.string.savedparamCustomTuningEnabled), true);
                    mEditor.commit();
                    textUnlockCustomTuning.setTextColor(getResources().getColor(R.color.colorGrayish));
                }

                // Calibration is only stored; it has no row in this fragment, so no color changes.
                if (sku.contains("calibration"))
                {
                    mEditor.putBoolean(getResources().getString(R.string.savedparamCalibrationEnabled), true);
                    mEditor.commit();
                }


                if (sku.contains("enablemodes")||sku.contains("enabletuning"))
                {
                    mEditor.putBoolean(getResources().getString(R.string.savedparamModesEnabled), true);
                    mEditor.commit();
                    textEnableTunings.setTextColor(getResources().getColor(R.color.colorGrayish));
                }
            }

            @Override
            public void activateAllPurchases() {

            }

            @Override
            public void onProductDetailsUpdated(ArrayList<SkuDetails> updatedSkuList) {
                // A null list or a null item shows a toast and stops the loop; items placed before
                // a null one stay in their slots.
                if(updatedSkuList == null)
                {
                    Toast.makeText(getContext(), "Sku list NULL", Toast.LENGTH_SHORT).show();
                    return;
                }

                for(int i=0;i<updatedSkuList.size();i++)
                {
                    if(updatedSkuList.get(i) == null)
                    {
                        Toast.makeText(getContext(), "Sku item is NULL", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The else-if chain means the first matching substring decides the slot; for
                    // example, an sku containing both "removeads" and "allinone" lands only in
                    // slot 4. The listener receives the billing object's accumulated list, so an
                    // sku seen again after a reconnect just rewrites its own slot.
                    if (updatedSkuList.get(i).getSku().contains("removeads"))
                    {
                        m_skuDetailsList[4] = updatedSkuList.get(i);
                    }
                    else if (updatedSkuList.get(i).getSku().contains("allinone"))
                    {
                        m_skuDetailsList[0] = updatedSkuList.get(i);
                    }
                    else if (updatedSkuList.get(i).getSku().contains("customtuning"))
                    {
                        m_skuDetailsList[2] = updatedSkuList.get(i);
                    }
                    else if (updatedSkuList.get(i).getSku().contains("calibration"))
                    {
                        m_skuDetailsList[3] = updatedSkuList.get(i);
                    }
                    else if (updatedSkuList.get(i).getSku().contains("enablemodes")||updatedSkuList.get(i).getSku().contains("enabletuning"))
                    {
                        m_skuDetailsList[1] = updatedSkuList.get(i);
                    }
                }
            }
        });

        return view;
    }







    /**
     * Grants every unlock at once, writing the same four flags as the "allinone" branch and
     * graying all three rows; it needs onCreateView to have run first.
     */
    public void activateAllPurchases(){
        mEditor.putBoolean(getResources().getString(R.string.savedparamCalibrationEnabled), true);
        mEditor.putBoolean(getResources().getString(R.string.savedparamModesEnabled), true);
        mEditor.putBoolean(getResources().getString(R.string.savedparamCustomTuningEnabled), true);
        mEditor.putBoolean(getResources().getString(R.string.savedparamAdsDisabled), true);
        mEditor.commit();

        textRemoveAds.setTextColor(getResources().getColor(R.color.colorGrayish));
        textUnlockCustomTuning.setTextColor(getResources().getColor(R.color.colorGrayish));
        textEnableTunings.setTextColor(getResources().getColor(R.color.colorGrayish));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the billing connection that the InAppBillingIntegration constructor opened.
        inAppPurchaser.destroy();
    }


}
