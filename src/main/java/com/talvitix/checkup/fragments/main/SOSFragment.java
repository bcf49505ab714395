/*
 * Emergency screen. The SOS button reports the current address, coordinates and time to the server
 * and then calls a call-center number picked by weekday and hour. Three other buttons dial fixed
 * numbers through the action chosen by Utils.callAction. sendSOS shows a loading dialog; its
 * callback reports success or error, then dials only if CALL_PHONE is already granted and
 * otherwise requests it with code 50. onRequestCallPermissions runs dialCallCenter to finish that
 * deferred call. The call-center step runs whatever result the server returns.
 */
package com.talvitix.checkup.fragments.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.PermissionInterface;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.DateUtils;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.Utils;

import java.util.Calendar;

public class SOSFragment extends BaseFragment implements PermissionInterface {
    private RelativeLayout mSosRelativeLayout, mFireRelativeLayout, mMdaRelativeLayout, mPoliceRelativeLayout, mBackLinearLayout;
    private ImageView mSosCircleImageView;
    /**
     * Request code sent with the CALL_PHONE permission request so the result can be matched to
     * this screen.
     */
    private static final int CALL_PHONE_PERMISSION_REQUEST = 50;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sos, container, false);
        mBackLinearLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SOSFragment.this.getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mSosRelativeLayout = (RelativeLayout) findViewById(R.id.sosRelativeLayout);
        mSosRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSOS();
            }
        });
        mSosCircleImageView = (ImageView) findViewById(R.id.sosCircleImageView);
        // The rotation is started once, when the view is created.
        mSosCircleImageView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.sos_circle_rotation));
        mFireRelativeLayout = (RelativeLayout) findViewById(R.id.fireRelativeLayout);
        mFireRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialFireFighter();
            }
        });
        mMdaRelativeLayout = (RelativeLayout) findViewById(R.id.mdaRelativeLayout);
        mMdaRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialMDA();
            }
        });
        mPoliceRelativeLayout = (RelativeLayout) findViewById(R.id.policeRelativeLayout);
        mPoliceRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPolice();
            }
        });
        changeAddressEnabled(true);
        return rootView;
    }

    public void sendSOS(){
        displayDialog(R.string.loading);

        // Address and coordinates are read from BaseFragment at tap time, so they reflect the
        // location known at that moment.
        ServerManager.getInstance().sosCall(getCurrentAddress(), getCurrentLocationLatLong(), DateUtils.getCurrentTime(), new HttpCallback() {
            @Override
            public void callback(int success, String response, String requestType) {
                hideDialog();
                if (success == 100) {
                    try{
                        Toast.makeText(getActivity(), R.string.success_service_call, Toast.LENGTH_LONG).show();
                    }catch(java.lang.Exception e){}
                }else{
                    displayErrorDialog();
                }
                // This check sits outside the success branch, so the call-center call is attempted
                // after both success and failure.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION_REQUEST);
                }else {
                    dialCallCenter();
                }
            }
        });
    }

    private void dialCallCenter(){
        // The numbers come from the default car in the init data cached under "initData".
        CarDetail carSelected = SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar();
        // Plain ACTION_CALL, unlike the three fixed-number buttons, because this path is only
        // reached once CALL_PHONE is granted.
        final Intent intent = new Intent(Intent.ACTION_CALL);
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // Calendar.FRIDAY is 6 and Calendar.SATURDAY is 7. The weekday test runs before the hour
        // tests, so Friday at 10:00 uses the weekend number and not shift 1.
        if(day == 7 || day == 6){//Friday and Saturday (weekend)
            intent.setData(Uri.parse("tel:"+carSelected.Call_center_phone_weekend));
        }else if(hour >= 8 && hour < 18){//Morning Shift
            intent.setData(Uri.parse("tel:"+carSelected.Call_center_phone_shift1));
        }else if(hour >= 18 && hour < 23){//Evening Shift
            intent.setData(Uri.parse("tel:"+carSelected.Call_center_phone_shift2));
        }else{//Night shift
            intent.setData(Uri.parse("tel:"+carSelected.Call_center_phone_shift3));
        }
        startActivity(intent);
    }

    /**
     * With CALL_PHONE granted, ACTION_CALL starts the call straight away; without it the dialler
     * opens with the number filled in.
     */
    private void dialFireFighter(){
        final Intent intent = new Intent(Utils.callAction(getActivity()));
        intent.setData(Uri.parse("tel:102"));
        startActivity(intent);
    }

    /**
     * Same pattern as dialFireFighter; only the number differs.
     */
    private void dialMDA(){
        final Intent intent = new Intent(Utils.callAction(getActivity()));
        intent.setData(Uri.parse("tel:101"));
        startActivity(intent);
    }

    /**
     * Same pattern as dialFireFighter, with a third fixed number.
     */
    private void dialPolice(){
        final Intent intent = new Intent(Utils.callAction(getActivity()));
        intent.setData(Uri.parse("tel:100"));
        startActivity(intent);
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onRequestLocationPermissions() {

    }

    @Override
    public void onRequestCameraPermissions() {

    }

    @Override
    public void onRequestStoragePermissions() {

    }

    @Override
    public void onRequestPhonePermissions() {

    }

    /**
     * The only PermissionInterface hook with a body. It carries out the call-center dial that
     * sendSOS put off while asking for CALL_PHONE.
     */
    @Override
    public void onRequestCallPermissions() {
        dialCallCenter();
    }
}
