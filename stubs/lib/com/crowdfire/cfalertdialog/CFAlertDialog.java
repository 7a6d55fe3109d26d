// Stand-in for Crowdfire's CFAlertDialog: a bottom sheet (BOTTOM_SHEET, the only style the app asks for) with a
// title, a message and a row of buttons at its end, each in the POSITIVE look and calling its listener. The
// style, alignment and colour arguments the app passes (-1 colours keep the style's own) need no handling.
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
        BOTTOM_SHEET
    }

    public enum CFAlertActionStyle {
        POSITIVE
    }

    public enum CFAlertActionAlignment {
        END
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private final List<ActionButton> buttons = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogStyle(CFAlertStyle style) {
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

        public Builder addButton(String buttonText, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener onClickListener) {
            buttons.add(new ActionButton(buttonText, onClickListener));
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

            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            card.addView(titleView);

            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(Color.DKGRAY);
            messageView.setPadding(0, dp(8), 0, dp(8));
            card.addView(messageView);

            LinearLayout buttonRow = new LinearLayout(context);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow.setGravity(Gravity.END);
            for (int i = 0; i < buttons.size(); i++) {
                final ActionButton action = buttons.get(i);
                final int which = i;
                Button button = new Button(context);
                button.setText(action.text);
                button.setTextColor(Color.WHITE);
                button.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
                button.setOnClickListener(v -> action.listener.onClick(dialog, which));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = dp(4);
                buttonRow.addView(button, params);
            }
            card.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(card);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
        final DialogInterface.OnClickListener listener;

        ActionButton(String text, DialogInterface.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }
}
