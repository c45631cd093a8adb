/*
 * Renders MyItem markers for the maps clustering library, with a switch that turns grouping off
 * and an icon picked from each item's GPS status. The map and cluster manager passed in go to the
 * base renderer, which calls the two overrides while drawing.
 */
package com.melnolio.utils;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.melnolio.R;
import com.melnolio.bean.MyItem;

public class CustomRenderer extends DefaultClusterRenderer<MyItem> {

	Context context;
	GoogleMap map;
	ClusterManager<MyItem> clusterManager;
	private static final int MIN_CLUSTER_SIZE = 1;

	private boolean shouldCluster = true;

	public CustomRenderer(Context context, GoogleMap map,
						  ClusterManager<MyItem> clusterManager) {
		super(context, map, clusterManager);
		this.context = context;
		this.map = map;
		this.clusterManager = clusterManager;
	}

	public void setMarkersToCluster(boolean shouldCluster) {
		this.shouldCluster = shouldCluster;
	}

	@Override
	protected boolean shouldRenderAsCluster(Cluster<MyItem> cluster) {
		// With clustering on, only groups of two or more items (size above MIN_CLUSTER_SIZE of 1)
		// become a cluster bubble; with it off, every item is drawn as its own marker.
		if (shouldCluster)
			return cluster.getSize() > MIN_CLUSTER_SIZE;
		else
			return shouldCluster;
	}

	@Override
	protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
		// A group without GPS routes ("0") looks like the route list's no_gps icon.
		markerOptions.icon(BitmapDescriptorFactory.fromResource(
				"0".equals(item.gpsStatus) ? R.drawable.no_gps : R.drawable.gps));
	}

}
