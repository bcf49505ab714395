package com.talvitix.checkup.views;

import android.content.Context;
import android.util.AttributeSet;

import com.talvitix.checkup.interfaces.OnSpinnerEventsListener;

/**
 * Spinner of the user's cars. It remembers that its popup was opened, because a spinner gets no
 * callback when the popup closes without a pick. The owner ends the open state with
 * performClosedEvent when its window gets the focus back.
 */
public class CarSpinner extends MySpinner {

    private boolean mOpenInitiated = false;
    private OnSpinnerEventsListener mSpinnerEventsListener;

    public CarSpinner(Context context) {
        super(context);
    }

    public CarSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        mOpenInitiated = true;
        if (mSpinnerEventsListener != null) {
            mSpinnerEventsListener.onSpinnerOpened();
        }
        return super.performClick();
    }

    /**
     * Marks the popup as closed and tells the listener, if any.
     */
    public void performClosedEvent() {
        mOpenInitiated = false;
        if (mSpinnerEventsListener != null) {
            mSpinnerEventsListener.onSpinnerClosed();
        }
    }

    /**
     * True from performClick until performClosedEvent.
     */
    public boolean hasBeenOpened() {
        return mOpenInitiated;
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        mSpinnerEventsListener = onSpinnerEventsListener;
    }
}
