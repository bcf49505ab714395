/*
 * Shows a tyre deal service plan screen and sends the user on to pay for it or to upgrade to it.
 * onCreateView reads the plan's price, id, name, description, type and the IsHavePaymentPlan flag
 * from the fragment arguments, binds the views and wires their listeners. Both join controls call
 * LaunchPayment. If the user already has a plan, it asks ServerManager to update the package and
 * shows a confirmation panel on success; if not, it passes the plan fields to PaymentActivity and
 * finishes the host activity. Six question icons and an OK button share onClick, which fills and
 * shows one explanation panel or hides it again.
 */
package com.talvitix.checkup.fragments.newaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.activities.PaymentActivity;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.FocusChangedListenerFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.views.FontAwesomeTextView;

public class TyreDealServicePlanFragment extends BaseFragment implements FocusChangedListenerFragment, View.OnClickListener, ImagesInterface {

  /**
   * Static, so every instance of this class shares it; onCreateView sets it and onDestroyView
   * clears it.
   */
  static Activity mActivity;
  Context mContext;
  TextView joinTextView;
  TextView joinHeaderTextView;
  RelativeLayout questionRelativeLayout;
  RelativeLayout questionOkRelativeLayout;
  TextView questionTextView;
  RelativeLayout backRelativeLayout;
  LinearLayout joinPlatinumLinearLayout;
  /**
   * Starts at 0 and is then overwritten from the "price" argument, which also reads as 0 if that
   * key is missing.
   */
  float price = 0;
  String id;
  String name;
  String desc;
  int type;
  RelativeLayout joinPlatinumRelativeLayout;
  RelativeLayout callReceivedRelativeLayout;
  RelativeLayout receivedOkRelativeLayout;
  FontAwesomeTextView tireQuestionTextView;
  FontAwesomeTextView wheelChangeQuestionTextView;
  FontAwesomeTextView tireRepairChangeQuestionTextView;
  FontAwesomeTextView tireFillQuestionTextView;
  FontAwesomeTextView rotationQuestionTextView;
  FontAwesomeTextView vatQuestionTextView;
  /**
   * Chooses the path LaunchPayment takes and whether the join labels switch to the upgrade text.
   */
  boolean mIsHavePaymentPlan = false;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup aContainererId, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.tyredeal_plan, aContainererId, false);
    mContext = getActivity();
    mActivity = getActivity();
    // getArguments() must return a Bundle here or this line throws; missing primitive keys read as
    // 0 or false and missing string keys read as null.
    price = getArguments().getFloat("price");
    id = getArguments().getString("id");
    name = getArguments().getString("name");
    desc = getArguments().getString("description");
    type = getArguments().getInt("type");
    mIsHavePaymentPlan = getArguments().getBoolean("IsHavePaymentPlan");
    backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
    backRelativeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Pops this fragment off the back stack, so the previous screen returns while the activity
        // stays open.
        getActivity().getSupportFragmentManager().popBackStack();
      }
    });


    joinPlatinumRelativeLayout = (RelativeLayout) findViewById(R.id.joinPlatinumRelativeLayout);
    joinPlatinumRelativeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // This layout and joinPlatinumLinearLayout below both call LaunchPayment, so tapping
        // either one starts the same flow.
        LaunchPayment();
      }
    });

    joinPlatinumLinearLayout = (LinearLayout) findViewById(R.id.joinPlatinumLinearLayout);
    joinPlatinumLinearLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        LaunchPayment();
      }
    });
    // Shown once the package update succeeds
    callReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);
    // Closes the screen
    receivedOkRelativeLayout = (RelativeLayout) findViewById(R.id.receivedOkRelativeLayout);
    receivedOkRelativeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
      }
    });
    //QUESTIONS
    tireQuestionTextView = (FontAwesomeTextView) findViewById(R.id.tireQuestionTextView);
    // Each question icon is handled by this fragment's onClick, which tells them apart by view id.
    tireQuestionTextView.setOnClickListener(this);

    wheelChangeQuestionTextView = (FontAwesomeTextView) findViewById(R.id.wheelChangeQuestionTextView);
    wheelChangeQuestionTextView.setOnClickListener(this);

    tireRepairChangeQuestionTextView = (FontAwesomeTextView) findViewById(R.id.tireRepairChangeQuestionTextView);
    tireRepairChangeQuestionTextView.setOnClickListener(this);

    tireFillQuestionTextView = (FontAwesomeTextView) findViewById(R.id.tireFillQuestionTextView);
    tireFillQuestionTextView.setOnClickListener(this);

    rotationQuestionTextView = (FontAwesomeTextView) findViewById(R.id.rotationQuestionTextView);
    rotationQuestionTextView.setOnClickListener(this);

    vatQuestionTextView = (FontAwesomeTextView) findViewById(R.id.vatQuestionTextView);
    vatQuestionTextView.setOnClickListener(this);

    questionRelativeLayout = (RelativeLayout) findViewById(R.id.questionRelativeLayout);
    questionOkRelativeLayout = (RelativeLayout) findViewById(R.id.questionOkRelativeLayout);
    questionTextView = (TextView) findViewById(R.id.questionTextView);
    // The OK button also goes through onClick, where it hides the explanation panel.
    questionOkRelativeLayout.setOnClickListener(this);
    joinHeaderTextView = (TextView) findViewById(R.id.joinHeaderTextView);
    joinTextView = (TextView) findViewById(R.id.joinTextView);

    // Only the upgrade case changes the labels; otherwise the text from the layout stays.
    if(mIsHavePaymentPlan){
      joinHeaderTextView.setText(R.string.want_upgrade);
      joinTextView.setText(R.string.want_upgrade);
    }
    return rootView;
  }

  /**
   * The upgrade path shows a loading dialog before the server call and hides it first thing in the
   * callback, whatever the result.
   */
  private void LaunchPayment() {
    if(mIsHavePaymentPlan) {
      displayDialog(R.string.loading);
      ServerManager.getInstance().updatePackage(new HttpCallback() {
        @Override
        public void callback(int status_code, String result, String errorMessage) {
          hideDialog();
          // Only status code 100 counts as success; any other code shows the error dialog, and
          // result and errorMessage are not read.
          if (status_code == 100) {
            //SUCCESS
            try {
              // Any exception thrown while showing the panel is caught and ignored, so the
              // callback still ends normally.
              callReceivedRelativeLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
          } else {
            displayErrorDialog();
          }
        }
      });
    } else{
      Intent intent = new Intent(getActivity(),
      PaymentActivity.class);
      intent.putExtra("id", id);
      intent.putExtra("name", name);
      intent.putExtra("description", desc);
      // price goes in as a float extra and type as an int, so PaymentActivity has to read them
      // with those types.
      intent.putExtra("price", price);
      intent.putExtra("type", type);
      startActivity(intent);
      // Finishing after startActivity removes this screen from the task, so going back from
      // payment does not return here.
      getActivity().finish();
    }
  }

  @Override
  public void onClick(View view) {
    // All six questions write into the same questionTextView and show the same panel, so each tap
    // replaces the text shown before.
    int viewId = view.getId();
    if (viewId == R.id.tireQuestionTextView) {
        questionTextView.setText(R.string.tire_damage_cover_desc);
        questionRelativeLayout.setVisibility(View.VISIBLE);
    } else if (viewId == R.id.wheelChangeQuestionTextView) {
      questionTextView.setText(R.string.road_wheel_change_desc);
      questionRelativeLayout.setVisibility(View.VISIBLE);
    } else if (viewId == R.id.tireRepairChangeQuestionTextView) {
      questionTextView.setText(R.string.fix_tire_desc);
      questionRelativeLayout.setVisibility(View.VISIBLE);
    } else if (viewId == R.id.tireFillQuestionTextView) {
      questionTextView.setText(R.string.fill_tire_desc);
      questionRelativeLayout.setVisibility(View.VISIBLE);
    } else if (viewId == R.id.rotationQuestionTextView) {
      questionTextView.setText(R.string.rotation_desc);
      questionRelativeLayout.setVisibility(View.VISIBLE);
    } else if (viewId == R.id.vatQuestionTextView) {
      questionTextView.setText(R.string.vat_desc);
      questionRelativeLayout.setVisibility(View.VISIBLE);
    } else if (viewId == R.id.questionOkRelativeLayout) {
      // GONE takes the panel out of the layout entirely rather than just hiding it.
      questionRelativeLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDestroyView() {
    // Clears the static only while it still points at this fragment's activity, so a reference set
    // by another instance for a different activity is kept.
    if (mActivity == getActivity()) {
      mActivity = null;
    }
    super.onDestroyView();
  }

  @Override
  public boolean back() {
    return false;
  }

  @Override
  public void onFocusChanged(boolean hasFocus) {

  }

  @Override
  public void refreshImages() {

  }

  @Override
  public void setHeaderTitle(String headerTitle) {

  }
}
