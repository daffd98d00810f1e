/*
 * Turns OrderElement items into rows with a title, a detail and a check icon, greying out rows
 * whose activated flag is false. OrderListActivity sets the selected position and the public
 * mCustomTuningSelected flag, then calls notifyDataSetChanged to redraw.
 */
package com.ralsafen.lib.tuninglistactivity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private int mSelectedOrder;
    /**
     * Written directly by OrderListActivity; while true no row shows the active check, because the
     * custom tuning row outside this list holds the selection.
     */
    public boolean mCustomTuningSelected = false;
    
    private ArrayList<OrderElement> mDataSource;

    public OrderListAdapter(Context context, ArrayList<OrderElement> items) {
        mContext = context;
        mDataSource = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get view for row item

        View rowView = mInflater.inflate(R.layout.order_element, parent, false);
        TextView titleTextView = (TextView) rowView.findViewById(R.id.textTitle);
        TextView detailTextView = (TextView) rowView.findViewById(R.id.textDetail);
        ImageView imageCheck = (ImageView) rowView.findViewById(R.id.imageOrderElementCheck);

        OrderElement tmpOrder = (OrderElement) getItem(position);

        titleTextView.setText(tmpOrder.title);
        detailTextView.setText(tmpOrder.detail);

        // Activated rows use opaque black text and locked rows opaque light grey (176 on each
        // channel), applied to both title and detail.
        if (tmpOrder.activated) {
            int color = Color.argb(255, 0, 0, 0);
            titleTextView.setTextColor(color);
            detailTextView.setTextColor(color);
        }
        else{
            int color = Color.argb(255, 176, 176, 176);
            titleTextView.setTextColor(color);
            detailTextView.setTextColor(color);
        }

        imageCheck.setImageResource(R.drawable.checkpasif);
        // Example: selected position 3 with the custom flag false checks row 3; with the flag true
        // every row gets the passive icon.
        if (mSelectedOrder == position && !mCustomTuningSelected) {
            imageCheck.setImageResource(R.drawable.check);
        }

        return rowView;
    }

    public void setSelectedOrder(int position) {
        mSelectedOrder = position;
    }

}
