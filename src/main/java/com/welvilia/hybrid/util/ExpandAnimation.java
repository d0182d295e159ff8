package com.welvilia.hybrid.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view in at the bottom by its bottom margin: a hidden view is shown and its margin goes
 * to 0; a shown view's margin goes to minus its height and the view is hidden at the end.
 */
public class ExpandAnimation extends Animation {

    private final View view;
    private final ViewGroup.MarginLayoutParams params;
    private final int marginStart, marginEnd;
    private final boolean hide;

    public ExpandAnimation(View view, int duration) {
        setDuration(duration);
        this.view = view;
        params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        hide = view.getVisibility() == View.VISIBLE;
        marginStart = params.bottomMargin;
        marginEnd = hide ? -view.getHeight() : 0;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        params.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
        view.requestLayout();
        if (interpolatedTime >= 1f && hide) {
            view.setVisibility(View.GONE);
        }
    }
}
