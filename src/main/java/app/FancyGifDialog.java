/*
 * Collects dialog settings in a Builder through chained setters; show() then inflates the
 * fancygifdialog layout into a plain Dialog, fills in its title, HTML message, GIF image and two
 * buttons, and displays it. A button appears only when a listener was set for it, and clicking it
 * runs that listener and then closes the dialog. The live Dialog is kept in the Builder, so
 * dismiss() must be called on the same Builder that called show(). The FancyGifDialog that show()
 * returns only copies the settings.
 */
package app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dranorex.gamebooster.R;

import androidx.core.text.HtmlCompat;

import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;

import pl.droidsonroids.gif.GifImageView;

/**
 * Holds a copy of the Builder's settings as they were when show() ran; it has no reference to the
 * Dialog, so it cannot close it.
 */
public class FancyGifDialog {
    public String title;
    public String message;
    public Activity activity;
    public FancyGifDialogListener positiveListener;
    public FancyGifDialogListener negativeListener;
    public String positiveColor;
    public String negativeColor;
    public String positiveText;
    public String negativeText;
    public int imageResource;
    public boolean cancelable;

    /**
     * Copies each setting field by field, so reassigning a Builder field later does not change
     * this object.
     */
    public FancyGifDialog(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.activity = builder.activity;
        this.positiveListener = builder.positiveListener;
        this.negativeListener = builder.negativeListener;
        this.positiveColor = builder.positiveColor;
        this.negativeColor = builder.negativeColor;
        this.positiveText = builder.positiveText;
        this.negativeText = builder.negativeText;
        this.imageResource = builder.imageResource;
        this.cancelable = builder.cancelable;
    }

    public static class Builder {
        public String message;
        public String negativeText;
        public FancyGifDialogListener negativeListener;
        public String positiveText;
        public FancyGifDialogListener positiveListener;
        public String title;
        public Activity activity;
        /**
         * Set by show() and read by dismiss(). It stays null until show() runs, and calling show()
         * again replaces it with a new Dialog.
         */
        public Dialog dialog;
        public int imageResource;
        /**
         * Defaults to false, so unless setCancelable(true) is called, neither the back key nor a
         * touch outside the dialog closes it.
         */
        public boolean cancelable;
        public String positiveColor;
        public String negativeColor;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setNegativeListener(FancyGifDialogListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveListener(FancyGifDialogListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public FancyGifDialog show() {
            this.dialog = new Dialog(this.activity);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The transparent window background means only the backgrounds drawn by the layout
            // itself are visible around the content.
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.dialog.setCancelable(this.cancelable);
            this.dialog.setContentView(R.layout.fancygifdialog);
            TextView titleView = this.dialog.findViewById(R.id.title);
            TextView messageView = this.dialog.findViewById(R.id.message);
            Button negativeButton = this.dialog.findViewById(R.id.negativeBtn);
            Button positiveButton = this.dialog.findViewById(R.id.positiveBtn);
            GifImageView gifImageView = this.dialog.findViewById(R.id.gifImageView);
            gifImageView.setImageResource(this.imageResource);
            // Both buttons start hidden, and only the listener checks below make one visible.
            // Setting a button's text or color alone never shows it.
            negativeButton.setVisibility(View.GONE);
            positiveButton.setVisibility(View.GONE);
            titleView.setText(this.title);
            // The message is parsed as HTML in compact mode, so tags such as <b> or <br> render as
            // styling. A null message is set as null text instead of being parsed.
            messageView.setText(this.message == null ? null : HtmlCompat.fromHtml(this.message, HtmlCompat.FROM_HTML_MODE_COMPACT));
            // When no text was set, the button keeps the text the layout gives it.
            if (this.positiveText != null) {
                positiveButton.setText(this.positiveText);
            }
            if (this.negativeText != null) {
                negativeButton.setText(this.negativeText);
            }
            // The color string goes through Color.parseColor, so it must be a form such as
            // "#FF5722" or a named color; anything else throws IllegalArgumentException. The cast
            // also requires the button's background from the layout to be a GradientDrawable.
            if (this.positiveColor != null) {
                ((GradientDrawable) positiveButton.getBackground()).setColor(Color.parseColor(this.positiveColor));
            }
            if (this.negativeColor != null) {
                ((GradientDrawable) negativeButton.getBackground()).setColor(Color.parseColor(this.negativeColor));
            }
            // The listener runs before dismiss(), so the dialog is still showing while the
            // listener runs.
            if (this.positiveListener != null) {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        positiveListener.OnClick();
                        dialog.dismiss();
                    }
                });
            } else {
                // Without a listener the positive button stays hidden, but it still gets a handler
                // that only closes the dialog.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
            // This branch has no else, so without a negative listener the button stays hidden and
            // has no click handler.
            if (this.negativeListener != null) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        negativeListener.OnClick();
                        dialog.dismiss();
                    }
                });
            }
            this.dialog.show();
            // Keep the Builder if the dialog must be closed later, because the returned object
            // cannot close it.
            return new FancyGifDialog(this);
        }

        /**
         * Does nothing if show() was never called or the dialog is already closed, so it can be
         * called more than once.
         */
        public void dismiss() {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setImageResource(int imageResource) {
            this.imageResource = imageResource;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeColor(String negativeColor) {
            this.negativeColor = negativeColor;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setPositiveColor(String positiveColor) {
            this.positiveColor = positiveColor;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
