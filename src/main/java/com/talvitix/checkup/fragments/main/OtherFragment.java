/*
 * Sends a free-text service call to the server, together with a chosen day and hour. initSendViews
 * wires the views. The day spinner's listener swaps the hour spinner's list depending on whether
 * the first day is picked. The send button needs non-blank text and complete user data from
 * UserManager before it calls ServerManager.serviceCallFreeText with the current address, the text
 * and a combined schedule string. A reply with code 100 shows a toast and presses back twice, and
 * any other reply shows the error dialog. When user data is incomplete, a toast is shown and
 * displayFragment(2) is called instead.
 */
package com.talvitix.checkup.fragments.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.managers.UserManager;

public class OtherFragment extends BaseFragment
{

    TextView send;
    EditText text;
    Spinner hour;
    Spinner day;

    @Override
    public boolean back()
    {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.other_service_call, container, false);
        setActionIndicator(1);
        initSendViews();

        return rootView;
    }

    private void initSendViews()
    {
        text = (EditText) findViewById(R.id.other_text);
        send = (TextView) findViewById(R.id.send);
        // Focus goes to the send view, and the soft keyboard is requested as soon as the screen is
        // built.
        send.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(send, 0);

        day = (Spinner) findViewById(R.id.day_spinner);
        day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Day position 0 gets the full R.array.hours list, and any other position gets
                // R.array.hours_without_now. Each selection builds a fresh adapter for the hour
                // spinner.
                if (position != 0)
                {
                    // hour is assigned only after this listener is registered. The listener reads
                    // the field when it runs, so it depends on no selection event firing before
                    // that assignment.
                    ArrayAdapter<String> hourAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_view_item, getResources().getStringArray(R.array.hours_without_now));
                    hourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    hour.setAdapter(hourAdapter);
                }
                else
                {
                    ArrayAdapter<String> hourAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_view_item, getResources().getStringArray(R.array.hours));
                    hourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    hour.setAdapter(hourAdapter);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        hour = (Spinner) findViewById(R.id.time_spinner);

        send.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {

                // The text is trimmed before the length check, so whitespace-only input does
                // nothing and shows no message.
                if (text.getText().toString().trim().length() > 0)
                {
                    if (UserManager.hasAllData())
                    {

                        displayDialog(R.string.loading);
                        // The schedule is sent as one string joined with ", ". For example, day
                        // item "A" and hour item "B" give "A, B".
                        ServerManager.getInstance().serviceCallFreeText(getCurrentAddress(), text.getText().toString(), (String) day.getSelectedItem() + ", " + (String) hour.getSelectedItem(), new HttpCallback()
                        {
                            @Override
                            public void callback(int response, String statusMessage, String data)
                            {
                                // If the fragment is no longer visible when the reply arrives, the
                                // whole reply is ignored, including hiding the loading dialog.
                                if (isVisible())
                                {
                                    hideDialog();
                                    if (response == 100)
                                    {
                                        try
                                        {
                                            // The toast is wrapped in a try block so that a
                                            // failure to show it cannot stop the back navigation
                                            // below.
                                            Toast.makeText(getActivity(), R.string.success_service_call, Toast.LENGTH_LONG).show();
                                        }
                                        catch (Exception e)
                                        {

                                        }

                                        Activity activity = getActivity();
                                        if (activity != null)
                                        {
                                            // Back is pressed twice, so navigation goes two steps
                                            // back rather than one.
                                            activity.onBackPressed();
                                            activity.onBackPressed();
                                        }
                                    }
                                    else
                                    {
                                        displayErrorDialog();
                                    }
                                }

                            }
                        });
                    }
                    else
                    {
                        // The typed text stays in the field while the user is sent to fill in
                        // their details.
                        Toast.makeText(getActivity(), R.string.user_details_not_filled, Toast.LENGTH_LONG).show();
                        displayFragment(2);
                    }
                }
            }
        });

    }

    @Override
    public void setHeaderTitle(String title) {

    }
}
