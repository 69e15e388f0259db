/* Stand-in for Google Maps' BitmapDescriptorFactory. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    /**
     * Only records the name; no image is read.
     */
    public static BitmapDescriptor fromFile(String fileName) {
        return new BitmapDescriptor("file:" + fileName);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor("resource:" + resourceId);
    }
}
