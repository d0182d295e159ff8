package com.welvilia.hybrid.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that fills its parent whatever the video's aspect ratio, so a video ad covers the page.
 */
public class AdvVideoView extends VideoView {

    public AdvVideoView(Context context) {
        super(context);
    }

    public AdvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
