/*
 * Builds the category menu screen: it inflates the layout, hides the host activity's action bar,
 * fades in the three category labels and wires each tappable view to open a numbered fragment
 * through displayFragment. Most clicks read a module flag from the PersonalDetails held in user,
 * opening their fragment when the flag is true and calling displayPermissionError when it is
 * false. The message button opens its fragment with no check. A badge shows the unread message
 * count plus the open ticket count. onResume repeats the server init call and, on status 100,
 * reloads user and redraws the badge, so later clicks read the reloaded flags.
 */
package com.talvitix.checkup.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.MainActivity;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.PersonalDetails;

public class CategoryFragment extends BaseFragment {

    ImageButton profileImageButton;
    ImageButton ideaImageButton;
    ImageButton messageImageButton;
    RelativeLayout transportationRelativeLayout;
    TextView TextViewSecuritySafety;
    TextView TextViewBuilding;
    TextView TextViewCar;
    TextView badgeTextView;
    RelativeLayout badgeRelativeLayout;
    /**
     * Loaded in onCreateView and replaced in onResume's callback; the click listeners read this
     * field when clicked, not when created, so they always see the latest replacement.
     */
    PersonalDetails user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // Inflated with attachToRoot false, so the view is returned unattached and the fragment
        // system adds it to the container.
        rootView = inflater.inflate(R.layout.category_fragment,container,
                false);
        ((MainActivity) getActivity()).getSupportActionBar().hide();

        user = UserManager.getExistingUser();

        TextViewSecuritySafety = (TextView) findViewById(R.id.TextViewSecuritySafety);
        // Three separate Animation objects are loaded so each can carry its own start offset;
        // carAnimation keeps no offset and starts at once.
        final Animation carAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        final Animation securitySafetyAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        final Animation buildingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        // Staggered fade-in: car first, then security/safety, then building
        securitySafetyAnimation.setStartOffset(300);
        buildingAnimation.setStartOffset(600);
        TextViewSecuritySafety.startAnimation(securitySafetyAnimation);

        TextViewSecuritySafety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fragment 11 opens only when SafetyModule is true; otherwise the permission error
                // is shown.
                if (user.SafetyModule){
                    displayFragment(11);
                }   else
                    displayPermissionError();
            }
        });


        TextViewBuilding = (TextView) findViewById(R.id.TextViewBuilding);
        TextViewBuilding.startAnimation(buildingAnimation);
        TextViewBuilding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user.BuildingModule)
                    displayFragment(13);
                else
                    displayPermissionError();
            }
        });



        TextViewCar = (TextView) findViewById(R.id.TextViewCar);
        TextViewCar.startAnimation(carAnimation);

        TextViewCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user.CarModule)
                    displayFragment(12);
                else
                    displayPermissionError();
            }
        });


        transportationRelativeLayout = (RelativeLayout) findViewById(R.id.transportationRelativeLayout);
        // carAnimation is shared with TextViewCar, so this layout fades in at the same moment as
        // the car label.
        transportationRelativeLayout.startAnimation(carAnimation);
        transportationRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same check and target as the car label, so tapping the label or its surrounding
                // layout behaves the same.
                if (user.CarModule)
                    displayFragment(12);
                else
                    displayPermissionError();
            }
        });

        profileImageButton =(ImageButton) findViewById(R.id.profileImageButton);
        profileImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fragment 2 opens only when CarModule is true.
                if (user.CarModule)
                    displayFragment(2);
                else
                    displayPermissionError();
            }
        });

        ideaImageButton =(ImageButton) findViewById(R.id.ideaImageButton);
        ideaImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fragment 14 also requires CarModule.
                if (user.CarModule)
                    displayFragment(14);
                else
                    displayPermissionError();
            }
        });

        messageImageButton =(ImageButton) findViewById(R.id.messageImageButton);
        messageImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other entries, fragment 20 opens without checking any module flag.
                displayFragment(20);
            }
        });

        badgeTextView =(TextView) findViewById(R.id.badgeTextView);
        badgeRelativeLayout =(RelativeLayout) findViewById(R.id.badgeRelativeLayout);
        // For example, 2 unread messages and 3 open tickets put "5" in the badge; when both counts
        // are zero the whole badge layout is hidden.
        int count =user.UnreadMessagesCount1+user.OpenTicketCount;
        if (count > 0)
            badgeTextView.setText(Integer.toString(count));
        else
            badgeRelativeLayout.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after the first onCreateView, so the badge is computed once
        // from the cached user and again when this call returns.
        ServerManager.getInstance().initCall(new HttpCallback() {
            @Override
            public void callback(int status, String str, String errorDetails) {
                if (status == 100) {
                    // Reloads user after the init call so the badge count and the flags read by
                    // the click listeners come from the refreshed details.
                    user = UserManager.getExistingUser();
                    int count =user.UnreadMessagesCount1+user.OpenTicketCount;
                    if (count > 0) {
                        badgeTextView.setText(Integer.toString(count));
                        // VISIBLE must be set explicitly because onCreateView or an earlier
                        // callback may have set the badge to GONE.
                        badgeRelativeLayout.setVisibility(View.VISIBLE);
                    }
                    else
                        badgeRelativeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

}
