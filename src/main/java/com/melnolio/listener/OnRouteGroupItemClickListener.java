/*
 * Callback interface that receives the clicked route-group item's position.
 */
package com.melnolio.listener;

public interface OnRouteGroupItemClickListener {
    void onRouteGroupItemClick(int position);
}
