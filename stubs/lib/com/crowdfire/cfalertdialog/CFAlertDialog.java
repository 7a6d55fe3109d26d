// Stand-in for Crowdfire's CFAlertDialog: a dialog card with a title, a message and a row of buttons, each
// calling its listener; the BOTTOM_SHEET style sits full-width at the bottom of the screen.
package com.crowdfire.cfalertdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;

public class CFAlertDialog extends AppCompatDialog {

    private CFAlertDialog(Context context) {
        super(context);
    }

    public enum CFAlertStyle {
        NOTIFICATION,
        ALERT,
        BOTTOM_SHEET
    }

    public enum CFAlertActionStyle {
        DEFAULT,
        NEGATIVE,
        POSITIVE
    }

    public enum CFAlertActionAlignment {
        START,
        END,
        CENTER,
        JUSTIFIED
    }

    public static class Builder {
        private final Context context;
        private CFAlertStyle dialogStyle = CFAlertStyle.ALERT;
        private CharSequence title;
        private CharSequence message;
        private final List<ActionButton> buttons = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogStyle(CFAlertStyle style) {
            this.dialogStyle = style;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * A colour of -1 keeps the style's own colour.
         */
        public Builder addButton(String buttonText, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener onClickListener) {
            buttons.add(new ActionButton(buttonText, textColor, backgroundColor, style, alignment, onClickListener));
            return this;
        }

        public CFAlertDialog show() {
            final CFAlertDialog dialog = new CFAlertDialog(context);
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            int padding = dp(20);
            card.setPadding(padding, padding, padding, dp(12));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(8));
            card.setBackground(background);

            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextColor(Color.BLACK);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                card.addView(titleView);
            }
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextColor(Color.DKGRAY);
                messageView.setPadding(0, dp(8), 0, dp(8));
                card.addView(messageView);
            }

            LinearLayout buttonRow = new LinearLayout(context);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < buttons.size(); i++) {
                final ActionButton action = buttons.get(i);
                final int which = i;
                Button button = new Button(context);
                button.setText(action.text);
                button.setTextColor(action.textColor != -1 ? action.textColor : action.defaultTextColor());
                int buttonBackground = action.backgroundColor != -1 ? action.backgroundColor : action.defaultBackgroundColor();
                button.setBackgroundColor(buttonBackground);
                button.setOnClickListener(v -> {
                    if (action.listener != null) {
                        action.listener.onClick(dialog, which);
                    }
                });
                LinearLayout.LayoutParams params;
                if (action.alignment == CFAlertActionAlignment.JUSTIFIED) {
                    params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                } else {
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                params.leftMargin = dp(4);
                buttonRow.addView(button, params);
                buttonRow.setGravity(action.gravity());
            }
            card.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(card);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (dialogStyle == CFAlertStyle.BOTTOM_SHEET) {
                    window.setGravity(Gravity.BOTTOM);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else if (dialogStyle == CFAlertStyle.NOTIFICATION) {
                    window.setGravity(Gravity.TOP);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
            dialog.show();
            return dialog;
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }

    private static class ActionButton {
        final String text;
        final int textColor;
        final int backgroundColor;
        final CFAlertActionStyle style;
        final CFAlertActionAlignment alignment;
        final DialogInterface.OnClickListener listener;

        ActionButton(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                     CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            this.text = text;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.style = style;
            this.alignment = alignment;
            this.listener = listener;
        }

        int defaultTextColor() {
            switch (style) {
                case POSITIVE:
                    return Color.WHITE;
                case NEGATIVE:
                    return Color.rgb(0xD3, 0x2F, 0x2F);
                default:
                    return Color.DKGRAY;
            }
        }

        int defaultBackgroundColor() {
            return style == CFAlertActionStyle.POSITIVE ? Color.rgb(0x3F, 0x51, 0xB5) : Color.TRANSPARENT;
        }

        int gravity() {
            switch (alignment) {
                case START:
                    return Gravity.START;
                case CENTER:
                    return Gravity.CENTER_HORIZONTAL;
                default:
                    return Gravity.END;
            }
        }
    }
}
