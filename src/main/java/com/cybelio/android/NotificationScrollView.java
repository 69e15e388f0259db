/*
 * A ScrollView that never intercepts touches from its children, so they keep getting each gesture.
 * It feeds DOWN and CANCEL into its own scroll handling and consumes any event that reaches it
 * directly.
 */
package com.cybelio.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NotificationScrollView extends ScrollView {
    public NotificationScrollView(Context context) {
        super(context);
    }

    public NotificationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // Returning true claims the rest of the gesture even when super did not handle this event.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(ev);
                break;
        }

        // False leaves every event of the gesture going to child views; only DOWN and CANCEL were
        // also fed to the scroll logic above.
        return false;
    }
}
