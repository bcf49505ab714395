/*
 * Builds one list row per service ticket: it fills texts and icons from a Ticket and shows or
 * hides sections depending on the ticket's data. The four-argument constructor reads the current
 * user once and creates one expand flag per ticket. getView reuses or inflates a row and maps the
 * numeric service code to a title and icon. It shows appointment details only for code 150, then
 * picks the status, closing note, close button and feedback views from the ticket status string.
 * The close and rate actions send a Bundle of ticket data back to the owning TicketsFragment
 * through displayFragment.
 */
package com.talvitix.checkup.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.main.TicketsFragment;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.objects.Ticket;
import com.talvitix.checkup.utils.DateUtils;
import com.talvitix.checkup.views.FontAwesomeTextView;

import java.text.ParseException;
import java.util.List;

/**
 * ArrayAdapter over Ticket items. ArrayAdapter supplies getItem and getContext from the list and
 * context given to super, and this class adds only the row binding.
 */
public class TickectsAdapter extends ArrayAdapter<Ticket> {

    public List<Ticket> tickets;
    /**
     * Owning screen that receives the Bundles from the close and rate clicks, using screen codes
     * 22 and 21.
     */
    TicketsFragment ticketsFragment;
    /**
     * User read once when the four-argument constructor runs. Its Id is compared with ticket
     * fields to decide who sees the close button and the rate prompt, so it and its Id must be
     * non-null before any row is bound.
     */
    PersonalDetails user;

    /**
     * One expand flag per position, sized to the ticket count at construction. getView indexes it
     * by position, so the list must not grow past that size while the adapter is in use.
     */
    boolean[] mIsExpandsArray;

    /**
     * Used by getView for string, color and resource lookups. Only the four-argument constructor
     * assigns it.
     */
    Context mContext;
    public TickectsAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Constructor used for binding rows. It passes the list to ArrayAdapter, which serves getItem,
     * and keeps the fragment, context and current user for getView. All expand flags start false,
     * so every row begins collapsed.
     */
    public TickectsAdapter(Context context, int resource, final List<Ticket> tickets, TicketsFragment ticketsFragment) {
        super(context, resource, tickets);

        mContext = context;

        this.ticketsFragment = ticketsFragment;

        // Read here once, so a user change after construction does not reach rows already being
        // bound.
        user = UserManager.getExistingUser();

        mIsExpandsArray = new boolean[tickets.size()];
    }

