/*
 * Lists service providers with their type name, address, distance, opening hours and phone number,
 * and each row can expand a details panel or be picked. The type name is looked up in a service
 * type list read once from the "initData" object in SharedData. The expand state lives in a
 * boolean array indexed by position, so redraws and recycled rows show the right state. Tapping
 * the phone number starts a call intent, and tapping the select area reports the provider id and
 * name to the CareGarageSelect fragment. getView relies on fields that only the four-argument
 * constructor sets.
 */
package com.talvitix.checkup.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.main.CareGarageSelect;
import com.talvitix.checkup.models.ServiceProviderType;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.objects.ServiceProvider;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.FontAwesomeTextView;
import com.talvitix.checkup.utils.Utils;

import java.util.List;

public class GarageSelectAdapter extends ArrayAdapter<ServiceProvider> {

    /**
     * Receives the chosen provider through garageSelected.
     */
    CareGarageSelect mCareGarageSelect;
    /**
     * One expand flag per provider, sized at construction. All flags start false, so every row
     * starts collapsed.
     */
    boolean[] mIsExpandsArray;
    public List<ServiceProviderType> serviceType;

    /**
     * Leaves the fragment, the expand flags and the service types unset.
     */
    public GarageSelectAdapter(Context context, int resource) {
        super(context, resource);
    }

    public GarageSelectAdapter(Context context, int garagesListItem, List<ServiceProvider> objects, CareGarageSelect careGarageSelect) {
        super(context, garagesListItem, objects);
        mCareGarageSelect = careGarageSelect;
        mIsExpandsArray = new boolean[objects.size()];
        serviceType = SharedData.getInstance().getObject("initData", InitResponse.class).serviceType;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            // Inflated with no parent view group, and a non-null convertView is reused as it is.
            v = vi.inflate(R.layout.garage_select_item, null);
        }

        final ServiceProvider item = getItem(position);

        // When the item is null, the text fields keep what a recycled row showed, while the expand
        // and select parts below are still bound.
        if (item != null) {

            final TextView typeTextView = (TextView) v.findViewById(R.id.typeTextView);
            final TextView fullNameTextView = (TextView) v.findViewById(R.id.fullNameTextView);
            final TextView addressTextView = (TextView) v.findViewById(R.id.addressTextView);
            final TextView distanceTextView = (TextView) v.findViewById(R.id.distanceTextView);

            // get name from code
            typeTextView.setText("");
            for (int i = 0; i < serviceType.size(); i++) {
                // The first id that compares equal wins. If there is no match, the type text
                // stays empty.
                if (serviceType.get(i).id.compareTo(item.Service_Type) == 0) {
                    typeTextView.setText(serviceType.get(i).name);
                    break;
                }
            }
            fullNameTextView.setText(item.Service_name);
            addressTextView.setText(item.Service_Address);
            // A distance of 3.2 shows as "3.2" followed by a space and the km string. With no
            // distance the field is emptied so that a recycled row shows none.
            if (item.DistanceCalc != null) {
                distanceTextView.setText(item.DistanceCalc + " " + getContext().getString(R.string.km));
            } else {
                distanceTextView.setText("");
            }

            final TextView sunThurTextView = (TextView) v.findViewById((R.id.sunThurTextView));
            final TextView saturdayTextView = (TextView) v.findViewById((R.id.saturdayTextView));
            final TextView phoneTextView = (TextView) v.findViewById((R.id.phoneTextView));
            final TextView fridayTextView = (TextView) v.findViewById((R.id.fridayTextView));
            final TextView holidayTextView = (TextView) v.findViewById((R.id.holidayTextView));

            sunThurTextView.setText(item.Open_Time_Sunday_Thursday);
            saturdayTextView.setText(item.Open_Time_Saturday);
            // Adds the underline flag to the existing paint flags to mark the number as tappable.
            phoneTextView.setPaintFlags(phoneTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            phoneTextView.setText(item.Telephone_Number);
            fridayTextView.setText(item.Open_Time_Friday);
            holidayTextView.setText(item.Open_Time_holoday);

            phoneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL dials straight away while call permission is granted. If the
                    // permission is missing, the dialer opens instead.
                    Intent callIntent = new Intent(Utils.callAction(getContext()));
                    callIntent.setData(Uri.parse("tel:" + item.Telephone_Number));
                    try {
                        getContext().startActivity(callIntent);
                    } catch (SecurityException se) {
                        // call permission not granted
                    }
                }
            });

        }

        final LinearLayout expandLinearLayout = (LinearLayout) v.findViewById(R.id.expandLinearLayout);
        final LinearLayout moreDetailsLinearLayout = (LinearLayout) v.findViewById(R.id.moreDetailsLinearLayout);
        final TextView moreDetailsTextView = (TextView) v.findViewById((R.id.moreDetailsTextView));
        final FontAwesomeTextView openCloseTextView = (FontAwesomeTextView) v.findViewById((R.id.openCloseTextView));

        // The label, the icon and their colors come from the stored flag on each bind, which is
        // how a toggle reaches them after notifyDataSetChanged.
        boolean isExpand = mIsExpandsArray[position];
        if (isExpand == Boolean.TRUE) {
            expandLinearLayout.setVisibility(View.VISIBLE);
            moreDetailsTextView.setText(R.string.close_details);
            moreDetailsTextView.setTextColor(getContext().getResources().getColor(R.color.red16));
            openCloseTextView.setText(R.string.close_icon);
            openCloseTextView.setTextColor(getContext().getResources().getColor(R.color.red16));
        } else {
            expandLinearLayout.setVisibility(View.GONE);
            moreDetailsTextView.setText(R.string.more_details);
            moreDetailsTextView.setTextColor(getContext().getResources().getColor(R.color.blue7));
            openCloseTextView.setText(R.string.detail_icon);
            openCloseTextView.setTextColor(getContext().getResources().getColor(R.color.blue7));
        }

        moreDetailsLinearLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Flips this position's flag and sets the panel right away. The refresh that
                // follows rebinds every row so the label and icon colors match.
                if (mIsExpandsArray[position] == Boolean.FALSE) {
                    expandLinearLayout.setVisibility(View.VISIBLE);
                    mIsExpandsArray[position] = Boolean.TRUE;
                } else {
                    expandLinearLayout.setVisibility(View.GONE);
                    mIsExpandsArray[position] = Boolean.FALSE;
                }
                notifyDataSetChanged();

            }
        });

        // Tapping the select area passes the provider id and name captured for this position.
        RelativeLayout selectGarageRelativeLayout = (RelativeLayout) v.findViewById(R.id.selectGarageRelativeLayout);
        selectGarageRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCareGarageSelect.garageSelected(item.id, item.Service_name);
            }
        });

        return v;

    }
}
