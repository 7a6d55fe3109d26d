// Stand-in for florent37's ViewTooltip: a rounded bubble with (HTML) text, placed beside its anchor view in the
// activity's window, closed by a tap (clickToHide), after a delay (autoHide) or by close().
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

public class ViewTooltip {

    private final Activity activity;
    private final View anchor;
    private boolean autoHide;
    private long duration;
    private int corner;
    private boolean clickToHide;
    private int color = Color.BLACK;
    private Position position = Position.TOP;
    private String text = "";

    private ViewTooltip(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public static ViewTooltip on(Fragment fragment, View view) {
        return new ViewTooltip(fragment.requireActivity(), view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip corner(int corner) {
        this.corner = corner;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip text(String text) {
        this.text = text;
        return this;
    }

    /**
     * Adds the tooltip to the activity's window and places it beside the anchor once it has been measured.
     */
    public TooltipView show() {
        final TooltipView tooltipView = new TooltipView(activity, color, corner,
                HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
        if (clickToHide) {
            tooltipView.setOnClickListener(v -> tooltipView.close());
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(tooltipView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tooltipView.post(() -> tooltipView.placeBy(anchor, position));
        if (autoHide) {
            tooltipView.postDelayed(tooltipView::close, duration);
        }
        return tooltipView;
    }

    public enum Position {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    public static class TooltipView extends FrameLayout {

        private final int gap;

        TooltipView(Context context, int color, int corner, CharSequence text) {
            super(context);
            gap = dp(8);
            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            background.setCornerRadius(corner);
            setBackground(background);
            setPadding(dp(12), dp(8), dp(12), dp(8));
            TextView textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setText(text);
            addView(textView);
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    getResources().getDisplayMetrics());
        }

        void placeBy(View anchor, Position position) {
            View parent = (View) getParent();
            if (parent == null) {
                // Closed before it was placed.
                return;
            }
            int[] anchorAt = new int[2];
            int[] parentAt = new int[2];
            anchor.getLocationInWindow(anchorAt);
            parent.getLocationInWindow(parentAt);
            int left = anchorAt[0] - parentAt[0];
            int top = anchorAt[1] - parentAt[1];
            int x;
            int y;
            switch (position) {
                case LEFT:
                    x = left - getWidth() - gap;
                    y = top + (anchor.getHeight() - getHeight()) / 2;
                    break;
                case RIGHT:
                    x = left + anchor.getWidth() + gap;
                    y = top + (anchor.getHeight() - getHeight()) / 2;
                    break;
                case TOP:
                    x = left + (anchor.getWidth() - getWidth()) / 2;
                    y = top - getHeight() - gap;
                    break;
                default:
                    x = left + (anchor.getWidth() - getWidth()) / 2;
                    y = top + anchor.getHeight() + gap;
                    break;
            }
            setTranslationX(Math.max(0, Math.min(x, parent.getWidth() - getWidth())));
            setTranslationY(Math.max(0, y));
        }

        public void close() {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
        }
    }
}
