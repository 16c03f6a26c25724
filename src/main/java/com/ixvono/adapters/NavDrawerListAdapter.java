package com.ixvono.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixvono.R;

/**
 * The drawer's list: one row per title, in the order of the drawer's string array.
 */
public class NavDrawerListAdapter extends ArrayAdapter<String> {

    public NavDrawerListAdapter(Context context, String[] drawerTitles) {
        super(context, R.layout.list_item_drawer, drawerTitles);
    }
}
