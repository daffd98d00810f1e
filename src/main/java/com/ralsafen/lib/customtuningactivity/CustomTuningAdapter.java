/*
 * Feeds a list view with note labels from a list it shares with its caller and marks one row as
 * selected. Each getView inflates a fresh row, ignoring convertView, and colors the text black at
 * the selected position and gray elsewhere. The selection is only an index set by setSelected, so
 * the caller must call notifyDataSetChanged for a change to show.
 */
package com.ralsafen.lib.customtuningactivity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomTuningAdapter extends BaseAdapter {
    /**
     * -1 means no row is selected; any index outside the list also leaves every row gray.
     */
    private int mSelectedNote = -1;

    private Context mContext;

    /**
     * Kept by reference, so the caller's edits to the list appear after notifyDataSetChanged.
     */
    private ArrayList<String> mDataSource;

    private LayoutInflater mInflater;

    public CustomTuningAdapter(Context mContext, ArrayList<String> items) {
        this.mContext = mContext;
        this.mDataSource = items;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Ids are positions, so they refer to different notes after the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get view for row item
        View rowView = mInflater.inflate(R.layout.simple_list_item_single_choice, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.textCustomTuningNote);

        textView.setText(mDataSource.get(position));

        // Only the selected row gets black text; every other row is gray.
        if (mSelectedNote == position) {
            textView.setTextColor(Color.rgb(0,0,0));
        } else {
            textView.setTextColor(Color.rgb(176,176,176));
        }

        return rowView;
    }

    public void setSelected(int sel) {
        mSelectedNote = sel;
    }
}
