/*
 * Lets a service provider close a ticket. onCreateView clears ImageManager's files, reads the
 * ticket id, fills the finding and status spinners from the cached "initData" InitResponse, and
 * wires the rows, four photo slots and send. onResume and refreshImages redraw the slots from
 * ImageManager, the state this screen shares with the photo picker. sendCloseTicket checks the
 * selections and summary, builds a TicketCloseData with setLocation, a static helper the cancel
 * screen also uses, and sends it; success clears the images and shows the confirmation panel.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.models.ServiceProviderFinding;
import com.talvitix.checkup.models.ServiceProviderTicketNewStatus;
import com.talvitix.checkup.objects.Address;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.objects.TicketCloseData;
import com.talvitix.checkup.utils.DateUtils;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.MySpinner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the service provider of an open ticket close it: findings and new status from the cached
 * init data, a summary (shown later as the ticket's closing note), details and up to four photos
 * in image slots 40 to 43. The ticket id comes in the "ticketId" argument.
 */
public class TicketCloseFragment extends BaseFragment implements View.OnClickListener, ImagesInterface {

    /**
     * Set in onCreateView; used for Glide and the input service.
     */
    Context mContext;
    String mTicketId;
    /**
     * The ImageManager singleton, cached once; the photo slots, the upload and every clear go
     * through it.
     */
    ImageManager imageManager;

    RelativeLayout mBackRelativeLayout;
    RelativeLayout mSendRelativeLayout;
    RelativeLayout mFindingsRelativeLayout;
    RelativeLayout mStatusRelativeLayout;
    MySpinner mFindingsSpinner;
    MySpinner mStatusSpinner;
    TextView mFindingsTextView;
    TextView mStatusTextView;
    EditText mSummaryEditText;
    EditText mDetailsEditText;
    RelativeLayout mCallReceivedRelativeLayout;
    RelativeLayout mTicketReceivedOkRelativeLayout;

    ImageView imageOne, imageTwo, imageThree, imageFour;
    ImageView image1dot, image2dot, image3dot, image4dot;

