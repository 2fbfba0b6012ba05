// Stand-in for com.borjabravo.readmoretextview.ReadMoreTextView: written from this app's calls; long
// text is cut with a "Read more" link that expands it ("Read less" collapses it again).
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class ReadMoreTextView extends AppCompatTextView {
    /**
     * Fixed here, as are the link texts; the library reads the trim length, both texts and the
     * link colour from the view's layout attributes.
     */
    private static final int TRIM_LENGTH = 240;
    private CharSequence fullText;
    private BufferType bufferType;
    private boolean expanded;

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CharSequence text = fullText;
        setMovementMethod(LinkMovementMethod.getInstance()); // sets the shown text again
        setText(text);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text;
        bufferType = type;
        super.setText(shownText(), type);
    }

    private CharSequence shownText() {
        if (fullText == null || fullText.length() <= TRIM_LENGTH) return fullText;
        SpannableStringBuilder text = new SpannableStringBuilder(expanded ? fullText : fullText.subSequence(0, TRIM_LENGTH));
        int start = text.length();
        text.append(expanded ? " Read less" : "... Read more");
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                expanded = !expanded;
                ReadMoreTextView.super.setText(shownText(), bufferType);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
