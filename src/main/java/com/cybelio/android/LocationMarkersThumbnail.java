/*
 * Builds the marker icon files that LocationMarkers loads with BitmapDescriptorFactory.fromFile,
 * naming each one from the owner plus a fixed suffix.
 */
package com.cybelio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileOutputStream;

class LocationMarkersThumbnail {
    static final String TAG = "LocationMarkerThumbnail";

    /**
     * Draws the owner's picture file into a white box on the marker background and saves it as
     * "<owner>.thumb". It returns early if no picture file exists or it can't be decoded.
     */
    static void generateMarkersThumbnail(Context context, String owner) {

        if (!context.getFileStreamPath(owner).exists()) {
            return;
        }

        Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_marker);

        // Trims 6 px from every edge of the marker drawable before scaling, so a 100 by 120 source
        // becomes 88 by 108.
        Bitmap backgroundOrg = Bitmap.createBitmap(background, 6, 6, background.getWidth() - 12, background.getHeight() - 12);
        // Each intermediate bitmap is recycled as soon as the next one is made from it.
        background.recycle();

        Bitmap backgroundScaled = Bitmap.createScaledBitmap(backgroundOrg, Configuration.VALUE_ICON_MARKER_BGWIDTH_SIZE, Configuration.VALUE_ICON_MARKER_BGHEIGHT_SIZE, true);
        backgroundOrg.recycle();

        Bitmap thumbnail = Bitmap.createBitmap(backgroundScaled.getWidth(), backgroundScaled.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(thumbnail);
        canvas.drawBitmap(backgroundScaled, new Matrix(), null);

        Paint whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        // The white box is inset 10 px left and right and stops 30 px above the bottom; on a 100
        // by 130 background it spans 10 to 90 across and 0 to 100 down.
        Rect whiteRect = new Rect(10, 0, thumbnail.getWidth() - 10, thumbnail.getHeight() - 30);
        canvas.drawRect(whiteRect, whitePaint);

        Bitmap picture = BitmapFactory.decodeFile(context.getFileStreamPath(owner).getAbsolutePath());
        if (picture == null) {
            Log.e(TAG, "generateMarkersThumbnail cannot decode the picture of " + owner);
            return;
        }
        // The picture is stretched to leave a 3 px white border inside the box, without keeping
        // its aspect ratio.
        Bitmap resizeDrawable = Bitmap.createScaledBitmap(picture, whiteRect.width() - 6, whiteRect.height() - 6, true);
        canvas.drawBitmap(resizeDrawable, whiteRect.left + 3, whiteRect.top + 3, new Paint(Paint.FILTER_BITMAP_FLAG));

        // Write errors are only logged, so no exception reaches the caller.
        try (FileOutputStream fileOutputStream = new FileOutputStream(context.getFileStreamPath(getMarkersThumbnailName(owner)))) {
            thumbnail.compress(Bitmap.CompressFormat.PNG, Configuration.VALUE_ICON_QUALITY, fileOutputStream);
        } catch (Exception e) {
            Log.e(TAG, "generateMarkersThumbnail: " + e);
        }
    }

    /**
     * The same name is used here for writing and in LocationMarkers for the existence checks.
     */
    static String getMarkersThumbnailName(String owner) {
        return owner + Configuration.VALUE_THUMBNAIL_SUFFIX;
    }
}
