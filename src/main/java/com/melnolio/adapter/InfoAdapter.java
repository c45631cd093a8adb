/*
 * Shows each string of the given list as one row inflated from raw_drawer, using ArrayAdapter's
 * own binding of text to the row.
 */
package com.melnolio.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.melnolio.R;

import java.util.ArrayList;

/**
 * The texts of the info screen, one raw_drawer row each.
 */
public class InfoAdapter extends ArrayAdapter<String> {

    public InfoAdapter(Context context, ArrayList<String> listInfo) {
        super(context, R.layout.raw_drawer, listInfo);
    }
}
