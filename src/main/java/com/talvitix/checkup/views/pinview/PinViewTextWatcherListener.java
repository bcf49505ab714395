/*
 * Steps focus along a row of one-character PIN fields as one field's text changes, and hides a
 * FontAwesomeTextView on each change, showing it again when the field empties or focus steps back.
 */
package com.talvitix.checkup.views.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.talvitix.checkup.views.FontAwesomeTextView;

public class PinViewTextWatcherListener implements TextWatcher {

    private Context mContext;
    /**
     * Either neighbour may be null at the row's ends; the null checks then skip that focus move.
     */
    private EditText mBeforeEditText;
    private EditText mEditText;
    private EditText mNextEditText;

    private FontAwesomeTextView mFontAwesomeTextView;

    public PinViewTextWatcherListener(Context context, EditText beforeEditText, EditText editText, EditText nextEditText, FontAwesomeTextView fontAwesomeTextView) {
        mContext = context;
        mBeforeEditText = beforeEditText;
        mEditText = editText;
        mNextEditText = nextEditText;
        mFontAwesomeTextView = fontAwesomeTextView;
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Hidden first so it stays hidden unless a branch below shows it again.
        mFontAwesomeTextView.setVisibility(View.GONE);
        // One character inserted into an empty field, for example start 0, count 1, length 1.
        if (count == 1 && s.length() == 1) {
            // A digit was entered: move on to the next field
            if (mNextEditText != null) {
                mNextEditText.requestFocus();
            }
        } else if (count == 0 && s.length() == 0) {
            mFontAwesomeTextView.setVisibility(View.VISIBLE);
        } else if (mBeforeEditText != null && before == 1) {
            mFontAwesomeTextView.setVisibility(View.VISIBLE);
            mBeforeEditText.requestFocus();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
