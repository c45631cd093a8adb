/*
 * Lists GetTrackBean entries, putting each trackId in the text field of a raw_routes_list row next
 * to a fixed "KM" label, and reuses recycled rows through a Holder tag.
 */
package com.melnolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melnolio.R;
import com.melnolio.bean.GetTrackBean;

import java.util.ArrayList;

public class RoutesListAdapter extends ArrayAdapter<GetTrackBean> {

    public RoutesListAdapter(Context context, ArrayList<GetTrackBean> routeList) {
        // The raw_drawer resource given to the superclass is not used for rows, because getView
        // below inflates its own layout.
        super(context, R.layout.raw_drawer, routeList);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View view;
        GetTrackBean trackBean = getItem(position);
        if (convertView == null) {
            holder = new Holder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.raw_routes_list, parent, false);
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.textKm = (TextView) view.findViewById(R.id.textKm);
            view.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            view = convertView;
        }

        holder.text.setText(trackBean.trackId);
        // A literal label is shown here, not a distance taken from the bean.
        holder.textKm.setText("KM");

        return view;
    }

    class Holder {
        TextView text, textKm;
    }
}
