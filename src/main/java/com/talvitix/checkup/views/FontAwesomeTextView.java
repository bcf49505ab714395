package com.talvitix.checkup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the icon glyphs (the *_icon strings, e.g. R.string.plus_icon and R.string.v2_icon).
 * The project ships no icon font, so the glyphs are plain Unicode characters drawn with the default
 * typeface, and the view behaves like any other TextView.
 */
public class FontAwesomeTextView extends TextView {

    public FontAwesomeTextView(Context context) {
        super(context);
    }

    public FontAwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
