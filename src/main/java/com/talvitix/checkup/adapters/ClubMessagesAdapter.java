/*
 * Fills a list of club messages, one row per message. Each row shows the message title and an
 * image loaded from its first media URL. It also shows an indicator only while the message is
 * unopened. Items come from the list handed to the ArrayAdapter constructor, and getView reads
 * them by position through getItem.
 */
package com.talvitix.checkup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.main.ClubMessagesFragment;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.objects.Message;
import com.talvitix.checkup.views.FontAwesomeTextView;
import com.bumptech.glide.Glide;

import java.util.List;

public class ClubMessagesAdapter extends ArrayAdapter<Message> {
    PersonalDetails user;
    ClubMessagesFragment messagesFragment;
    Context mContext;

    public List<Message> messages;

    public ClubMessagesAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
    }


    public ClubMessagesAdapter(Context context, int resource, List<Message> messages, ClubMessagesFragment fragment) {
        super(context, resource, messages);
        messagesFragment = fragment;
        // Captures the current user once, when the adapter is built.
        user = UserManager.getExistingUser();
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a fresh row on every call and ignores convertView, so no visibility or image
        // state from an earlier row carries over into this one.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.club_message_item, null);

        final Message message = getItem(position);
        if (message != null) {
            TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            ImageView messageImageView = (ImageView) v.findViewById(R.id.messageImageView);
            FontAwesomeTextView fontAwesomeTextView = (FontAwesomeTextView) v.findViewById(R.id.openFontAwesomeTextView);

            titleTextView.setText(message.title);

            if (message.opened){
                fontAwesomeTextView.setVisibility(View.GONE);
            } else {
                fontAwesomeTextView.setVisibility(View.VISIBLE);
            }
            // Glide loads the image from the URL into this row's image view using the adapter's
            // context.
            Glide.with(mContext).load(message.mediaURL1).into(messageImageView);
        }
        return v;
    }
}
