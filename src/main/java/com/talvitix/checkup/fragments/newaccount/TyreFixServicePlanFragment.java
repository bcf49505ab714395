/*
 * Shows a tyre service plan screen with a single question icon and sends the user on to pay for
 * the plan or to upgrade to it. onCreateView reads the plan's price, id, name, description, type
 * and IsHavePaymentPlan from the fragment arguments. It writes the price into two labels and wires
 * the back, join, confirmation and question controls. LaunchPayment either asks ServerManager to
 * update the package and shows a confirmation panel on success, or forwards the plan fields to
 * PaymentActivity and finishes the host activity. onClick shows or hides the explanation panel.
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

public class TyreFixServicePlanFragment extends BaseFragment implements FocusChangedListenerFragment, View.OnClickListener, ImagesInterface {

  /**
   * Static and shared by all instances; set in onCreateView and cleared in onDestroyView only
   * while it still holds this fragment's activity.
   */
  static Activity mActivity;
  Context mContext;
  float price = 0;
  TextView tyreFixPriceTextView2;
  TextView tyreFixPriceTextView;
  TextView questionTextView;
  String id;
  String name;
  String desc;
  int type;
  TextView joinTextView;
  TextView joinHeaderTextView;
  RelativeLayout questionRelativeLayout;
  RelativeLayout questionOkRelativeLayout;
  RelativeLayout backRelativeLayout;
  LinearLayout joinPlatinumLinearLayout;
  RelativeLayout joinPlatinumRelativeLayout;
  RelativeLayout callReceivedRelativeLayout;
  RelativeLayout receivedOkRelativeLayout;
  FontAwesomeTextView tireQuestionTextView;
  boolean mIsHavePaymentPlan = false;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup aContainererId, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.tyrefix_plan, aContainererId, false);
    mContext = getActivity();
    mActivity = getActivity();
    // The fragment must be created with an arguments Bundle, or getArguments() is null and this
    // line throws.
    price = getArguments().getFloat("price");
    id = getArguments().getString("id");
    name = getArguments().getString("name");
    desc = getArguments().getString("description");
    type = getArguments().getInt("type");
    mIsHavePaymentPlan = getArguments().getBoolean("IsHavePaymentPlan");
    tyreFixPriceTextView = (TextView)findViewById(R.id.tyreFixPriceTextView);
    tyreFixPriceTextView2 = (TextView)findViewById(R.id.tyreFixPriceTextView2);
    // The cast drops the fractional part, so a price of 9.99 is shown as "9 " followed by the
    // month_price string.
    tyreFixPriceTextView.setText(String.valueOf((int) price) + " " + getString(R.string.month_price));
    // Gets exactly the same text as the label above.
    tyreFixPriceTextView2.setText(String.valueOf((int) price) + " " + getString(R.string.month_price));

    backRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
    backRelativeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Returns to the previous fragment without closing the activity.
        getActivity().getSupportFragmentManager().popBackStack();
      }
    });
    // Both join controls call LaunchPayment, so either one starts the same flow.
    joinPlatinumRelativeLayout = (RelativeLayout) findViewById(R.id.joinPlatinumRelativeLayout);
    joinPlatinumRelativeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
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
        // Closes the host activity from the confirmation panel.
        getActivity().finish();
      }
    });
    tireQuestionTextView =  (FontAwesomeTextView)findViewById(R.id.tireQuestionTextView);
    tireQuestionTextView.setOnClickListener(this);
    questionRelativeLayout = (RelativeLayout) findViewById(R.id.questionRelativeLayout);
    questionOkRelativeLayout = (RelativeLayout) findViewById(R.id.questionOkRelativeLayout);
    questionTextView = (TextView) findViewById(R.id.questionTextView);
    // onClick handles the OK button as well as the question icon, telling them apart by view id.
    questionOkRelativeLayout.setOnClickListener(this);
    joinHeaderTextView = (TextView) findViewById(R.id.joinHeaderTextView);
    joinTextView = (TextView) findViewById(R.id.joinTextView);

    // With an existing plan, both join labels show the upgrade text; otherwise the layout's text
    // is kept.
    if(mIsHavePaymentPlan){
      joinHeaderTextView.setText(R.string.want_upgrade);
      joinTextView.setText(R.string.want_upgrade);
    }
    return rootView;
  }


  private void LaunchPayment() {
    if(mIsHavePaymentPlan) {
      displayDialog(R.string.loading);
      ServerManager.getInstance().updatePackage(new HttpCallback() {
        @Override
        public void callback(int status_code, String result, String errorMessage) {
          hideDialog();
          // Only status code 100 shows the confirmation panel; every other code shows the error
          // dialog after the loading dialog has been hidden.
          if (status_code == 100) {
            //SUCCESS
            try {
              // An exception here is caught and dropped, so the callback finishes without showing
              // anything.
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
      // price is sent as a float and type as an int; the extra keys match the argument keys read
      // in onCreateView.
      intent.putExtra("price", price);
      intent.putExtra("type", type);
      startActivity(intent);
      // Finishes the host activity right after launching payment, so back from PaymentActivity
      // does not land on this screen.
      getActivity().finish();
    }
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.tireQuestionTextView) {
      // Sets the explanation text before making the panel visible, so the panel never shows stale
      // text from an earlier state.
      questionTextView.setText(R.string.tire_fix_desc);
      questionRelativeLayout.setVisibility(View.VISIBLE);
    } else if (viewId == R.id.questionOkRelativeLayout) {
      questionRelativeLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the shared static only when it still refers to this fragment's own activity.
    if (mActivity == getActivity()) {
      mActivity = null;
    }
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
  public void setHeaderTitle(String title) {

  }
}
