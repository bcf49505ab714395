/*
 * Collects the other party's details in a crash report. It shows three lists, each driven by its
 * own CrashDetailsAdapter over a fixed item array, plus six photo slots. Items and adapters are
 * built in onCreate, before onCreateView binds them to the lists, so the adapters already exist
 * whenever a view is created. A toggle from any adapter goes through setEnable, which updates all
 * three adapters and the shared mIsEnable flag that also blocks photo taps. On resume the photos
 * are redrawn from ImageManager slots 5 to 10, and shouldProceed saves every adapter before asking
 * CrashReportManager whether third-party data is present.
 */
package com.talvitix.checkup.fragments.crashreport;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.adapters.CrashDetailsAdapter;
import com.talvitix.checkup.fragments.CrashFlowBaseFragment;
import com.talvitix.checkup.interfaces.OnEnableGpsClick;
import com.talvitix.checkup.managers.CrashReportManager;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.objects.CrashAdapterListItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ThirdPartyFragment extends CrashFlowBaseFragment {
	/**
	 * Fixed rows for the three lists, created once per fragment instance in onCreate and passed to
	 * the matching adapter.
	 */
	CrashAdapterListItem[] items;
	CrashAdapterListItem[] items2;
	CrashAdapterListItem[] items3;
	CrashDetailsAdapter adapter;
	CrashDetailsAdapter adapter2;
	CrashDetailsAdapter adapter3;
	ListView list;
	ListView list2;
	ListView list3;
	ImageView imageOne;
	ImageView imageTwo;
	ImageView imageThree;
	ImageView imageFour;
	ImageView imageFive;
	ImageView imageSix;
	ImageView image1dot;
	ImageView image2dot;
	ImageView image3dot;
	ImageView image4dot;
	ImageView image5dot;
	ImageView image6dot;
	Context mContext;
	/**
	 * Shared enabled state that starts true and is changed only through setEnable. It gates the
	 * photo click listener, and because it is a field it outlives view recreation and is reapplied
	 * in onCreateView.
	 */
	boolean mIsEnable = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		items = new CrashAdapterListItem[] {
				new CrashAdapterListItem(1, R.string.car_owner_name, 1, true, " ", 9, true),
				new CrashAdapterListItem(2, R.string.pid, 1, true, "", 10, true),
 				new CrashAdapterListItem(3, R.string.email, 1, true, "", 11, true),
 				new CrashAdapterListItem(1, R.string.address, 1, true, "", 13, true),
 				new CrashAdapterListItem(2, R.string.phone, 1, true, "", 14, true)};

		// Each adapter gets its own callback, but all three route enableThirdParty to setEnable,
		// so a toggle in any list changes all three lists. enableGps does nothing on this screen.
		adapter = new CrashDetailsAdapter(new OnEnableGpsClick() {
			
			@Override
			public void enableThirdParty(boolean enable) {
				setEnable(enable);
			}
			
			@Override
			public void enableGps(boolean enable) {
			}
		}, getActivity(), items);
		
		items2 = new CrashAdapterListItem[] {
				new CrashAdapterListItem(1, R.string.car_type, 1, true, "", 15, true),
				new CrashAdapterListItem(2, R.string.car_registration_number, 1, true, "", 16, true)};

		adapter2 = new CrashDetailsAdapter(new OnEnableGpsClick() {
			
			@Override
			public void enableThirdParty(boolean enable) {
				setEnable(enable);
			}
			
			@Override
			public void enableGps(boolean enable) {
			}
		}, getActivity(), items2);
		
		items3 = new CrashAdapterListItem[] {
				new CrashAdapterListItem(1, R.string.insurance_company, 1, true, "", 17, true),
				new CrashAdapterListItem(2, R.string.insurance_number, 1, true, "", 18, true)};

		adapter3 = new CrashDetailsAdapter(new OnEnableGpsClick() {
			
			@Override
			public void enableThirdParty(boolean enable) {
				setEnable(enable);
			}
			
			@Override
			public void enableGps(boolean enable) {
			}
		}, getActivity(), items3);
	}
	/**
	 * Keeps the flag and all three adapters in step. It works before the view exists because the
	 * adapters are created in onCreate.
	 */
	private void setEnable(boolean enable) {
		mIsEnable = enable;
		adapter.setEnable(enable);
		adapter2.setEnable(enable);
		adapter3.setEnable(enable);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.third_party, container, false);
		mContext = getActivity();
		list = (ListView)findViewById(R.id.list1);
		list2 = (ListView)findViewById(R.id.listView2);
		list3 = (ListView)findViewById(R.id.listView3);
			
		list.setAdapter(adapter);
		// Reapplies the stored flag to the third adapter when the view is rebuilt, for example on
		// returning to this screen with mIsEnable already false.
		adapter3.setEnable(mIsEnable);
		list2.setAdapter(adapter2);
		list3.setAdapter(adapter3);
		
		imageOne = (ImageView) findViewById(R.id.image1);
		imageOne.setOnClickListener(imagesOnclick);
		imageTwo = (ImageView) findViewById(R.id.image2);
		imageTwo.setOnClickListener(imagesOnclick);
		imageThree = (ImageView) findViewById(R.id.image3);
		imageThree.setOnClickListener(imagesOnclick);
		imageFour = (ImageView) findViewById(R.id.image4);
		imageFour.setOnClickListener(imagesOnclick);
		imageFive = (ImageView) findViewById(R.id.image5);
		imageFive.setOnClickListener(imagesOnclick);
		imageSix = (ImageView) findViewById(R.id.image6);
		imageSix.setOnClickListener(imagesOnclick);
		
		image1dot = (ImageView) findViewById(R.id.image1dot);
		image2dot = (ImageView) findViewById(R.id.image2dot);
		image3dot = (ImageView) findViewById(R.id.image3dot);
		image4dot = (ImageView) findViewById(R.id.image4dot);
		image5dot = (ImageView) findViewById(R.id.image5dot);
		image6dot = (ImageView) findViewById(R.id.image6dot);

		refreshActionbar(2);
		hideSoftKeyboard(rootView);
		return rootView;
	}
	/**
	 * Redraws all six photo slots, where the view for a slot is found by subtracting four: slot 7
	 * fills imageThree and image3dot. A non-empty path is loaded through Glide with a circular
	 * crop and its dot is shown. A null or empty path shows the add-photo drawable and hides the
	 * dot. This needs the views bound in onCreateView and mContext set, which holds when it is
	 * reached from onResume.
	 */
	private void displayImages() {
		ImageManager imagemgr = ImageManager.getInstance();
		
		String path = imagemgr.getImageToDisplay(5);
		if (path != null && path.length() > 0) {
			Glide.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageOne);
			image1dot.setVisibility(View.VISIBLE);
		} else {
			imageOne.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
			image1dot.setVisibility(View.GONE);
		}
		
		path = imagemgr.getImageToDisplay(6);
		if (path != null && path.length() > 0) {
			Glide.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageTwo);
			image2dot.setVisibility(View.VISIBLE);
		} else {
			imageTwo.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
			image2dot.setVisibility(View.GONE);
		}
		
		path = imagemgr.getImageToDisplay(7);
		if (path != null && path.length() > 0) {
			Glide.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageThree);
			image3dot.setVisibility(View.VISIBLE);
		} else {
			imageThree.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
			image3dot.setVisibility(View.GONE);
		}
		
		path = imagemgr.getImageToDisplay(8);
		if (path != null && path.length() > 0) {
			Glide.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageFour);
			image4dot.setVisibility(View.VISIBLE);
		} else {
			imageFour.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
			image4dot.setVisibility(View.GONE);
		}
		
		path = imagemgr.getImageToDisplay(9);
		if (path != null && path.length() > 0) {
			Glide.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageFive);
			image5dot.setVisibility(View.VISIBLE);
		} else {
			imageFive.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
			image5dot.setVisibility(View.GONE);
		}
		
		path = imagemgr.getImageToDisplay(10);
		if (path != null && path.length() > 0) {
			Glide.with(mContext).load(path).apply(RequestOptions.circleCropTransform()).into(imageSix);
			image6dot.setVisibility(View.VISIBLE);
		} else {
			imageSix.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_photo));
			image6dot.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns at once while mIsEnable is false. Otherwise it maps the tapped view to the same slot
	 * numbers displayImages reads, image1 to 5 through image6 to 10, and ignores any other id.
	 */
	private View.OnClickListener imagesOnclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mIsEnable == false) {
				return;
			}
			int id = v.getId();
			if (id ==R.id.image1) {
				createCapturePhotoSelector(5);
			} else if (id == R.id.image2) {
				createCapturePhotoSelector(6);
			} else if (id == R.id.image3) {
				createCapturePhotoSelector(7);
			} else if (id == R.id.image4) {
				createCapturePhotoSelector(8);
			} else if (id == R.id.image5) {
				createCapturePhotoSelector(9);
			} else if (id == R.id.image6) {
				createCapturePhotoSelector(10);
			}
		}
	};
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
		// Only the first adapter's data is saved on this path; shouldProceed is where all three
		// are saved.
		adapter.saveData();
	}

	@Override
	public void onResume() {
		super.onResume();
		setActionIndicator(2);
		setHeaderTitle(getString(R.string.third_party));
		// Redraws the photos each time the screen comes back, so slot changes made while another
		// screen was showing are picked up.
		refreshImages();
	}
	@Override
	public boolean back() {
		return true;
	}
	@Override
	public void displayPermissionError() {
	}
	@Override
	public void openDrawer() {
	}
	@Override
	public Location getCurrentLocationLatLong() {
		return null;
	}
	@Override
	public void saveSignature() {
	}
	@Override
	public void refreshImages() {
		displayImages();
	}

	/**
	 * Saves all three adapters first so their entered values are stored before the check. The
	 * result is exactly CrashReportManager's isHaveThirdParty answer, so this returns false
	 * whenever that reports no third party.
	 */
	@Override
	public boolean shouldProceed() {
		adapter.saveData();
		adapter2.saveData();
		adapter3.saveData();
		
		if (CrashReportManager.getInstance().isHaveThirdParty()) {
			return true;
		}
		return false;
	}
	@Override
	public void UpdateSideMenu() {
	}
}
