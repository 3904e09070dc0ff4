/*
 * Draws the image clipped to a circle centred in the view, whose diameter is the shorter of width
 * and height. All other drawing is left to ImageView, and the one path field is reset and reused
 * on each draw.
 */
package com.tellerel.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 */
public class CircleImageView extends ImageView {
    private final Path path = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 按宽高中较小的一边裁成圆形
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // For example, a 200 by 100 view gives a radius of 50 centred at (100, 50), so the left
        // and right parts of the image fall outside the clip.
        path.reset();
        path.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Saving before the clip and restoring after the image keeps the circular clip from
        // applying to anything drawn on this canvas afterwards.
        int saveCount = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
