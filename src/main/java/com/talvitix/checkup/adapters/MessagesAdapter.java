/*
 * Binds each Message to a message_item row, showing the formatted submit date, the title, the
 * first text line, and an icon and color strip chosen from the numeric type value. Unread messages
 * get a bold blue title and a visible new-message dot. Read messages get a plain gray title with
 * the dot hidden. Rows are recycled through convertView, so the icon and strip are cleared before
 * a new pair is chosen.
 */
package com.talvitix.checkup.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.main.MessagesFragment;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.objects.Message;
import com.talvitix.checkup.utils.DateUtils;

import java.text.ParseException;
import java.util.List;

public class MessagesAdapter extends ArrayAdapter<Message> {
	/**
	 * Builds an adapter with no list of its own, so messagesFragment and user stay null and items
	 * must be added through the ArrayAdapter methods.
	 */
	public MessagesAdapter(Context context, int resource) {
		super(context, resource);
		mContext = context;
	}

	public List<Message> messages;
	MessagesFragment messagesFragment;
	PersonalDetails user;
	Context mContext;

	/**
	 * Uses the given list as the adapter's data and caches the current user from UserManager.
	 */
	public MessagesAdapter(Context context, int resource, List<Message> objects, MessagesFragment messagesFragment) {
		super(context, resource, objects);
		this.messagesFragment = messagesFragment;
		user = UserManager.getExistingUser();
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Inflates a new row only when the list has no recycled view to offer.
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.message_item, null);
		}

		Message message = getItem(position);

		if (message != null) {
			TextView dateTextView = (TextView) v.findViewById(R.id.dateTextView);
			TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
			TextView textTextView = (TextView) v.findViewById(R.id.textTextView);
			ImageView messageImageView = (ImageView) v.findViewById(R.id.messageImageView);
			LinearLayout colorLinearLayout = (LinearLayout) v.findViewById(R.id.colorLinearLayout);
			ImageView newMsgCircleImageView = (ImageView) v.findViewById(R.id.newMsgCircleImageView);

			// SubmitDate is ISO-formatted text that DateUtils converts for display; on a
			// ParseException the trace is printed and the date view is not updated.
			if (message.SubmitDate != null) {
				try {
					dateTextView.setText(DateUtils.getDisplayedDateFromISODate(message.SubmitDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				dateTextView.setText("");
			}

			titleTextView.setText(message.title);

			// Bold blue title and visible dot mark an unread message, while the plain gray style
			// with the dot gone marks a read one; both branches set all three properties so
			// recycled rows never keep the other style.
			if (message.opened) {
				titleTextView.setTypeface(Typeface.DEFAULT);
				titleTextView.setTextColor(mContext.getResources().getColor(R.color.gray35));
				newMsgCircleImageView.setVisibility(View.GONE);
			} else {
				titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
				titleTextView.setTextColor(mContext.getResources().getColor(R.color.blue7));
				newMsgCircleImageView.setVisibility(View.VISIBLE);
			}

			textTextView.setText(message.text1);

			// typeValueID is held as text; a non-numeric value makes parseInt throw
			// NumberFormatException, which is not caught here.
			int typeValueID = Integer.parseInt(message.typeValueID);
			// Clearing first matters because the row may be recycled: type 3 and unknown types set
			// nothing below, so without this they would keep the previous row's icon and strip
			// color.
			messageImageView.setImageDrawable(null);
			colorLinearLayout.setBackgroundResource(0);

			// Types 1, 2, 4 and 5 each get their own icon and strip color, and every other value
			// keeps the cleared look.
			switch (typeValueID) {
			case 1:
				messageImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_car_small));
				colorLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.yellow4));
				break;
			case 2:
				messageImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_status_special));
				colorLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.blue3));
				break;
			case 3:
				break;
			case 4:
				messageImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_messages_sys));
				colorLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.green9));
				break;
			case 5:
				messageImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_guide_small));
				colorLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.pink2));

				break;
			default:
				break;
			}

		}

		return v;

	}
}
