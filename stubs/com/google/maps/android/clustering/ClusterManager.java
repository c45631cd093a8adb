// Stand-in for the Maps SDK utility library's ClusterManager (see ClusterItem): groups the items
// that lie within 100 screen pixels of each other's grid cell at the camera's zoom, and has the
// renderer draw each group, which asks shouldRenderAsCluster.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener {

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    private static final int CELL_PIXELS = 100;
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> itemClickListener;
    private OnClusterClickListener<T> clusterClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Grouping runs on the calling thread, by fixed 100-pixel grid cells of world pixels at the
     * current zoom, unlike the library, which clusters on a background task and by distance.
     */
    public void cluster() {
        float zoom = map.getCameraPosition().zoom;
        Map<String, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            double[] p = GoogleMap.toWorldPixels(item.getPosition(), zoom);
            String key = (long) Math.floor(p[0] / CELL_PIXELS) + ":" + (long) Math.floor(p[1] / CELL_PIXELS);
            if (!cells.containsKey(key)) {
                cells.put(key, new ArrayList<T>());
            }
            cells.get(key).add(item);
        }
        List<Cluster<T>> clusters = new ArrayList<>();
        for (final List<T> cell : cells.values()) {
            clusters.add(new Cluster<T>() {
                @Override
                public LatLng getPosition() {
                    double lat = 0, lng = 0;
                    for (T item : cell) {
                        // The position is the mean of the items' coordinates, recomputed on each
                        // call, while the library's default algorithm centres a cluster on one of
                        // its items.
                        lat += item.getPosition().latitude / cell.size();
                        lng += item.getPosition().longitude / cell.size();
                    }
                    return new LatLng(lat, lng);
                }

                @Override
                public Collection<T> getItems() {
                    return cell;
                }

                @Override
                public int getSize() {
                    return cell.size();
                }
            });
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return itemClickListener != null && itemClickListener.onClusterItemClick(item);
        }
        Cluster<T> cluster = renderer.getCluster(marker);
        return cluster != null && clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
    }
}
