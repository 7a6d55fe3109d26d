// Stand-in for florent37's ViewTooltip: a rounded bubble with (HTML) text, placed below its anchor view (BOTTOM,
// the only position the app asks for) in the activity's window, closed by a tap (clickToHide) or by close().
// The app never asks for auto-hide (autoHide(false, ...)), so that needs no handling.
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
    private int corner;
    private boolean clickToHide;
    private int color = Color.BLACK;
    private String text = "";

    private ViewTooltip(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public static ViewTooltip on(Fragment fragment, View view) {
        return new ViewTooltip(fragment.requireActivity(), view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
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
        return this;
    }

    public ViewTooltip text(String text) {
        this.text = text;
        return this;
    }

    /**
     * Adds the tooltip to the activity's window and places it below the anchor once it has been measured.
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
        tooltipView.post(() -> tooltipView.placeBelow(anchor));
        return tooltipView;
    }

    public enum Position {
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

        /**
         * Centres the tooltip under the anchor, kept inside its parent's width.
         */
        void placeBelow(View anchor) {
            View parent = (View) getParent();
            if (parent == null) {
                // Closed before it was placed.
                return;
            }
            int[] anchorAt = new int[2];
            int[] parentAt = new int[2];
            anchor.getLocationInWindow(anchorAt);
            parent.getLocationInWindow(parentAt);
            int x = anchorAt[0] - parentAt[0] + (anchor.getWidth() - getWidth()) / 2;
            int y = anchorAt[1] - parentAt[1] + anchor.getHeight() + gap;
            setTranslationX(Math.max(0, Math.min(x, parent.getWidth() - getWidth())));
            setTranslationY(y);
        }

        public void close() {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
        }
    }
}
