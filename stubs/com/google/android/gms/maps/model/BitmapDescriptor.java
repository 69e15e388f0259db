/* Stand-in for Google Maps' BitmapDescriptor: names the image a marker shows. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final String source;

    BitmapDescriptor(String source) {
        this.source = source;
    }
}
