// Stand-in for com.mpt.android.stv.Slice: written from this app's calls; one piece of a
// SpannableTextView's text with its colour, style and click callback.
package com.mpt.android.stv;

import android.graphics.Typeface;

import com.mpt.android.stv.callback.OnTextClick;

public class Slice {
    final String text;
    final Integer textColor;
    final int style;
    final OnTextClick onTextClick;

    private Slice(Builder builder) {
        text = builder.text;
        textColor = builder.textColor;
        style = builder.style;
        onTextClick = builder.onTextClick;
    }

    public static class Builder {
        private final String text;
        private Integer textColor;
        private int style = Typeface.NORMAL;
        private OnTextClick onTextClick;

        public Builder(String text) {
            this.text = text;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder style(int style) {
            this.style = style;
            return this;
        }

        public Builder setOnTextClick(OnTextClick onTextClick) {
            this.onTextClick = onTextClick;
            return this;
        }

        public Slice build() {
            return new Slice(this);
        }
    }
}
