/*
 * Watches the activity's root content view for layout changes. Whenever the visible window height
 * changes, it sets that view's height to the new value and lays it out again, so the content
 * shrinks above the soft keyboard and grows back when the keyboard closes.
 */
package com.tellerel.sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出时把内容高度调整为可见高度，让输入框不被遮挡（需在setContentView之后调用）
 */
public class SoftHideKeyBoardUtil {

    public static void assistActivity(Activity activity) {
        // The content frame must already have a first child; before setContentView the child is
        // null and the call fails.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final View child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at 0, so the first layout pass always sets the height.
            private int usableHeightPrevious;// 上次的可见高度

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                child.getWindowVisibleDisplayFrame(r);
                // For example, a visible frame from top 0 to bottom 1920 gives 1920; with the
                // keyboard open and bottom at 1100 it gives 1100.
                int usableHeightNow = r.bottom - r.top;
                // 可见区域变化时（键盘弹出或收起）重新设置高度
                if (usableHeightNow != usableHeightPrevious) {
                    // requestLayout triggers another global layout. Because the height is only set
                    // on a change, that next pass finds the same height and does nothing.
                    child.getLayoutParams().height = usableHeightNow;
                    child.requestLayout();
                    usableHeightPrevious = usableHeightNow;
                }
            }
        });
    }
}
