/*
 * Shows a list of accessory items as toggle rows, each with a note field that is revealed when the
 * row is checked. Checked state and note text are kept in two arrays indexed by item position,
 * separate from the row views. This lets the state survive view recycling. getView rebuilds each
 * row from those arrays. The two getters read the same arrays to return the chosen ids and their
 * notes in matching order.
 */
package com.talvitix.checkup.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.main.CareAccessoriesFragment;
import com.talvitix.checkup.objects.IconFromAppItem;

public class AccessoryAdapter extends ArrayAdapter<IconFromAppItem> {
    Context mContext;
    /**
     * Checked state for each item position, parallel to the item array and all false at the start.
     */
    Boolean[] mIsCheckedArray;
    /**
     * Note text for each item position. Entries stay null until the user types into that row's
     * note field.
     */
    String[] mNoteArray;
    CareAccessoriesFragment careAccessoriesFragment;

    /**
     * Leaves both arrays null. Only the four-argument constructor prepares the per-position state
     * that getView and the two getters read.
     */
    public AccessoryAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
    }


    public AccessoryAdapter(Context context, int resource, IconFromAppItem[] iconFromAppItemArray, CareAccessoriesFragment fragment) {
        super(context, resource, iconFromAppItemArray);
        careAccessoriesFragment = fragment;
        mContext = context;
        mIsCheckedArray = new Boolean[iconFromAppItemArray.length];
        for (int i = 0; i < mIsCheckedArray.length; i++) {
            mIsCheckedArray[i] = false;
        }
        mNoteArray = new String[iconFromAppItemArray.length];
    }

    /**
     * Counts the checked positions first to size the result, then copies the id of each checked
     * item in list order. For checked flags false, true, true it returns the ids of items 1 and 2.
     * With nothing checked it returns an empty array.
     */
    public int[] getIconFromAppIdArray() {

        int count = 0;
        for (int i = 0; i < mIsCheckedArray.length; i++) {
            if (mIsCheckedArray[i])
                count++;
        }

        int iconFromAppIdArray[] = new int[count];
        int _count = 0;
        for (int i = 0; i < mIsCheckedArray.length; i++) {
            if (mIsCheckedArray[i]) {
                iconFromAppIdArray[_count] = getItem(i).id;
                _count++;
            }
        }

        return iconFromAppIdArray;
    }

    /**
     * Uses the same two passes, so its entries line up index by index with getIconFromAppIdArray.
     * A checked row whose note was never edited yields null.
     */
    public String[] getIconFromAppNoteArray() {
        int count = 0;
        for (int i = 0; i < mIsCheckedArray.length; i++) {
            if (mIsCheckedArray[i])
                count++;
        }

        String noteArray[] = new String[count];
        int _count = 0;
        for (int i = 0; i < mIsCheckedArray.length; i++) {
            if (mIsCheckedArray[i]) {
                noteArray[_count] = mNoteArray[i];
                _count++;
            }
        }
        return noteArray;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.accessory_item, null);
        }

        final IconFromAppItem iconFromAppItem = getItem(position);

        if (iconFromAppItem != null) {
            TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            final EditText noteEditText = (EditText) convertView.findViewById(R.id.noteEditText);
            // A recycled row still carries, in its tag, the watcher bound to its previous
            // position. Removing it first stops the text set below from being written into that
            // other position's note.
            if (noteEditText.getTag() instanceof TextWatcher)
                noteEditText.removeTextChangedListener((TextWatcher) noteEditText.getTag());
            final RelativeLayout buttonRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.buttonRelativeLayout);
            final LinearLayout expandLinearLayout = (LinearLayout) convertView.findViewById(R.id.expandLinearLayout);

            titleTextView.setText(iconFromAppItem.name);

            // The text is set before the new watcher is added, so binding a row never overwrites
            // the stored note.
            if (mIsCheckedArray[position] == false) {
                expandLinearLayout.setVisibility(View.GONE);
                buttonRelativeLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gray_round_corner_rect2));
                noteEditText.setText("");
            } else {
                expandLinearLayout.setVisibility(View.VISIBLE);
                buttonRelativeLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.blue_round_corner_rect));
                if (mNoteArray[position] != null && mNoteArray[position].length() > 0)
                    noteEditText.setText(mNoteArray[position]);
                else
                    noteEditText.setText("");
            }
            // Toggles the flag and updates this row's views directly. The note kept in mNoteArray
            // is left unchanged when a row is unchecked.
            buttonRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsCheckedArray[position] == false) {
                        mIsCheckedArray[position] = true;
                        expandLinearLayout.setVisibility(View.VISIBLE);
                        buttonRelativeLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.blue_round_corner_rect));

                    } else {
                        mIsCheckedArray[position] = false;
                        expandLinearLayout.setVisibility(View.GONE);
                        buttonRelativeLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gray_round_corner_rect2));
                    }
                }
            });

            // Store the note as it changes and once the field loses focus
            noteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus)
                        mNoteArray[position] = noteEditText.getText().toString();
                }
            });
            TextWatcher noteWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mNoteArray[position] = s.toString();
                }
            };
            noteEditText.addTextChangedListener(noteWatcher);
            // Keeps the watcher on the view so the next bind of this recycled row can find and
            // remove it.
            noteEditText.setTag(noteWatcher);
        }
        return convertView;
    }
}
