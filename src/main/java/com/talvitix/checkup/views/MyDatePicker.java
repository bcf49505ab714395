package com.talvitix.checkup.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * DatePickerDialog that calls its listener only when the user confirms, once, with a 0-based
 * month. Older platforms also call the listener when the dialog is cancelled or stopped, so the
 * listener is kept here rather than handed to DatePickerDialog.
 */
public class MyDatePicker extends DatePickerDialog {

    private final OnDateSetListener mListener;

    public MyDatePicker(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, null, year, monthOfYear, dayOfMonth);
        mListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && mListener != null) {
            DatePicker datePicker = getDatePicker();
            // Commits a value still being typed into the picker.
            datePicker.clearFocus();
            mListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        super.onClick(dialog, which);
    }
}
