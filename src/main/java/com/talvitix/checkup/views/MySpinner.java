package com.talvitix.checkup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Spinner whose listener fires on every pick the user makes, even when the picked item is the one
 * already selected.
 * The listener is not the standard OnItemSelectedListener: it is not called on the first layout
 * nor by setSelection(int, boolean), so callers can pre-select an item silently and nothing counts
 * as picked until the user picks it. The spinner's popup reports a pick through setSelection(int),
 * which is where the listener is called.
 */
public class MySpinner extends Spinner {

    private AdapterView.OnItemSelectedListener mListener;

    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * onItemSelected receives this spinner as its parent, so parent.getItemAtPosition(position)
     * gives the picked item. onNothingSelected is never called.
     */
    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (mListener != null) {
            mListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }
}