    /**
     * Returns the row for one position. A recycled row still holds the previous ticket's texts,
     * listeners and visibility, so each optional section below is explicitly shown or hidden in
     * both branches. If getItem returns null, the view comes back unbound.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // Only inflate when the list view has no row to recycle. Otherwise every findViewById
        // below runs on the reused row.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so the row's root layout parameters from the XML are not
            // applied against the list.
            rowView = inflater.inflate(R.layout.ticket_item, null);
        }

        final Ticket ticket = getItem(position);
        if (ticket != null) {
            ImageView ticketImageView = (ImageView) rowView.findViewById(R.id.ticketImageView);
            TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
            TextView dateTextView = (TextView) rowView.findViewById(R.id.dateTextView);
            TextView statusTextView = (TextView) rowView.findViewById(R.id.ticketStatusTextView);
            TextView statusColorTextView = (TextView) rowView.findViewById(R.id.ticketStatusColorTextView);
            TextView fullNameTextView = (TextView) rowView.findViewById(R.id.fullNameTextView);
            TextView phoneNumTextView = (TextView) rowView.findViewById(R.id.phoneNumTextView);
            TextView carBrandTextView = (TextView) rowView.findViewById(R.id.carBrandTextView);
            TextView carNumberTextView = (TextView) rowView.findViewById(R.id.carNumberTextView);
            LinearLayout userNoteLayout = (LinearLayout) rowView.findViewById(R.id.userNoteLinearLayout);
            TextView userNoteTextView = (TextView) rowView.findViewById(R.id.userNoteTextView);

            LinearLayout closeLayout = (LinearLayout) rowView.findViewById(R.id.closeLinearLayout);
            TextView closingNoteTextView = (TextView) rowView.findViewById(R.id.closingNoteTextView);
            LinearLayout rateLayout = (LinearLayout) rowView.findViewById(R.id.rateRelativeLayout);
            TextView rateTextView = (TextView) rowView.findViewById(R.id.rateTextView);
            FontAwesomeTextView rateIconTextView = (FontAwesomeTextView) rowView.findViewById(R.id.rateFontAwesomeTextView);

            LinearLayout statusStepLayout = (LinearLayout) rowView.findViewById(R.id.statusStepLinearLayout);
            TextView statusStepTextView = (TextView) rowView.findViewById(R.id.statusStepTextView);

            Button closeButton = (Button) rowView.findViewById(R.id.closeButton);

            RelativeLayout ratedLayout = (RelativeLayout) rowView.findViewById(R.id.ratedRelativeLayout);

            ImageView userImage1 = (ImageView) rowView.findViewById(R.id.user_image1);
            ImageView userImage2 = (ImageView) rowView.findViewById(R.id.user_image2);
            ImageView userImage3 = (ImageView) rowView.findViewById(R.id.user_image3);
            ImageView userImage4 = (ImageView) rowView.findViewById(R.id.user_image4);

            LinearLayout dateLayout = (LinearLayout) rowView.findViewById(R.id.dateLinearLayout);
            TextView careDateTextView = (TextView) rowView.findViewById(R.id.careDateTextView);
            LinearLayout locationLayout = (LinearLayout) rowView.findViewById(R.id.locationLinearLayout);
            TextView careLocationTextView = (TextView) rowView.findViewById(R.id.careLocationTextView);



            // Set text to objects
            String createdAt =  "";

            // With a null client time or a parse failure, createdAt stays empty and the header
            // starts with " | ", for example " | <call number label> 42" for ticket Id 42.
            if (ticket.client_time != null) {

                try {
                    createdAt = DateUtils.getDisplayedDateFromISODate(ticket.client_time);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Header line: display date, separator, the call-number label and the ticket Id,
            // joined in that order.
            dateTextView.setText(createdAt + " | " + mContext.getResources().getString(R.string.call_number) +  " " + ticket.Id);

            // IconFromApp must be a numeric string. parseInt throws NumberFormatException on null
            // or non-numeric text and stops binding the row. Each listed code sets both title and
            // icon; other codes clear both.
            switch(Integer.parseInt(ticket.IconFromApp)){
                case 150:{
                    titleTextView.setText("שירותי מוסך - הזמנת טיפול תקופתי");
                    ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
                    break;
                }
                case 155:{
                    titleTextView.setText("שירותי מוסך - תקלה ברכב");
                    ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
                    break;
                }
                case 160:{
                    titleTextView.setText("שטיפת רכב");
                    ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
                    break;
                }
                case 165:{
                    titleTextView.setText("שירותי מוסך - שירותי מכון רישוי (טסט)");
                    ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
                    break;
                }
                case 170:{
                    titleTextView.setText("שירותי מוסך - צמיגים");
                    ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
                    break;
                }
                case 175:{
                    titleTextView.setText("שירותי מוסך - בדיקת מוכנות לחורף");
                    ticketImageView.setImageResource(R.drawable.ic_garageservices_small);
                    break;
                }
                case 10:{
                    titleTextView.setText("סיוע טלפוני");
                    ticketImageView.setImageResource(R.drawable.ic_call_small);
                    break;
                }
                case 15:{
                    titleTextView.setText("דוח תאונת דרכים");
                    ticketImageView.setImageResource(R.drawable.ic_car_small);
                    break;
                }
                case 100:{
                    titleTextView.setText("שירותי דרך - נגמר לי הדלק");
                    ticketImageView.setImageResource(R.drawable.ic_car_small);
                    break;
                }
                case 105:{
                    titleTextView.setText("שירותי דרך - רכב לא מניע");
                    ticketImageView.setImageResource(R.drawable.ic_car_small);
                    break;
                }
                case 110:{
                    titleTextView.setText("שירותי דרך - החלפת גלגל בדרך");
                    ticketImageView.setImageResource(R.drawable.ic_car_small);
                    break;
                }
                case 115:{
                    titleTextView.setText("שירותי דרך - רכב תקוע בצד הדרך");
                    ticketImageView.setImageResource(R.drawable.ic_car_small);
                    break;
                }
                case 500:{
                    titleTextView.setText("שירותי דרך - בלמים");
                    ticketImageView.setImageResource(R.drawable.ic_car_small);
                    break;
                }
                case 505:{
                    titleTextView.setText("שירותי דרך - אחר");
                    ticketImageView.setImageResource(R.drawable.ic_car_small);
                    break;
                }
                case 510:{
                    titleTextView.setText("שירותי מוסך - בדיקת בלמים");
                    ticketImageView.setImageResource(R.drawable.ic_car_small);
                    break;
                }
                case 515:{
                    titleTextView.setText("שירותי מוסך - בדיקת מזגן");
                    ticketImageView.setImageResource(R.drawable.ic_car_small);
                    break;
                }
                case 520:{
                    titleTextView.setText("שירותי מוסך - צמיגים");
                    ticketImageView.setImageResource(R.drawable.ic_car_small);
                    break;
                }
                case 525:{
                    titleTextView.setText("שירותי מוסך - בדיקת אחר");
                    ticketImageView.setImageResource(R.drawable.ic_car_small);
                    break;
                }
                // Any code not listed, for example 999, clears both views so a recycled row does
                // not keep the previous ticket's title or icon.
                default:
                    titleTextView.setText("");
                    ticketImageView.setImageDrawable(null);
                    break;

            }

            // Appointment
            if(Integer.parseInt(ticket.IconFromApp) == 150) {

                // For code 150, appContent becomes the time-block label plus " | ", followed by
                // the care date when there is one.
                String appContent = "";

                // Only "1" selects the morning label, and every other value selects the noon
                // label. Time_Block must be non-null here, or compareTo throws.
                if (ticket.Time_Block.compareTo("1") == 0)
                    appContent = mContext.getResources().getString(R.string.morning_hours) + " | ";
                else
                    appContent = mContext.getResources().getString(R.string.noon_hours) + " | ";

                dateLayout.setVisibility(View.VISIBLE);

                // An empty or null CareDate shows the "date by service" text instead of the hours
                // label.
                if (ticket.CareDate != null && ticket.CareDate.length() > 0) {
                    try {
                        // If parsing fails, the text keeps only the hours prefix, for example
                        // "<morning label> | ".
                        appContent += DateUtils.getDisplayedDateFromISODate(ticket.CareDate);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    careDateTextView.setText(appContent);
                }
                else
                {
                    // This branch replaces the whole text, so the morning or noon prefix built
                    // above is not shown.
                    careDateTextView.setText(R.string.date_by_service);
                }

                // The location row appears only for a non-empty User_Location, which keeps
                // recycled rows from showing a stale address.
                if (ticket.User_Location != null && ticket.User_Location.length() > 0) {
                    locationLayout.setVisibility(View.VISIBLE);


                    careLocationTextView.setText(ticket.User_Location);
                }
                else
                {
                    locationLayout.setVisibility(View.GONE);
                }
            }
            else {
                // Codes other than 150 hide both appointment sections.
                dateLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
            }

            fullNameTextView.setText(ticket.user_name);
            phoneNumTextView.setText(ticket.user_phone);

            // Brand and model are joined with a space. A null brand with model "X" gives " X", and
            // a null model leaves only the brand.
            String carBrand = "";

            if(ticket.CarManufacturerBrand != null)
                carBrand = ticket.CarManufacturerBrand;

            if(ticket.CarModelType != null)
                carBrand += " " + ticket.CarModelType;

            carBrandTextView.setText(carBrand);
            // A licence number that starts with "*" is shown as empty text. licenceNumber must be
            // non-null, or startsWith throws.
            if(ticket.licenceNumber.startsWith("*")) {
                carNumberTextView.setText("");
            }
            else {
                carNumberTextView.setText(ticket.licenceNumber);
            }
            // The user's note section shows only for a non-empty message.
            if (ticket.Ticket_User_Message != null && ticket.Ticket_User_Message.length() > 0) {
                userNoteLayout.setVisibility(View.VISIBLE);
                userNoteTextView.setText(ticket.Ticket_User_Message);
            }
            else {
                userNoteLayout.setVisibility(View.GONE);
            }


            // Open or in-process ticket
            if (ticket.Ticket_Status.compareTo(Integer.toString(1)) == 0 || ticket.Ticket_Status.compareTo(Integer.toString(2)) == 0) {

                // Status "1" shows the open label and hides both the step and closing sections.
                // Status "2" shows the in-process label and the current step.
                if(ticket.Ticket_Status.compareTo(Integer.toString(1)) == 0) {
                    statusTextView.setText(getContext().getString(R.string.ticket_open));
                    statusStepLayout.setVisibility(View.GONE);
                    closeLayout.setVisibility(View.GONE);
                }
                else {
                    statusTextView.setText(getContext().getString(R.string.ticket_process));
                    statusStepLayout.setVisibility(View.VISIBLE);
                    statusStepTextView.setText(ticket.Ticket_Status_Step);

                    // While in process, the closing section appears only once a non-empty provider
                    // summary exists.
                    if (ticket.Service_provider_Summary_Report != null && ticket.Service_provider_Summary_Report.length() > 0) {
                        closeLayout.setVisibility(View.VISIBLE);
                        closingNoteTextView.setText(ticket.Service_provider_Summary_Report);
                    }
                    else {
                        closeLayout.setVisibility(View.GONE);
                    }
                }

                // Open and in-process tickets share the green status marker.
                statusColorTextView.setTextColor(mContext.getResources().getColor(R.color.green9));

                // Rating does not apply until status "3", so both rating layouts are hidden here.
                rateLayout.setVisibility(View.GONE);
                ratedLayout.setVisibility(View.GONE);

                // The close button shows only when the current user's Id equals the ticket's
                // Service_provider_transportation value. Otherwise it is hidden, which also hides
                // a button left visible on a recycled row.
                if(user.Id.equals(ticket.Service_provider_transportation)){
                    closeButton.setVisibility(View.VISIBLE);

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle arguments = new Bundle();
                            // The click handler captures the final ticket of this binding. A
                            // listener set on a recycled button is replaced on the next bind where
                            // the Ids match.
                            arguments.putString("ticketId", ticket.Id);

                            // Screen code 22 together with the ticket Id is what the fragment
                            // receives for closing.
                            ticketsFragment.displayFragment(22, arguments);
                        }
                    });
                }
                else {
                    closeButton.setVisibility(View.GONE);
                }
            }

            // Close ticket
            else if (ticket.Ticket_Status.compareTo(Integer.toString(3)) == 0)
            {
                statusTextView.setText(getContext().getString(R.string.ticket_process));
                statusStepLayout.setVisibility(View.VISIBLE);
                statusStepTextView.setText(ticket.Ticket_Status_Step);

                // Closed tickets use the red status marker. The status text set just below
                // replaces the in-process label set above, so the closed label is what shows.
                statusColorTextView.setTextColor(mContext.getResources().getColor(R.color.red4));
                statusTextView.setText(getContext().getString(R.string.ticket_close));

                if (ticket.Service_provider_Summary_Report != null && ticket.Service_provider_Summary_Report.length() > 0) {
                    closeLayout.setVisibility(View.VISIBLE);
                    closingNoteTextView.setText(ticket.Service_provider_Summary_Report);
                }
                else {
                    closeLayout.setVisibility(View.GONE);
                }

                // A closed ticket never offers the close button.
                closeButton.setVisibility(View.GONE);

                // Rate ticket
                if(ticket.User_Feedback == false) {
                    ratedLayout.setVisibility(View.GONE);
                    // Only the user whose Id matches the ticket's User_ID gets the add-feedback
                    // prompt. Other users see neither rating layout. ticket.User_ID must be
                    // non-null here.
                    if(ticket.User_ID.equals(user.Id)) {

                        rateTextView.setText(R.string.add_feedback);

                        rateLayout.setVisibility(View.VISIBLE);

                        rateLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle arguments = new Bundle();
                                // All seven feedback questions and the ticket Id travel in the
                                // Bundle, and screen code 21 opens the rating screen.
                                arguments.putString("question1", ticket.User_Feedback_Questions_1);
                                arguments.putString("question2", ticket.User_Feedback_Questions_2);
                                arguments.putString("question3", ticket.User_Feedback_Questions_3);
                                arguments.putString("question4", ticket.User_Feedback_Questions_4);
                                arguments.putString("question5", ticket.User_Feedback_Questions_5);
                                arguments.putString("question6", ticket.User_Feedback_Questions_6);
                                arguments.putString("question7", ticket.User_Feedback_Questions_7);
                                arguments.putString("ticketId", ticket.Id);
                                ticketsFragment.displayFragment(21, arguments);

                            }
                        });
                    }
                    else {
                        rateLayout.setVisibility(View.GONE);
                        ratedLayout.setVisibility(View.GONE);
                    }
                } else {
                    // When feedback already exists, rateLayout shows the "feedback received" text
                    // instead.
                    rateTextView.setText(R.string.feedback_received);

                    rateLayout.setVisibility(View.VISIBLE);
                    // Clears any rate listener left from an earlier binding of this recycled row,
                    // so tapping "feedback received" does nothing.
                    rateLayout.setOnClickListener(null);
                }

                // Runs for every closed ticket, including when the summary is empty or null, after
                // the closing section's visibility was chosen above.
                closingNoteTextView.setText(ticket.Service_provider_Summary_Report);

                ImageView image1ImageView = (ImageView) rowView.findViewById(R.id.image1);
                ImageView image2ImageView = (ImageView) rowView.findViewById(R.id.image2);
                ImageView image3ImageView = (ImageView) rowView.findViewById(R.id.image3);
                ImageView image4ImageView = (ImageView) rowView.findViewById(R.id.image4);
            }


            // "Expand"
            final LinearLayout expandLayout = (LinearLayout) rowView.findViewById(R.id.expandLinearLayout);
            // The expand section's views are looked up for every row, whatever the ticket status.
            LinearLayout moreDetailsLayout = (LinearLayout) rowView.findViewById(R.id.moreDetailsLinearLayout);
            final TextView moreDetailsTextView = (TextView) rowView.findViewById(R.id.moreDetailsTextView);
            ImageView moreDetailsImageView = (ImageView) rowView.findViewById(R.id.moreDetailsImageView);

            // The flag for this position picks one of two states together: the expand section, the
            // toggle text and the arrow icon. A collapsed row shows "more details" with the down
            // arrow, and an expanded row shows "close details" with the close arrow.
            if (mIsExpandsArray[position] == true) {
                expandLayout.setVisibility(View.VISIBLE);
                moreDetailsTextView.setText(R.string.close_details);
                moreDetailsImageView.setImageResource(R.drawable.ic_arrow_close);
            } else {
                expandLayout.setVisibility(View.GONE);
                moreDetailsTextView.setText(R.string.more_details);
                moreDetailsImageView.setImageResource(R.drawable.ic_arrow_more);
            }
        }


            // The same view object is returned, whether it was recycled or newly inflated, so the
            // list can reuse it for later positions.
            return rowView;
        }

}
