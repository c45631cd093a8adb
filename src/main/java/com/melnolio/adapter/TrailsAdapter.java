/*
 * Lists route groups, each row showing an optional event start date, the group name and a distance
 * summary. The date is reformatted from yyyy-MM-dd HH:mm:ss to dd-MM-yyyy. The summary is built
 * from the lengths of the group's routes, read through DbHelper each time a row is bound. getItem
 * reads trailsList, the same list passed to the superclass.
 */
package com.melnolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melnolio.R;
import com.melnolio.bean.RouteGroupsBean;
import com.melnolio.bean.RoutesBean;
import com.melnolio.utils.dbUtils.DbHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TrailsAdapter extends ArrayAdapter<RouteGroupsBean> {

    public ArrayList<RouteGroupsBean> trailsList;
    private DbHelper helper;
    /**
     * Parses the stored start date text, so EVENT_START_DATE must match this pattern for the
     * conversion to succeed.
     */
    private DateFormat originalFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private DateFormat targetFormat = new SimpleDateFormat(
            "dd-MM-yyyy");

    public TrailsAdapter(Context context, ArrayList<RouteGroupsBean> routeGroupsBeanArrayList) {
        super(context, R.layout.raw_trails, routeGroupsBeanArrayList);
        this.trailsList = routeGroupsBeanArrayList;
        helper = DbHelper.getInstance(context);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public RouteGroupsBean getItem(int position) {
        return trailsList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View view;
        RouteGroupsBean routeGroupsBean = getItem(position);
        if (convertView == null) {
            holder = new Holder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.raw_trails, parent, false);
            holder.tvEventStartDate = (TextView) view.findViewById(R.id.tv_event_start_date);
            holder.tvTrailName = (TextView) view.findViewById(R.id.tvTrailName);
            holder.tvKm = (TextView) view.findViewById(R.id.tvKm);
            view.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            view = convertView;
        }

        // The literal text "null", an empty string and the all-zero timestamp all mean no date, so
        // the field is hidden.
        if (routeGroupsBean.EVENT_START_DATE.equals("null") || routeGroupsBean.EVENT_START_DATE.equals("")
                || routeGroupsBean.EVENT_START_DATE.equals("0000-00-00 00:00:00")) {
            holder.tvEventStartDate.setVisibility(View.GONE);
        } else {
            holder.tvEventStartDate.setVisibility(View.VISIBLE);
            // If parsing fails the helper returns null, and the TextView then shows empty text.
            holder.tvEventStartDate.setText(convertStringDateToAnotherStringFormat(routeGroupsBean.EVENT_START_DATE));
        }
        holder.tvTrailName.setText(routeGroupsBean.NAME);
        try {
            // A database query runs on every bind. If the lengths print as 5 and 12.5, the text is
            // "Afstand 5km, 12.5km"; an empty route list leaves just "Afstand ". On any exception
            // the trace is printed, and tvKm keeps whatever a recycled row showed before.
            ArrayList<RoutesBean> routesBeenList = helper.getRoutesFiltered(routeGroupsBean.ROUTE_GROUPS_CODE, null);
            String s = "Afstand ";
            for (int i = 0; i < routesBeenList.size(); i++) {
                s = s + routesBeenList.get(i).lengthInKM;
                if (i == routesBeenList.size() - 1) {
                    s = s + "km";
                } else {
                    s = s + "km, ";
                }
            }
            holder.tvKm.setText(s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private String convertStringDateToAnotherStringFormat(String eventStartDate) {
        try {
            Date date = originalFormat.parse(eventStartDate);
            return targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    class Holder {
        TextView tvTrailName, tvKm, tvEventStartDate;
    }
}
