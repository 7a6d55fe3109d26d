package app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranorex.gamebooster.R;

import androidx.core.text.HtmlCompat;

import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;

import pl.droidsonroids.gif.GifImageView;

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

    public FancyGifDialog(Builder builder) {
        this.title = Builder.getTitle(builder);
        this.message = Builder.getMessage(builder);
        this.activity = Builder.getActivity(builder);
        this.positiveListener = Builder.getPositiveListener(builder);
        this.negativeListener = Builder.getNegativeListener(builder);
        this.positiveColor = Builder.getPositiveColor(builder);
        this.negativeColor = Builder.getNegativeColor(builder);
        this.positiveText = Builder.getPositiveText(builder);
        this.negativeText = Builder.getNegativeText(builder);
        this.imageResource = builder.imageResource;
        this.cancelable = Builder.isCancelable(builder);
    }

    public static class Builder {
        public String message;
        public String negativeText;
        public FancyGifDialogListener negativeListener;
        public String positiveText;
        public FancyGifDialogListener positiveListener;
        public String title;
        public Activity activity;
        public Dialog dialog;
        public int imageResource;
        public boolean cancelable;
        public String positiveColor;
        public String negativeColor;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public static String getTitle(Builder builder) {
            return builder.title;
        }

        public static String getMessage(Builder builder) {
            return builder.message;
        }

        public static Activity getActivity(Builder builder) {
            return builder.activity;
        }

        public static FancyGifDialogListener getPositiveListener(Builder builder) {
            return builder.positiveListener;
        }

        public static FancyGifDialogListener getNegativeListener(Builder builder) {
            return builder.negativeListener;
        }

        public static String getPositiveColor(Builder builder) {
            return builder.positiveColor;
        }

        public static String getNegativeColor(Builder builder) {
            return builder.negativeColor;
        }

        public static String getPositiveText(Builder builder) {
            return builder.positiveText;
        }

        public static String getNegativeText(Builder builder) {
            return builder.negativeText;
        }

        public static boolean isCancelable(Builder builder) {
            return builder.cancelable;
        }

        public Builder setNegativeListener(FancyGifDialogListener aVar) {
            this.negativeListener = aVar;
            return this;
        }

        public Builder setPositiveListener(FancyGifDialogListener aVar) {
            this.positiveListener = aVar;
            return this;
        }

        /**
         * Builds and shows a new Dialog each call. Only the last one is kept in this.dialog, which
         * dismiss() acts on.
         */
        public FancyGifDialog show() {
            this.dialog = new Dialog(this.activity);
            // requestWindowFeature must come before setContentView, or Android throws.
            this.dialog.requestWindowFeature(1);
            // Transparent window background, so only the layout's own shapes show.
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.dialog.setCancelable(this.cancelable);
            this.dialog.setContentView(R.layout.fancygifdialog);
            TextView textView = (TextView) this.dialog.findViewById(com.karumi.dexter.R.id.title);
            TextView textView2 = (TextView) this.dialog.findViewById(com.karumi.dexter.R.id.message);
            Button button = (Button) this.dialog.findViewById(R.id.negativeBtn);
            Button button2 = (Button) this.dialog.findViewById(R.id.positiveBtn);
            GifImageView gifImageView = (GifImageView) this.dialog.findViewById(R.id.gifImageView);
            gifImageView.setImageResource(this.imageResource);
            // Both buttons start GONE. Only a set listener makes one VISIBLE, so text or color
            // alone leaves the button hidden.
            button.setVisibility(8);
            button2.setVisibility(8);
            textView.setText(this.title);
            textView2.setText(this.message == null ? null : HtmlCompat.fromHtml(this.message, 63));
            String str = this.positiveText;
            if (str != null) {
                button2.setText(str);
            }
            String str2 = this.negativeText;
            if (str2 != null) {
                button.setText(str2);
            }
            // Button backgrounds in the layout must be GradientDrawables, or this cast throws.
            // parseColor throws on strings it cannot parse, such as "#FF0000"-style text with bad
            // digits.
            if (this.positiveColor != null) {
                ((GradientDrawable) button2.getBackground()).setColor(Color.parseColor(this.positiveColor));
            }
            if (this.negativeColor != null) {
                ((GradientDrawable) button.getBackground()).setColor(Color.parseColor(this.negativeColor));
            }
            if (this.positiveListener != null) {
                button2.setVisibility(0);
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener runs first. The dialog closes even if the listener shows
                        // something else.
                        Builder.this.positiveListener.OnClick();
                        Builder.this.dialog.dismiss();
                    }
                });
            } else {
                // With no listener this button stays hidden, but it still closes the dialog if
                // shown.
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Builder.this.dialog.dismiss();
                    }
                });
            }
            if (this.negativeListener != null) {
                button.setVisibility(0);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Builder.this.negativeListener.OnClick();
                        Builder.this.dialog.dismiss();
                    }
                });
            }
            this.dialog.show();
            // The returned object copies the builder's fields. The live Dialog stays with the
            // builder, so close it via Builder.dismiss().
            return new FancyGifDialog(this);
        }

        /**
         * Does nothing before show() or once the dialog is already closed.
         */
        public void dismiss() {
            Dialog dialog2 = this.dialog;
            if (dialog2 != null && dialog2.isShowing()) {
                this.dialog.dismiss();
            }
        }

        public Builder setCancelable(boolean z) {
            this.cancelable = z;
            return this;
        }

        public Builder setImageResource2(int i2) {
            this.imageResource = i2;
            return this;
        }

        public Builder setMessage(String str) {
            this.message = str;
            return this;
        }

        public Builder setNegativeColor(String str) {
            this.negativeColor = str;
            return this;
        }

        public Builder setNegativeText(String str) {
            this.negativeText = str;
            return this;
        }

        public Builder setPositiveColor(String str) {
            this.positiveColor = str;
            return this;
        }

        public Builder setPositiveText(String str) {
            this.positiveText = str;
            return this;
        }

        public Builder setTitle(String str) {
            this.title = str;
            return this;
        }
    }
}
