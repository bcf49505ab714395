package com.talvitix.checkup.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner that lets the user check several items. The items are the toString() of the adapter's
 * items (e.g. EventType.Name); performClick shows them in a multi-choice dialog instead of the
 * spinner's popup.
 * The selection is kept as item texts, joined with ", " by getSelectedItemsAsString, so an item
 * text must not contain a comma.
 */
public class MyMultiSpinner extends Spinner {

    private static final String SEPARATOR = ", ";

    private DialogInterface.OnMultiChoiceClickListener mListener;
    private List<String> mSelectedItems = new ArrayList<>();

    public MyMultiSpinner(Context context) {
        super(context);
    }

    public MyMultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called on every check and uncheck, after the selection has been updated, so the listener can
     * read getSelectedItemsAsString at once.
     */
    public void setOnMultiItemSelectedEvenIfUnchangedListener(DialogInterface.OnMultiChoiceClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        final String[] items = getItems();
        final boolean[] checked = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            checked[i] = mSelectedItems.contains(items[i]);
        }
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                        // Rebuilt in the adapter's order, whatever order the items were checked in.
                        mSelectedItems = new ArrayList<>();
                        for (int i = 0; i < items.length; i++) {
                            if (checked[i] && !mSelectedItems.contains(items[i])) {
                                mSelectedItems.add(items[i]);
                            }
                        }
                        if (mListener != null) {
                            mListener.onClick(dialog, which, isChecked);
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    /**
     * The checked items joined with ", ", or "" when nothing is checked. Never null.
     */
    public String getSelectedItemsAsString() {
        return TextUtils.join(SEPARATOR, mSelectedItems);
    }

    /**
     * Checks the items named in a string from getSelectedItemsAsString. It may be called before the
     * adapter is set; the names are matched against the items when the dialog opens.
     */
    public void setSelection(String selectedItems) {
        mSelectedItems = new ArrayList<>();
        if (selectedItems == null) {
            return;
        }
        for (String item : selectedItems.split(SEPARATOR.trim())) {
            String name = item.trim();
            if (name.length() > 0 && !mSelectedItems.contains(name)) {
                mSelectedItems.add(name);
            }
        }
    }

    private String[] getItems() {
        SpinnerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = String.valueOf(adapter.getItem(i)).trim();
        }
        return items;
    }
}
