/*
 * Shows the city step of the care request flow. It receives the care type, comment, kilometer
 * value and the selected item ids and notes as arguments, and lets the user pick a city from an
 * autocomplete list built from the stored "initData" city list. Next refuses to continue until a
 * city has been chosen from the suggestions. It then forwards every received value plus the chosen
 * city's clientID and name to displayFragment with id 27.
 */
package com.talvitix.checkup.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.SharedData;

import java.util.Arrays;

public class CareAreaFragment extends BaseFragment {

	Context mContext;
	
	String[] mCITIES;
	String mOtherComment;
	String mKilometer;

	int mCareType;
	int[] mAppIdArray;
	String[] mAppNoteArray;
	/**
	 * -1 means no city picked from the suggestions yet; Next checks for it before building the
	 * Bundle.
	 */
	int mSelectedCityIndex = -1;
	
	AutoCompleteTextView mCityAutoCompleteTextView;
	InitResponse mInitResponse;
	private RelativeLayout mNext;
	RelativeLayout mBackRelativeLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.carcare_area, container, false);

		mContext = getActivity();
		mCareType = getArguments().getInt("care_type");
		mOtherComment = getArguments().getString("other_comment");
		// Bundle.getString returns null when the key is absent, and that null is forwarded
		// unchanged.
		mKilometer = getArguments().getString("kilometer");
		mAppIdArray = getArguments().getIntArray("app_id_array");
		mAppNoteArray = getArguments().getStringArray("app_note_array");

		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
		mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		mNext = (RelativeLayout) findViewById(R.id.nextButton);
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Typing a name without tapping a suggestion leaves the index at -1, so a toast
				// asks for a list choice.
				if (mSelectedCityIndex == -1) {
					Toast.makeText(getActivity(), R.string.choose_city_from_list, Toast.LENGTH_SHORT).show();
				} else {
					hideKeyboard();
					Bundle argument = new Bundle();
					argument.putInt("care_type", mCareType);
					argument.putString("other_comment", mOtherComment);
					argument.putString("kilometer", mKilometer);
					// The index points into both mCITIES and mInitResponse.City, because mCITIES
					// was filled in the same order.
					argument.putString("city_id", mInitResponse.City.get(mSelectedCityIndex).clientID);
					argument.putString("city_name", mInitResponse.City.get(mSelectedCityIndex).name);
					argument.putIntArray("app_id_array", mAppIdArray);
					argument.putStringArray("app_note_array", mAppNoteArray);
					displayFragment(27, argument);
				}
			}
		});

		mCityAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.cityAutoCompleteTextView);
		mInitResponse = SharedData.getInstance().getObject("initData", InitResponse.class);

		// City names are copied by position, so mCITIES[i] is always City.get(i).name.
		mCITIES = new String[mInitResponse.City.size()];
		for (int i = 0; i < mInitResponse.City.size(); i++) {
			mCITIES[i] = mInitResponse.City.get(i).name;
		}

		ArrayAdapter<String> adapterTitle = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, mCITIES);
		// Set adapter to AutoCompleteTextView.
		mCityAutoCompleteTextView.setAdapter(adapterTitle);
		mCityAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int arg2, long arg3) {
				// arg2 is a position in the filtered suggestion list, not in the full list. The
				// chosen name is therefore looked up again in mCITIES: picking the second
				// suggestion after filtering can still map to index 7.
				String selection = (String) av.getItemAtPosition(arg2);
				// indexOf returns the first match, so two cities with the same name both resolve
				// to the earlier one.
				mSelectedCityIndex = Arrays.asList(mCITIES).indexOf(selection);
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the autocomplete field's window token to close the keyboard it opened.
		imm.hideSoftInputFromWindow(mCityAutoCompleteTextView.getWindowToken(), 0);
	}

	@Override
	public void setHeaderTitle(String title) {
	}

	@Override
	public boolean back() {
		return false;
	}
}
