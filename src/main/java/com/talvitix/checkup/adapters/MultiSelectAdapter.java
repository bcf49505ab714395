/*
 * Lists every title from the license_types string array with a checkbox, pre-checking those named
 * in a space-separated string, and gives back the checked titles in the same form through
 * getSelectedItems. Check state lives in the LicenseTypeItem list, not in the views. A tap on
 * either the checkbox or the whole row flips the item, and notifyDataSetChanged then redraws every
 * box from that list.
 */
package com.talvitix.checkup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.objects.LicenseTypeItem;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<LicenseTypeItem> items;

	/**
	 * Matching is exact and case-sensitive, and because the input is split on single spaces, a
	 * title that itself contains a space cannot be pre-checked; a null selctedTitles throws at
	 * split.
	 */
	public MultiSelectAdapter(Context context, String selctedTitles) {
		inflater = LayoutInflater.from(context);

		String[] all_titles = context.getResources().getStringArray(R.array.license_types);

		String[] selectedTitlesArray = selctedTitles.split(" ");

		items = new ArrayList<LicenseTypeItem>();

		// Items keep the order of the string array, all unchecked until the matching pass below.
		for (int i = 0; i < all_titles.length; i++) {
			LicenseTypeItem item = new LicenseTypeItem();
			item.checked = false;
			item.title = all_titles[i];
			items.add(item);
		}

		// Each item is compared with every selected token; a duplicated token just checks the same
		// item again, and tokens naming no title are ignored.
		if (selectedTitlesArray != null && selectedTitlesArray.length > 0) {
			for (int i = 0; i < items.size(); i++) {
				LicenseTypeItem item2 = items.get(i);

				for (int j = 0; j < selectedTitlesArray.length; j++) {
					String selectedTitle_j = selectedTitlesArray[j];
					if (item2.title.equals(selectedTitle_j)) {
						item2.checked = true;
					}
				}
			}
		}

	}

	/**
	 * Collects titles in list order with a space after each, e.g. checking A and C among A, B, C
	 * yields "A C "; fed back to the constructor, split drops the trailing empty piece, so a
	 * selection round-trips.
	 */
	public String getSelectedItems() {
		String selctedCommaSeperatedItems = "";
		for (int i = 0; i < items.size(); i++) {
			LicenseTypeItem item2 = items.get(i);
			if (item2.checked) {
				selctedCommaSeperatedItems += (item2.title + " ");
			}
		}
		return selctedCommaSeperatedItems;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the item list never changes after construction.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LicenseTypeItem item = items.get(position);
		ViewHolder holder;
		View vi = convertView;

		// A fresh row gets a ViewHolder stored in its tag, so recycled rows skip the findViewById
		// lookups.
		if (null == convertView) {
			holder = new ViewHolder();
			vi = inflater.inflate(R.layout.listitem_with_checkbox, parent, false);

			holder.checkbox = (CheckBox) vi.findViewById(R.id.checkbox);
			holder.title = (TextView) vi.findViewById(R.id.title);
			vi.setTag(holder);
		}

		holder = (ViewHolder) vi.getTag();
		holder.title.setText(item.title);
		holder.checkbox.setChecked(item.checked);

		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});

		// Listeners are replaced on every bind, so a recycled view always toggles the item now at
		// its position rather than an earlier one.
		holder.checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The box has already flipped itself on click; flipping the item and redrawing
				// keeps the view and the data in agreement.
				item.checked = !item.checked;
				notifyDataSetChanged();
			}
		});

		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.checked = !item.checked;
				notifyDataSetChanged();
			}
		});

		return vi;
	}

	class ViewHolder {
		CheckBox checkbox;
		TextView title;
	}

}
