package com.talvitix.checkup.views;

import android.content.Context;
import android.util.AttributeSet;


/**
 * Spinner of the user's cars. It remembers that its popup was opened, because a spinner gets no
 * callback when the popup closes without a pick. The owner ends the open state with
 * performClosedEvent when its window gets the focus back.
 */
public class CarSpinner extends MySpinner {

    private boolean mOpenInitiated = false;

    public CarSpinner(Context context) {
        super(context);
    }

    public CarSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        mOpenInitiated = true;
        return super.performClick();
    }

    /**
     * Marks the popup as closed.
     */
    public void performClosedEvent() {
        mOpenInitiated = false;
    }

    /**
     * True from performClick until performClosedEvent.
     */
    public boolean hasBeenOpened() {
        return mOpenInitiated;
    }

}
