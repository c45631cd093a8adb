// Stand-in for the Google Maps SDK's map view (see model/LatLng): draws its GoogleMap as plain
// shapes: a background per map type, lines, and each marker as its icon or a red dot.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public class MapView extends View {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These lifecycle calls do nothing in this stub, while the SDK's MapView needs each one
     * forwarded from its host activity or fragment.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // The callback runs at once, inside this call, unlike the SDK, which delivers it later on
        // the main thread.
        callback.onMapReady(map);
    }

    private float[] toScreen(LatLng p) {
        double[] w = GoogleMap.toWorldPixels(p, map.getCameraPosition().zoom);
        double[] c = GoogleMap.toWorldPixels(map.getCameraPosition().target, map.getCameraPosition().zoom);
        return new float[]{(float) (w[0] - c[0] + getWidth() / 2.0), (float) (w[1] - c[1] + getHeight() / 2.0)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int type = map.getMapType();
        canvas.drawColor(type == GoogleMap.MAP_TYPE_SATELLITE ? Color.rgb(46, 74, 46)
                : type == GoogleMap.MAP_TYPE_HYBRID ? Color.rgb(70, 96, 70) : Color.rgb(237, 230, 214));
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.getPolylines()) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                float[] a = toScreen(points.get(i - 1));
                float[] b = toScreen(points.get(i));
                canvas.drawLine(a[0], a[1], b[0], b[1], paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        int half = (int) (12 * getResources().getDisplayMetrics().density);
        for (Marker marker : map.getMarkers()) {
            float[] s = toScreen(marker.getPosition());
            int icon = marker.getIcon().getResourceId();
            if (icon == 0) {
                canvas.drawCircle(s[0], s[1], half / 2f, paint);
            } else {
                Drawable d = getResources().getDrawable(icon, null);
                d.setBounds((int) s[0] - half, (int) s[1] - half, (int) s[0] + half, (int) s[1] + half);
                d.draw(canvas);
            }
        }
    }
}
