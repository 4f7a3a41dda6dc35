/*
 * Measures views at their natural size with no limits and moves them by writing new margins into
 * fresh RelativeLayout.LayoutParams, so these helpers suit views inside a RelativeLayout.
 */
package net.mirifen.littleboy.base.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class WidgetController {

    // 测量控件的宽度
    public static int getWidth(View v) {

        // UNSPECIFIED with size 0 lets the view report the size it wants; only its measured size
        // changes, not its position.
        v.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return v.getMeasuredWidth();

    }

    public static int getHeight(View v) {

        v.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return v.getMeasuredHeight();

    }

    // 使用LayoutParams动态设置控件坐标
    public static void setLayoutX(View v, int left) {

        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
                v.getLayoutParams());
        // The right margin is left plus the layout-params width, and that width is negative for
        // MATCH_PARENT or WRAP_CONTENT.
        margin.setMargins(left, margin.topMargin, left + margin.width,
                margin.bottomMargin);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                margin);

        v.setLayoutParams(layoutParams);

    }

    public static void setLayoutY(View v, int top) {

        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
                v.getLayoutParams());
        // The bottom margin is top plus the layout-params height, which is likewise negative for
        // MATCH_PARENT or WRAP_CONTENT.
        margin.setMargins(margin.leftMargin, top, margin.rightMargin, top
                + margin.height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                margin);

        v.setLayoutParams(layoutParams);

    }

    public static void setLayout(View v, int left, int top) {

        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
                v.getLayoutParams());
        // Centers the view on (left, top) by its measured size: a 100 by 40 view with left 200 and
        // top 100 gets margins 150, 80, 250 and 120. Each getWidth and getHeight call measures the
        // view again.
        margin.setMargins(left - (getWidth(v) / 2), top - (getHeight(v) / 2),
                left + (getWidth(v) / 2), top + (getHeight(v) / 2));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                margin);

        v.setLayoutParams(layoutParams);

    }

}
