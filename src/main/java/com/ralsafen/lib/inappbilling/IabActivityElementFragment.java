/*
 * Shows one selectable product row. onCreateView inflates iab_activity_element, keeps its title,
 * subtitle, price and discount image views, and makes the whole view clickable. The host sets
 * texts, price and discount image through the setters, which need onCreateView to have run, and
 * registers an OnIabClickListener. Clicks reach that listener only while mEnabled is true.
 */
package com.ralsafen.lib.inappbilling;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One product entry of the in-app billing screen.
 * Available product price
 * will be displayed in prices
 *
 */
public class IabActivityElementFragment extends Fragment implements View.OnClickListener {
    TextView title;
    TextView subTitle;
    TextView price;
    ImageView discountImage;
    /**
     * Public so the host can set it directly; false makes clicks on the row do nothing while the
     * row stays visible.
     */
    public boolean mEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.iab_activity_element, container, false);
        title = (TextView) v.findViewById(R.id.textTitle);
        subTitle = (TextView) v.findViewById(R.id.textSubTitle);
        price = (TextView) v.findViewById(R.id.textPrice);
        discountImage = (ImageView) v.findViewById(R.id.imageDiscount);
        // The fragment itself receives clicks on the whole row and forwards them in onClick below.
        v.setOnClickListener(this);
        return v;
    }

    /**
     * @param title The product name
     * @param subTitle The product description
     */
    public void setText(String title, String subTitle) {
        this.title.setText(title);
        this.subTitle.setText(subTitle);
    }

    /**
     * @param price The price text shown for the product
     */
    public void setPrice(String price) {
        this.price.setText(price);
    }

        /**
         * Null until setOnClickListener is called; until then clicks are dropped.
         */
        OnIabClickListener mOnIabClickListener;
        public interface OnIabClickListener {
            public void onIabClick();
        }

        /**
         * Both checks are read at click time, so clearing mEnabled after a listener is registered
         * takes effect on the next click.
         */
        @Override
        public void onClick(View v) {
            if (mOnIabClickListener != null) {
                if (mEnabled) {
                    mOnIabClickListener.onIabClick();
                }
            }
        }

        public void setOnClickListener(OnIabClickListener l) {
            mOnIabClickListener = l;
        }

    /**
     * Hiding uses INVISIBLE, so the image keeps its space in the row layout.
     */
    public void setDiscountImageVisible(boolean b) {
        if (b) {
            discountImage.setVisibility(View.VISIBLE);
        } else {
            discountImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike the discount image, hiding uses GONE, so the row gives up its space; getView requires
     * the view to exist already.
     */
    public void setVisible(boolean visible) {
        if (visible)
            getView().setVisibility(View.VISIBLE);
        else
            getView().setVisibility(View.GONE);
    }
}
