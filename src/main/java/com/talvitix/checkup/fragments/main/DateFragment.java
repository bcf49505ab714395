/*
 * Lets the user pick a servicing or wash slot from open days fetched from the server, or ask for a
 * callback instead. Each resume fetches the days for the default car's licence and the city id.
 * The first three days fill three rows, each with a weekday, a two-hour range and a date. A slot
 * tap stores its ISO date string. With a ticketId argument that date goes to TicketUpdate;
 * otherwise, after a one-second delay, the next screen opens with every received argument. The
 * "other day" option, or a reply missing any of the first three days, sends a callback request (or
 * an empty ticket date) and shows a confirmation panel. mCareDays, filled by the fetch callback,
 * is what onClick reads, and the two flags guard against repeated requests.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.CarLeasingApplication;
import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.objects.CareDays;
import com.talvitix.checkup.objects.IconFromAppData;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.DateUtils;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * provides servicing date options and actions.
 */
public class DateFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Views looked up in onCreateView; the two OK panels share one click branch that clears the
     * whole back stack.
     */
    RelativeLayout callChangedRelativeLayout, callReceivedRelativeLayout, mBackRelativeLayout,
            ticketChangedOkRelativeLayout, ticketReceivedOkRelativeLayout;
    LinearLayout mDialLinearLayout, mDay1MorningLinearLayout, mDay2MorningLinearLayout,
            mDay3MorningLinearLayout, mOtherDayOptionLinearLayout;
    /**
     * Boolean which belongs to deliver.
     */
    boolean mIsNeedDelivery;
    /**
     * String that indicate the selected servicing date.
     */
    String mSelectedDay;
    /**
     * Integer that indicate number of hour.
     */
    int mSelectedHour, mCareType;
    TextView day1dateTextView, day2dateTextView, day3dateTextView, day1textView,
            day2textView, day3textView, day1HourMorningTextView, day2HourMorningTextView,
            day3HourMorningTextView, headerTitleTextView, pickDateTextView, otherDayTitleTextView,
            otherDayTextView;
    /**
     * Context object.
     */
    Context mContext;
    /**
     * String that indicate object of type city.
     */
    String mCity;
    /**
     * String that indicate object of type street.
     */
    String mStreet;
    /**
     * String that indicate object of type number of street.
     */
    String mStreetNumber;
    /**
     * String that indicate address.
     */
    String mAddress;
    /**
     * String that indicate address comment.
     */
    String mAddressComment;
    /**
     * Array of integer which indicate number of application id.
     */
    int[] mAppIdArray;
    /**
     * Array of String which indicate note of application.
     */
    String[] mAppNoteArray;
    /**
     * String that indicate object of type additional comment.
     */
    String mOtherComment;
    /**
     * String that indicate object of type city id.
     */
    String mCityId, mCityName;
    /**
     * String that indicate object of type kilometer.
     */
    String mKilometer;
    /**
     * Object of type Care days.
     */
    CareDays mCareDays;
    /**
     * String that indicate object of type ticket id.
     */
    String mTicketId;
    /**
     * Boolean if date of ticket changed.
     */
    boolean mIsTicketDateChange = false;
    /**
     * Wash prices taken from the arguments and forwarded unchanged, but only when the care type is
     * 165 or 160.
     */
    float mWashFinalPrice, mWashFullPrice, mWashDiscountPerc;
    /**
     * String that indicate object of type garage id.
     */
    String mGarageId;
    /**
     * String that indicate object of type garage name.
     */
    String mGarageName;
    /**
     * Boolean if the no-days fallback was already performed.
     */
    boolean mNoDaysHandled = false;
    /**
     * Boolean if the next screen is already scheduled.
     */
    boolean mNextLaunched = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_day, container, false);

        mContext = getActivity();

        // getArguments() must be non-null because every key is read with no fallback; a missing
        // int or float reads as 0, a missing boolean as false, and a missing string or array as
        // null.
        mCareType = getArguments().getInt("care_type");
        mIsNeedDelivery = getArguments().getBoolean("need_delivery");
        mKilometer = getArguments().getString("kilometer");
        mOtherComment = getArguments().getString("other_comment");
        mCityId = getArguments().getString("city_id");
        mCityName = getArguments().getString("city_name");
        mAppIdArray = getArguments().getIntArray("app_id_array");
        mAppNoteArray = getArguments().getStringArray("app_note_array");
        mAddress = getArguments().getString("address");
        mAddressComment = getArguments().getString("address_comment");
        mCity = getArguments().getString("city");
        mStreet = getArguments().getString("street");
        mStreetNumber = getArguments().getString("streetNumber");

        mGarageId = getArguments().getString("garage_id");
        mGarageName = getArguments().getString("garage_name");
        mWashFullPrice = getArguments().getFloat("wash_full_price");
        mWashDiscountPerc = getArguments().getFloat("wash_discount_perc");
        mWashFinalPrice = getArguments().getFloat("wash_final_price");

        mTicketId = getArguments().getString("ticketId");

        // A present ticketId switches the screen from booking a new visit to editing that ticket's
        // date; launchNext and launchReceived then call TicketUpdate instead of moving on.
        if (mTicketId != null) {
            mIsTicketDateChange = true;
        }

        headerTitleTextView = (TextView) findViewById(R.id.headerTitleTextView);
        pickDateTextView = (TextView) findViewById(R.id.pickDateTextView);
        callChangedRelativeLayout = (RelativeLayout) findViewById(R.id.callChangedRelativeLayout);

        ticketChangedOkRelativeLayout = (RelativeLayout) findViewById(R.id.ticketChangedOkRelativeLayout);
        ticketChangedOkRelativeLayout.setOnClickListener(this);

        // The ticket-change texts are set first, so the wash texts below win when both apply; for
        // example, a ticketId with care type 160 shows the wash title.
        if (mIsTicketDateChange) {
            headerTitleTextView.setText(R.string.change_care_day);
            pickDateTextView.setText(R.string.selecet_new_care_date);
        }

        // Change texts for wash.
        if (mCareType == 160) {
            headerTitleTextView.setText(R.string.wash_date);
            pickDateTextView.setText(R.string.when_come_wash);
        }

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pops only this entry, unlike the OK panels, which clear the whole stack.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });

        mDay1MorningLinearLayout = (LinearLayout) findViewById(R.id.day1MorningLinearLayout);
        mDay1MorningLinearLayout.setOnClickListener(this);

        mDay2MorningLinearLayout = (LinearLayout) findViewById(R.id.day2MorningLinearLayout);
        mDay2MorningLinearLayout.setOnClickListener(this);

        mDay3MorningLinearLayout = (LinearLayout) findViewById(R.id.day3MorningLinearLayout);
        mDay3MorningLinearLayout.setOnClickListener(this);

        mOtherDayOptionLinearLayout = (LinearLayout) findViewById(R.id.otherDayLinearLayout);
        mOtherDayOptionLinearLayout.setOnClickListener(this);

        mDialLinearLayout = (LinearLayout) findViewById(R.id.dialLinearLayout);
        mDialLinearLayout.setOnClickListener(this);

        day1HourMorningTextView = (TextView) findViewById(R.id.day1HourMorningTextView);
        day2HourMorningTextView = (TextView) findViewById(R.id.day2HourMorningTextView);
        day3HourMorningTextView = (TextView) findViewById(R.id.day3HourMorningTextView);

        otherDayTitleTextView = (TextView) findViewById(R.id.otherDayTitleTextView);
        otherDayTextView = (TextView) findViewById(R.id.otherDayTextView);

        callReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);

        ticketReceivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.ticketReceivedOkRelativeLayout);
        ticketReceivedOkRelativeLayout.setOnClickListener(this);

        day1textView = (TextView) findViewById(R.id.day1textView);
        day2textView = (TextView) findViewById(R.id.day2textView);
        day3textView = (TextView) findViewById(R.id.day3textView);
        day1dateTextView = (TextView) findViewById(R.id.day1dateTextView);
        day2dateTextView = (TextView) findViewById(R.id.day2dateTextView);
        day3dateTextView = (TextView) findViewById(R.id.day3dateTextView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs on every resume, for example after coming back from the dialer, which is
        // why mNoDaysHandled stops the fallback request from being sent twice.
        getCareOpenDays();
    }

    @Override
    public void setHeaderTitle(String title) {
    }

    @Override
    public boolean back() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        // Each slot branch marks its row pressed, stores the matching ISO date string from
        // mCareDays and calls launchNext, so it needs getCareOpenDays to have filled mCareDays
        // first. Slots always map to day1..day3 because only the first group is displayed.
        Resources resources = getResources();
        switch (view.getId()) {
            case R.id.day1MorningLinearLayout:
                mDay1MorningLinearLayout.setBackgroundDrawable(
                        resources.getDrawable(R.drawable.pressed_round_corner));
                mSelectedDay = mCareDays.day1;
                // 1 is the only hour any branch stores; it reaches the next screen as the "hour"
                // argument.
                mSelectedHour = 1;
                launchNext();
                break;
            case R.id.day2MorningLinearLayout:
                mDay2MorningLinearLayout.setBackgroundDrawable(
                        resources.getDrawable(R.drawable.pressed_round_corner));
                mSelectedDay = mCareDays.day2;
                mSelectedHour = 1;
                launchNext();
                break;
            case R.id.day3MorningLinearLayout:
                mDay3MorningLinearLayout.setBackgroundDrawable(
                        resources.getDrawable(R.drawable.pressed_round_corner));
                mSelectedDay = mCareDays.day3;
                mSelectedHour = 1;
                launchNext();
                break;
            case R.id.ticketReceivedOkRelativeLayout:
            case R.id.ticketChangedOkRelativeLayout:
                callReceivedRelativeLayout.setVisibility(View.GONE);
                // Pop the whole back stack (POP_BACK_STACK_INCLUSIVE).
                getActivity().getSupportFragmentManager().popBackStack(null, 1);
                break;
            case R.id.otherDayLinearLayout:
                mOtherDayOptionLinearLayout.setBackgroundColor(resources.getColor(R.color.gray46));
                // No fixed slot is chosen here; launchReceived requests a callback or clears the
                // ticket's date.
                launchReceived();
                break;
            case R.id.dialLinearLayout:
                mDialLinearLayout.setBackgroundColor(resources.getColor(R.color.gray46));
                // The call intent starts before this fragment is popped, so the user returns from
                // the dialer to the previous screen.
                dialCallCenter();
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }


    /**
     * Gets all options to open servicing days.
     */
    private void getCareOpenDays() {
        // The callback hides this dialog before its activity check, so the dialog is dismissed on
        // every outcome, even when the fragment is detached.
        displayDialog(R.string.loading);

        // Expects stored init data with a default car; that car's licence number and the city id
        // select which open days are requested.
        InitResponse initResponse = SharedData.getInstance().getObject(
                "initData", InitResponse.class);
        String carLicence = initResponse.getDefaultCar().licenceNumber;

        ServerManager.getInstance().getCareOpenDays(carLicence, mCityId, new HttpCallback() {
            @Override
            public void callback(int status, String info, String response) {
                hideDialog();
                // The fragment may have been detached while the request ran; without an activity,
                // neither the application object nor the views can be used.
                if (getActivity() == null) {
                    return;
                }

                if (status == 100) {
                    CarLeasingApplication application = (CarLeasingApplication)
                            getActivity().getApplication();
                    // The days are read from the application object rather than parsed from the
                    // response string, so a success status with no stored days shows the error
                    // dialog.
                    mCareDays = application.getCareDaysResponse();

                    if (mCareDays == null) {
                        displayErrorDialog();
                    } else {
                        // If any of the first three days is missing, the slot rows cannot be
                        // filled, so the screen falls back once to the no-specific-day request.
                        // The flag is never reset, so later resumes leave the screen as it is.
                        if (mCareDays.day1 == null || mCareDays.day2 == null ||
                                mCareDays.day3 == null) {
                            if (!mNoDaysHandled) {
                                mNoDaysHandled = true;
                                launchReceived();
                            }
                        } else {
                            // Only the first group, day1 to day3, is shown from here.
                            updateDays(1);
                        }
                    }
                } else {
                    displayErrorDialog();
                }
            }
        });
    }


    /**
     * Sets servicing  date per week index.
     *
     * @param weekIndex  Integer of the week.
     */
    private void updateDays(int weekIndex) {
        // weekIndex 1 reads day1 to day3, 2 reads day4 to day6, and any other value reads day7 to
        // day9. All three strings are parsed before any text is set, so a ParseException leaves
        // every row unchanged.
        try {
            Date day1 = null;
            Date day2 = null;
            Date day3 = null;

            if (weekIndex == 1) {
                day1 = DateUtils.getDateFromISODate(mCareDays.day1);
                day2 = DateUtils.getDateFromISODate(mCareDays.day2);
                day3 = DateUtils.getDateFromISODate(mCareDays.day3);
            } else if (weekIndex == 2) {
                day1 = DateUtils.getDateFromISODate(mCareDays.day4);
                day2 = DateUtils.getDateFromISODate(mCareDays.day5);
                day3 = DateUtils.getDateFromISODate(mCareDays.day6);
            } else {
                day1 = DateUtils.getDateFromISODate(mCareDays.day7);
                day2 = DateUtils.getDateFromISODate(mCareDays.day8);
                day3 = DateUtils.getDateFromISODate(mCareDays.day9);
            }

            // Date.getDay() returns 0 for Sunday through 6 for Saturday in the default time zone,
            // which is the range getDay switches on.
            day1textView.setText(getDay(day1.getDay()));
            day2textView.setText(getDay(day2.getDay()));
            day3textView.setText(getDay(day3.getDay()));

            // Uses the 24-hour pattern in the default time zone, so the range text shows only
            // hours and minutes.
            DateFormat df = new SimpleDateFormat("HH:mm");

            // Each slot lasts two hours.
            Calendar c = Calendar.getInstance();
            // Adds two hours for the slot's end; for example, a start of 08:00 shows
            // "08:00-10:00", and a start of 23:00 wraps to "23:00-01:00" because the date is not
            // printed.
            c.setTime(day1);
            c.add(Calendar.HOUR_OF_DAY, 2);
            Date day1AfterHours = c.getTime();

            day1HourMorningTextView.setText(df.format(day1) + "-" + df.format(c.getTime()));

            c.setTime(day2);
            c.add(Calendar.HOUR_OF_DAY, 2);
            day1AfterHours = c.getTime();

            day2HourMorningTextView.setText(df.format(day2) + "-" + df.format(c.getTime()));

            c.setTime(day3);
            c.add(Calendar.HOUR_OF_DAY, 2);
            day1AfterHours = c.getTime();

            day3HourMorningTextView.setText(df.format(day3) + "-" + df.format(c.getTime()));

            // The date line is formatted by DateUtils from the same parsed Date as the weekday and
            // hours, so all three lines of a row agree.
            day1dateTextView.setText(DateUtils.getDisplayDate(day1));
            day2dateTextView.setText(DateUtils.getDisplayDate(day2));
            day3dateTextView.setText(DateUtils.getDisplayDate(day3));

        } catch(ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Translate of date type to week day (0 is Sunday, as returned by Date.getDay()).
     *
     * @param date  Integer that indicates type of date.
     * @return      String of date type on the week.
     */
    private String getDay(int date) {
        // The prefix is always present; a value outside 0 to 6 matches no case and returns just
        // the prefix and a trailing space.
        String day = mContext.getString(R.string.day) + " ";

        switch (date) {
            case 0:
                day += mContext.getString(R.string.sunday);
                break;
            case 1:
                day += mContext.getString(R.string.monday);
                break;
            case 2:
                day += mContext.getString(R.string.tuesday);
                break;
            case 3:
                day += mContext.getString(R.string.wednesday);
                break;
            case 4:
                day += mContext.getString(R.string.thursday);
                break;
            case 5:
                day += mContext.getString(R.string.friday);
                break;
            case 6:
                day += mContext.getString(R.string.saturday);
                break;
        }

        return  day;
    }


    /**
     * Performs action after selected date for servicing.
     */
    private void launchNext() {
        // In ticket-change mode, the chosen ISO date goes straight to the server. Integer.parseInt
        // throws NumberFormatException if the ticketId argument is not numeric.
        if (mIsTicketDateChange) {
            displayDialog(R.string.loading);

            ServerManager.getInstance().TicketUpdate(Integer.parseInt(mTicketId), mSelectedDay,
                new HttpCallback() {
                    @Override
                    public void callback(int status, String info, String response) {
                        hideDialog();
                        if (status == 100) {
                            try {
                                // Shows the changed panel, whose OK button clears the back stack;
                                // any exception from touching the view, for example after it is
                                // gone, is ignored.
                                callChangedRelativeLayout.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {}
                        } else {
                            displayErrorDialog();
                        }
                    }
                });
        } else {
            // Wait a second before launching the next screen.
            if (mNextLaunched) {
                return;
            }
            // Set before the timer starts and never reset here, so taps on other slots during the
            // one-second wait, or later, launch nothing more.
            mNextLaunched = true;
            // Runs 1000 ms with ticks every 500 ms; onTick is empty, so only onFinish matters.
            new CountDownTimer(1000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The user may leave within that second; without an activity the navigation is
                    // skipped.
                    if (getActivity() == null) {
                        return;
                    }
                    // This fragment is popped before the next one is shown, so going back from the
                    // next screen skips the day picker.
                    getActivity().getSupportFragmentManager().
                            popBackStack();

                    // Carries every argument this fragment received, plus "date" (the selected ISO
                    // string) and "hour". Price keys are added only on the wash branch.
                    Bundle bundle = new Bundle();
                    bundle.putInt("care_type", mCareType);
                    bundle.putString("other_comment", mOtherComment);
                    bundle.putString("city_id", mCityId);
                    bundle.putString("city_name", mCityName);
                    bundle.putString("date", mSelectedDay);
                    bundle.putInt("hour", mSelectedHour);
                    bundle.putIntArray("app_id_array", mAppIdArray);
                    bundle.putStringArray("app_note_array", mAppNoteArray);

                    bundle.putBoolean("need_delivery", mIsNeedDelivery);
                    bundle.putString("kilometer", mKilometer);
                    bundle.putString("address", mAddress);
                    bundle.putString("city", mCity);
                    bundle.putString("street", mStreet);
                    bundle.putString("streetNumber", mStreetNumber);
                    bundle.putString("address_comment", mAddressComment);
                    bundle.putIntArray("app_id_array", mAppIdArray);
                    bundle.putStringArray("app_note_array", mAppNoteArray);

                    bundle.putString("garage_id", mGarageId);
                    bundle.putString("garage_name", mGarageName);
                    // Inside cleaning and wash go to the wash summary.
                    if (mCareType == 165 || mCareType == 160) {
                        bundle.putFloat("wash_full_price", mWashFullPrice);
                        bundle.putFloat("wash_discount_perc", mWashDiscountPerc);
                        bundle.putFloat("wash_final_price", mWashFinalPrice);
                        displayFragment(30, bundle);
                    } else {
                        // Any care type other than 165 or 160 opens screen 28 without the price
                        // keys.
                        displayFragment(28, bundle);
                    }
                }
            }.start();
        }
    }


    /**
     * Performs action after selected when you don't have specific time to perform servicing.
     */
    private void launchReceived() {
        // Ticket-change mode sends an empty date string to TicketUpdate and returns without
        // sending the callback request below.
        if (mIsTicketDateChange) {
            displayDialog(R.string.loading);

            // Integer.parseInt throws NumberFormatException if the ticketId is not numeric, as in
            // launchNext.
            ServerManager.getInstance().TicketUpdate(Integer.parseInt(mTicketId), "",
                new HttpCallback() {
                    @Override
                    public void callback(int status, String info, String response) {
                        hideDialog();
                        if (status == 100) {
                            try {
                                callChangedRelativeLayout.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {}
                        } else {
                            displayErrorDialog();
                        }
                    }
                });
            return;
        }

        // Pairs each app id with the note at the same index, so mAppNoteArray must be at least as
        // long as mAppIdArray or ArrayIndexOutOfBoundsException is thrown; for example, ids {4, 7}
        // with notes {"a", "b"} give two icons.
        if (mAppIdArray != null && mAppIdArray.length > 0) {
            IconFromAppData[] iconArray = new IconFromAppData[mAppIdArray.length];

            for (int i = 0; i < mAppIdArray.length; i++) {
                iconArray[i] = new IconFromAppData(mAppIdArray[i], mAppNoteArray[i]);
            }

            // Sends fixed values together with the current address, location, city id and comment.
            // The two branches differ only in passing the icon array or null.
            ServerManager.getInstance().careCallback(150, "0", "", true,
                    "", "", true, 0, "", "", "", "", "",
                    false, false, false, false, false, getCurrentAddress(),
                    getCurrentLocationLatLong(), "", "", "", "","",mCityId,false,
                    iconArray, mOtherComment,
                    new HttpCallback() {
                        @Override
                        public void callback(int status, String info, String response) {
                            hideDialog();
                            if (status == 100) {
                                try {
                                    // On success the received panel appears, and its OK button
                                    // clears the whole back stack.
                                    callReceivedRelativeLayout.setVisibility(View.VISIBLE);
                                } catch (Exception ex) {}
                            } else {
                                displayErrorDialog();
                            }
                        }
                    });
        } else {
            // With no app ids, null takes the place of the icon array.
            ServerManager.getInstance().careCallback(150, "0", "",
                    true, "", "", true, 0, "", "", "", "", "", false, false, false,
                    false, false, getCurrentAddress(), getCurrentLocationLatLong(), "", "", "", "",
                    "", mCityId, false, null, mOtherComment,
                    new HttpCallback() {
                        @Override
                        public void callback(int status, String info, String response) {
                            hideDialog();
                            if (status == 100) {
                                try {
                                    callReceivedRelativeLayout.setVisibility(View.VISIBLE);
                                } catch (Exception ex) {}
                            } else {
                                displayErrorDialog();
                            }
                        }
                    });
        }
    }


    /**
     * Executes method to initiate a phone call to the call center.
     */
    private void dialCallCenter() {
        InitResponse initResponse = SharedData.getInstance().getObject(
                                    "initData", InitResponse.class);
        // Expects init data with a default car that holds the call-center numbers for every shift.
        CarDetail carDetail = initResponse.getDefaultCar();

        // ACTION_CALL places the call directly while CALL_PHONE is granted; otherwise the dialer
        // opens with the number.
        Intent goCall = new Intent(Utils.callAction(getActivity()));
        Calendar calendar = Calendar.getInstance();

        // The phone's local time picks the number. Friday or Saturday at any hour uses the weekend
        // number. Other days use shift 1 from 08:00 to 17:59, shift 2 from 18:00 to 22:59, and
        // shift 3 from 23:00 to 07:59. For example, Tuesday at 22:30 gives shift 2 and Sunday at
        // 02:00 gives shift 3.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (day == Calendar.FRIDAY || day == Calendar.SATURDAY) {
            goCall.setData(Uri.parse("tel:" + carDetail.Call_center_phone_weekend));
        } else if (hour >= 8 && hour < 18) {
            goCall.setData(Uri.parse("tel:" + carDetail.Call_center_phone_shift1));
        } else if (hour >= 18 && hour < 23){
            goCall.setData(Uri.parse("tel:" + carDetail.Call_center_phone_shift2));
        } else {
            goCall.setData(Uri.parse("tel:" + carDetail.Call_center_phone_shift3));
        }

        startActivity(goCall);
    }
}
