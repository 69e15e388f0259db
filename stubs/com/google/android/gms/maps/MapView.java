/*
 * Stand-in for Google Maps' MapView (Google Play services), which can't render here. It hands a
 * GoogleMap to getMapAsync and paints a plain background with each marker as a dot and its title.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends View {
    private final GoogleMap googleMap = new GoogleMap();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    /**
     * Calls back at once, before returning; the real view calls back later.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(googleMap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE0));
        LatLng center = googleMap.getCameraPosition().target;
        // degrees to pixels at the camera's zoom, 256 px for the whole world at zoom 0
        double scale = 256 * Math.pow(2, googleMap.getCameraPosition().zoom) / 360;
        paint.setTextSize(28);
        for (Marker marker : googleMap.getMarkers()) {
            float x = (float) (getWidth() / 2 + (marker.getPosition().longitude - center.longitude) * scale);
            float y = (float) (getHeight() / 2 - (marker.getPosition().latitude - center.latitude) * scale);
            paint.setColor(marker.getZIndex() > 0 ? Color.RED : Color.BLUE);
            canvas.drawCircle(x, y, 14, paint);
            paint.setColor(Color.BLACK);
            if (marker.getTitle() != null) canvas.drawText(marker.getTitle(), x + 18, y + 10, paint);
        }
    }
}
