/*
 * Binds a list of NoteNamingElement items to rows that show each item's title and a check icon,
 * marking only the row whose position matches the stored selection. The owner sets that selection
 * with setSelectedNoteNaming and then has to call notifyDataSetChanged itself for the icons to
 * redraw.
 */
package com.ralsafen.lib.tuninglistactivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class NoteNamingListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Position of the checked row; it starts at 0, so the first row shows as checked until a
     * selection is set, and a value outside 0..size-1 leaves every row unchecked.
     */
    private int mSelectedNoteNaming;

    private ArrayList<NoteNamingElement> mDataSource;

    public NoteNamingListAdapter(Context context, ArrayList<NoteNamingElement> items) {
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

        View rowView = mInflater.inflate(R.layout.notenaming_element, parent, false);
        TextView titleTextView = (TextView) rowView.findViewById(R.id.textTitleNoteNaming);
        ImageView imageCheck = (ImageView) rowView.findViewById(R.id.imageNoteNamingElementCheck);

        NoteNamingElement tmpNoteNaming = (NoteNamingElement) getItem(position);

        titleTextView.setText(tmpNoteNaming.title);

        // The passive icon is set first so each row always has an icon; only the selected row then
        // switches to the active check.
        imageCheck.setImageResource(R.drawable.checkpasif);
        if (mSelectedNoteNaming == position) {
            imageCheck.setImageResource(R.drawable.check);
        }

        return rowView;
    }

    public void setSelectedNoteNaming(int position) {
        mSelectedNoteNaming = position;
    }

}
