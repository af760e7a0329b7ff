/*
 * Helpers that attach and detach ad views. One builds a full-screen FrameLayout on top of the
 * activity's content view, and the other takes a view out of the ViewGroup that holds it.
 */
package com.ey.sdk.base.common.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdUtils {

    /**
     * A full-screen container added over the activity's content.
     */
    public static ViewGroup generateFullViewContainer(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    /**
     * Removes the view from its parent.
     */
    public static void destroySelf(View view) {
        // A null view is left as it is, and so is a view whose parent is not a ViewGroup.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