    /**
     * Null until a spinner listener reports an item; sendCloseTicket refuses to send while either
     * one is null.
     */
    ServiceProviderFinding mSelectedFinding;
    ServiceProviderTicketNewStatus mSelectedStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ticket_close, container, false);
        mContext = getActivity();
        imageManager = ImageManager.getInstance();
        // sendCloseTicket uploads every active image, so files left by another screen are
        // cleared before the slots are drawn.
        imageManager.deleteAllFiles();

        // The no-bundle overload of displayFragment(22) passes no arguments.
        Bundle arguments = getArguments();
        mTicketId = arguments != null ? arguments.getString("ticketId") : null;

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the photos as back() does, so they are not sent with a later report.
                imageManager.deleteAllFiles();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        TextView ticketNumberTextView = (TextView) findViewById(R.id.ticketNumberTextView);
        ticketNumberTextView.setText(mTicketId != null ? mTicketId : "");

        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        // A missing InitResponse or missing list becomes an empty list below, so the adapters
        // never get null; with an empty list nothing can be chosen and send stops at the selection
        // toast.
        List<ServiceProviderFinding> findings = initResponse != null ? initResponse.serviceProviderFinding : null;
        List<ServiceProviderTicketNewStatus> statuses = initResponse != null ? initResponse.serviceProviderTicketNewStatus : null;
        if (findings == null) {
            findings = new ArrayList<ServiceProviderFinding>();
        }
        if (statuses == null) {
            statuses = new ArrayList<ServiceProviderTicketNewStatus>();
        }

        mFindingsTextView = (TextView) findViewById(R.id.findingsTextView);
        mFindingsSpinner = (MySpinner) findViewById(R.id.findingsSpinner);
        mFindingsSpinner.setAdapter(new ArrayAdapter<ServiceProviderFinding>(getActivity(), android.R.layout.simple_spinner_dropdown_item, findings));
        mFindingsSpinner.setOnItemSelectedEvenIfUnchangedListener(findingSelected);
        mFindingsRelativeLayout = (RelativeLayout) findViewById(R.id.findingsRelativeLayout);
        mFindingsRelativeLayout.setOnClickListener(this);

        mStatusTextView = (TextView) findViewById(R.id.statusTextView);
        mStatusSpinner = (MySpinner) findViewById(R.id.statusSpinner);
        mStatusSpinner.setAdapter(new ArrayAdapter<ServiceProviderTicketNewStatus>(getActivity(), android.R.layout.simple_spinner_dropdown_item, statuses));
        mStatusSpinner.setOnItemSelectedEvenIfUnchangedListener(statusSelected);
        mStatusRelativeLayout = (RelativeLayout) findViewById(R.id.statusRelativeLayout);
        mStatusRelativeLayout.setOnClickListener(this);

        mSummaryEditText = (EditText) findViewById(R.id.summaryEditText);
        mDetailsEditText = (EditText) findViewById(R.id.detailsEditText);

        imageOne = (ImageView) findViewById(R.id.image1);
        imageOne.setOnClickListener(imagesOnclick);
        imageTwo = (ImageView) findViewById(R.id.image2);
        imageTwo.setOnClickListener(imagesOnclick);
        imageThree = (ImageView) findViewById(R.id.image3);
        imageThree.setOnClickListener(imagesOnclick);
        imageFour = (ImageView) findViewById(R.id.image4);
        imageFour.setOnClickListener(imagesOnclick);
        image1dot = (ImageView) findViewById(R.id.image1dot);
        image2dot = (ImageView) findViewById(R.id.image2dot);
        image3dot = (ImageView) findViewById(R.id.image3dot);
        image4dot = (ImageView) findViewById(R.id.image4dot);

        mSendRelativeLayout = (RelativeLayout) findViewById(R.id.nextButton);
        mSendRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCloseTicket();
            }
        });

        mCallReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);
        mTicketReceivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.ticketReceivedOkRelativeLayout);
        // OK leaves the screen. This fragment replaced the ticket list, so popping recreates the
        // list and it reloads with the new status.
        mTicketReceivedOkRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallReceivedRelativeLayout.setVisibility(View.GONE);
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        // The close is sent with the provider's location, as the ticket shows it later.
        changeAddressEnabled(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each resume, so a photo taken while the screen was away shows up.
        displayImages();
    }

    @Override
    public boolean back() {
        // Leaving by the system back also clears the photos.
        imageManager.deleteAllFiles();
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onClick(View v) {
        // The whole row opens its spinner's dropdown.
        if (v.getId() == R.id.findingsRelativeLayout) {
            // performClick on the spinner opens its dropdown, so a tap anywhere on the row works.
            mFindingsSpinner.performClick();
        } else if (v.getId() == R.id.statusRelativeLayout) {
            mStatusSpinner.performClick();
        }
    }

    private AdapterView.OnItemSelectedListener findingSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The chosen item is kept for sending; only its name goes into the row text, while the
            // dropdown shows ArrayAdapter's toString of each item.
            mSelectedFinding = (ServiceProviderFinding) parent.getItemAtPosition(position);
            if (mSelectedFinding != null) {
                mFindingsTextView.setText(mSelectedFinding.name);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener statusSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mSelectedStatus = (ServiceProviderTicketNewStatus) parent.getItemAtPosition(position);
            if (mSelectedStatus != null) {
                mStatusTextView.setText(mSelectedStatus.name);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnClickListener imagesOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each view maps to its own slot: image1 to 40, image2 to 41, image3 to 42, image4 to
            // 43.
            int res = v.getId();
            if (res == R.id.image1) {
                createCapturePhotoSelector(40);
            } else if (res == R.id.image2) {
                createCapturePhotoSelector(41);
            } else if (res == R.id.image3) {
                createCapturePhotoSelector(42);
            } else if (res == R.id.image4) {
                createCapturePhotoSelector(43);
            }
        }
    };

    @Override
    public void refreshImages() {
        // The ImagesInterface hook; it redraws all four slots the same way onResume does.
        displayImages();
    }

    private void displayImages() {
        displayImage(40, imageOne, image1dot);
        displayImage(41, imageTwo, image2dot);
        displayImage(42, imageThree, image3dot);
        displayImage(43, imageFour, image4dot);
    }

    /**
     * A slot with a file shows it circle-cropped with its dot; an empty slot shows the add-photo
     * placeholder.
     */
    private void displayImage(int type, ImageView imageView, ImageView dot) {
        // A null or empty value means the slot has no file.
        String info = ImageManager.getInstance().getImageToDisplay(type);
        if (info != null && info.length() > 0) {
            // Glide loads the returned string and crops it to a circle; the dot marks a filled
            // slot.
            Glide.with(mContext).load(info).apply(RequestOptions.circleCropTransform()).into(imageView);
            dot.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
            dot.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order: a missing id shows the error dialog, a missing finding or status shows
     * one toast, and a blank summary shows another; for example "  ok " is sent as "ok". Details
     * are neither trimmed nor required. The keyboard is hidden only once all checks pass.
     */
    private void sendCloseTicket() {
        if (mTicketId == null) {
            displayErrorDialog();
            return;
        }
        if (mSelectedFinding == null || mSelectedStatus == null) {
            Toast.makeText(getActivity(), R.string.select_finding_and_status, Toast.LENGTH_SHORT).show();
            return;
        }
        String summary = mSummaryEditText.getText().toString().trim();
        if (summary.length() == 0) {
            Toast.makeText(getActivity(), R.string.fill_comment, Toast.LENGTH_SHORT).show();
            return;
        }
        hideKeyboard();

        TicketCloseData data = new TicketCloseData();
        data.TicketId = mTicketId;
        // The ids of the chosen items are sent, not their names.
        data.Service_provider_Findings = mSelectedFinding.id;
        data.Service_provider_Ticket_new_Status = mSelectedStatus.id;
        data.Service_provider_Summary_Report = summary;
        data.Service_provider_Details = mDetailsEditText.getText().toString();
        data.Service_provider_time = DateUtils.getCurrentTime();
        setLocation(data, getCurrentAddress(), getCurrentLocationLatLong());

        displayDialog(R.string.loading);
        ServerManager.getInstance().sendCloseTicket(data, new HttpCallback() {
            @Override
            public void callback(int code, String message, String response) {
                hideDialog();
                if (code == 100) {
                    // Files are deleted only on success; after a failure the photos stay in their
                    // slots and go out again on the next send.
                    imageManager.deleteAllFiles();
                    mCallReceivedRelativeLayout.setVisibility(View.VISIBLE);
                } else if (message != null && message.length() > 0) {
                    // The server's message is shown when it has text; null or empty falls back to
                    // the generic error.
                    displayErrorDialog(message);
                } else {
                    displayErrorDialog();
                }
            }
        });
    }

    /**
     * The close is sent with where it was made: the address as text and the position, where known.
     */
    static void setLocation(TicketCloseData data, Address address, Location location) {
        // Joins three address parts with spaces: city "A", street "B", number "5" gives "A B 5". A
        // null address leaves Location unset.
        if (address != null) {
            data.Location = address.city + " " + address.street + " " + address.number;
        }
        if (location != null) {
            // Written as text by Double.toString, for example 32.1 becomes "32.1"; a null location
            // leaves both fields unset.
            data.Location_lat = Double.toString(location.getLatitude());
            data.Location_long = Double.toString(location.getLongitude());
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the summary field's window token to close the keyboard for this screen.
        imm.hideSoftInputFromWindow(mSummaryEditText.getWindowToken(), 0);
    }
}
