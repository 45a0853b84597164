package com.oblario.coin.cn.feedback;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ScrollView} support scrolling inside the one of its descendant.
 */
public class InsideScrollableScrollView extends ScrollView {

    private final Rect descendantRect = new Rect();
    private final Rect touchRect = new Rect();

    public InsideScrollableScrollView(Context context) {
        super(context);
    }

    public InsideScrollableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsideScrollableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps the given coordinates from the source view into the ancestor's coordinate space
     * and returns the accumulated horizontal scale.
     */
    private float mapCoordsToAncestor(
            View source, View ancestor, int[] coords, boolean includeRootScroll) {
        List<View> viewHiearchy = new ArrayList<>();
        View currentView = source;
        float[] point = new float[]{
                coords[0],
                coords[1]
        };
        float scale = 1.0f;

        while (currentView != ancestor && currentView != null) {
            viewHiearchy.add(currentView);
            currentView = (View) currentView.getParent();
        }

        viewHiearchy.add(ancestor);

        int hiearchySize = viewHiearchy.size();

        for (int i = 0; i < hiearchySize; i++) {
            View parentView = viewHiearchy.get(i);

            if (parentView != source || includeRootScroll) {
                point[0] -= parentView.getScrollX();
                point[1] -= parentView.getScrollY();
            }

            parentView.getMatrix().mapPoints(point);

            point[0] += parentView.getLeft();
            point[1] += parentView.getTop();
            scale *= parentView.getScaleX();
        }

        coords[0] = Math.round(point[0]);
        coords[1] = Math.round(point[1]);

        return scale;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        touchRect.set(descendantRect);
        touchRect.offset(0, -getScrollY());

        if (touchRect.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Sets the scrollable descendant view of this view. If not set, this ScrollView will act as a regular ScrollView.
     * The ScrollView's descendant view should be laid out. Otherwise, this method won't work as expected.
     *
     * @param descendant The ScrollView's descendant view.
     */
    public void setScrollableDescendant(View descendant) {
        int[] point = new int[2];

        mapCoordsToAncestor(descendant, this, point, true);

        descendantRect.set(point[0], point[1], point[0] + descendant.getWidth(), point[1] + descendant.getHeight());
    }

}
