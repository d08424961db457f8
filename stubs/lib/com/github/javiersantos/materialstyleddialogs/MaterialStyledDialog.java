// Stand-in for MaterialStyledDialogs' MaterialStyledDialog: its Builder shows a plain dialog of the
// real material-dialogs library (the style has no effect; the icon shows beside the title).
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public final class MaterialStyledDialog {
    public static final class Builder {
        private final Context context;
        private String title;
        private String description;
        private String positiveText;
        private String negativeText;
        private int iconRes;
        private MaterialDialog.SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setStyle(Style style) {
            return this;
        }

        public Builder setIcon(int drawableRes) {
            this.iconRes = drawableRes;
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        /** Builds and shows the dialog; the positive button just dismisses it. */
        public MaterialDialog show() {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            if (title != null) {
                builder.title(title);
            }
            if (description != null) {
                builder.content(description);
            }
            if (positiveText != null) {
                builder.positiveText(positiveText);
            }
            if (negativeText != null) {
                builder.negativeText(negativeText);
            }
            if (iconRes != 0) {
                builder.iconRes(iconRes);
            }
            if (onNegative != null) {
                builder.onNegative(onNegative);
            }
            return builder.show();
        }
    }
}
