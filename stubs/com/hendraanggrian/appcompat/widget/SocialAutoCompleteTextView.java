// Stands in for socialview's SocialAutoCompleteTextView (not served): a text field that colours the #hashtags in its text and suggests hashtags from its adapter after a '#'.
package com.hendraanggrian.appcompat.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
        setTokenizer(new HashtagTokenizer());
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { colourHashtags(s); }
        });
    }

    public void setHashtagAdapter(ArrayAdapter<Hashtag> adapter) { setAdapter(adapter); }

    private void colourHashtags(Editable text) {
        for (HashtagSpan span : text.getSpans(0, text.length(), HashtagSpan.class)) text.removeSpan(span);
        int color = getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : Color.BLUE;
        Matcher m = HASHTAG.matcher(text);
        while (m.find()) text.setSpan(new HashtagSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static class HashtagSpan extends ForegroundColorSpan {
        HashtagSpan(int color) { super(color); }
    }

    /** The token being completed is the word after the last '#' before the cursor. */
    private static class HashtagTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && !Character.isWhitespace(text.charAt(i - 1))) {
                if (text.charAt(i - 1) == '#') return i;
                i--;
            }
            return cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && !Character.isWhitespace(text.charAt(i))) i++;
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) { return text + " "; }
    }
}
