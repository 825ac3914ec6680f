// Local stand-in for the unavailable MaterialStyledDialogs library (com.github.javiersantos),
// built on afollestad material-dialogs 0.9.6.0; only the members this app calls.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

/**
 * A MaterialDialog built from the Builder's settings: title, description (as content), icon,
 * header colour (as title colour), button texts and callbacks, cancelable. Style, scale type and
 * the animation/overlay/divider flags are only stored; no header is drawn.
 */
public class MaterialStyledDialog {

    private final MaterialDialog dialog;

    private MaterialStyledDialog(Builder builder) {
        MaterialDialog.Builder b = new MaterialDialog.Builder(builder.context);
        if (builder.title != null) b.title(builder.title);
        if (builder.description != null) b.content(builder.description);
        // The library places the icon in a coloured header; here it only sits beside the title,
        // held to the dialog's default icon size.
        if (builder.icon != null) b.iconRes(builder.icon).limitIconToDefaultSize();
        // Zero counts as no colour set, so the title keeps its default colour; a set value tints
        // the title text instead of filling a header.
        if (builder.headerColor != 0) b.titleColorRes(builder.headerColor);
        if (builder.positiveText != null) b.positiveText(builder.positiveText);
        if (builder.negativeText != null) b.negativeText(builder.negativeText);
        if (builder.neutralText != null) b.neutralText(builder.neutralText);
        if (builder.positiveCallback != null) b.onPositive(builder.positiveCallback);
        if (builder.neutralCallback != null) b.onNeutral(builder.neutralCallback);
        b.cancelable(builder.cancelable);
        dialog = b.build();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence description;
        private Style style;
        private int headerColor;
        private Integer icon;
        private ImageView.ScaleType headerScaleType;
        private boolean darkerOverlay;
        private boolean dialogAnimation;
        private boolean divider;
        private boolean cancelable = true;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private MaterialDialog.SingleButtonCallback positiveCallback;
        private MaterialDialog.SingleButtonCallback neutralCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        /** Colour resource id of the header. */
        public Builder setHeaderColor(int colorRes) {
            this.headerColor = colorRes;
            return this;
        }

        /** Drawable resource id of the icon. */
        public Builder setIcon(Integer iconRes) {
            this.icon = iconRes;
            return this;
        }

        public Builder setHeaderScaleType(ImageView.ScaleType scaleType) {
            this.headerScaleType = scaleType;
            return this;
        }

        public Builder withDarkerOverlay(Boolean withDarkerOverlay) {
            this.darkerOverlay = withDarkerOverlay;
            return this;
        }

        public Builder withDialogAnimation(Boolean withAnimation) {
            this.dialogAnimation = withAnimation;
            return this;
        }

        public Builder withDivider(Boolean withDivider) {
            this.divider = withDivider;
            return this;
        }

        public Builder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder setNeutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            this.positiveCallback = callback;
            return this;
        }

        public Builder onNeutral(MaterialDialog.SingleButtonCallback callback) {
            this.neutralCallback = callback;
            return this;
        }

        public MaterialStyledDialog build() {
            return new MaterialStyledDialog(this);
        }
    }
}
