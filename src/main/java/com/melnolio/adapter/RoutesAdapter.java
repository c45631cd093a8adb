/*
 * Shows a route list in a RecyclerView framed by a header and a footer that the caller supplies as
 * ready-made views. Position 0 is the header, positions 1 to n are the n routes, and position n+1
 * is the footer, so the count is always n+2. Route rows show the name, the length with " km" and a
 * GPS icon. A click passes the route's list index, not the adapter position, to the listener.
 */
package com.melnolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolio.R;
import com.melnolio.bean.RoutesBean;
import com.melnolio.listener.OnRouteGroupItemClickListener;

import java.util.List;

public class RoutesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    private static final int ITEM_VIEW_TYPE_FOOTER = 2;
    private final Context mContext;
    /**
     * Header and footer are wrapped as given rather than inflated, so each is the same View
     * instance every time a holder for it is created.
     */
    private final View headerView;
    private final View footerView;
    private final List<RoutesBean> mRouteList;
    private OnRouteGroupItemClickListener onRouteGroupItemClickListener;

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class RowViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivGpsState;
        private final TextView text;
        private final TextView textKm;

        public RowViewHolder(View itemView) {
            super(itemView);
            ivGpsState = (ImageView) itemView.findViewById(R.id.iv_gps_state);
            text = (TextView) itemView.findViewById(R.id.text);
            textKm = (TextView) itemView.findViewById(R.id.textKm);
        }
    }

    public RoutesAdapter(Context context, View headerView, View footerView, List<RoutesBean> routeList, OnRouteGroupItemClickListener onRouteGroupItemClickListener) {
        mContext = context;
        this.headerView = headerView;
        this.footerView = footerView;
        mRouteList = routeList;
        this.onRouteGroupItemClickListener = onRouteGroupItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType. ITEM_VIEW_TYPE_ITEM falls to the default case,
        // which inflates a fresh row against the parent without attaching it.
        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADER:
                return new HeaderViewHolder(headerView);
            case ITEM_VIEW_TYPE_FOOTER:
                return new FooterViewHolder(footerView);
            default:
                return new RowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_routes_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Header and footer content comes with their views, so binding leaves them untouched.
        if (holder instanceof HeaderViewHolder) {
            return;
        } else if (holder instanceof FooterViewHolder) {
            return;
        } else if (holder instanceof RowViewHolder) {
            final RowViewHolder rowViewHolder = ((RowViewHolder) holder);
            // Position 0 is the header, so list items are shifted by one
            final RoutesBean routesBean = mRouteList.get(position - 1);
            rowViewHolder.text.setText(routesBean.name);
            rowViewHolder.textKm.setText(routesBean.lengthInKM + " km");
            // Only the exact string "0" shows the no-GPS icon; any other value shows the GPS icon.
            if (routesBean.gpsStatus.equals("0")) {
                rowViewHolder.ivGpsState.setImageResource(R.drawable.no_gps);
            } else {
                rowViewHolder.ivGpsState.setImageResource(R.drawable.gps);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the bound position minus one, so adapter position 1 reports index 0.
                    onRouteGroupItemClickListener.onRouteGroupItemClick(position - 1);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three routes, position 0 is the header, 1 to 3 are items and 4 is the footer. With
        // an empty list, position 1 is the footer.
        if (isPositionHeader(position))
            return ITEM_VIEW_TYPE_HEADER;

        if (isPositionFooter(position))
            return ITEM_VIEW_TYPE_FOOTER;

        return ITEM_VIEW_TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        return position == mRouteList.size() + 1;
    }

    @Override
    public int getItemCount() {

        return mRouteList.size() + 2;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
