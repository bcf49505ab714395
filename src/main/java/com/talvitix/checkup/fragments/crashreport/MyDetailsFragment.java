/*
 * Shows three editable lists of details for the crash flow, each backed by its own
 * CrashDetailsAdapter over a fixed array of CrashAdapterListItem rows. The arrays and adapters are
 * built once in onCreate, and onCreateView only binds them to the three ListViews of the inflated
 * layout, so the adapters must exist before the view is created. Each adapter gets a callback
 * whose enableGps forwards to changeAddressEnabled in the base fragment and whose enableThirdParty
 * does nothing. Entered values are pushed back through saveData on all three adapters, both when
 * state is saved and when shouldProceed is asked, which always answers true.
 */
package com.talvitix.checkup.fragments.crashreport;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.adapters.CrashDetailsAdapter;
import com.talvitix.checkup.fragments.CrashFlowBaseFragment;
import com.talvitix.checkup.interfaces.OnEnableGpsClick;
import com.talvitix.checkup.objects.CrashAdapterListItem;

public class MyDetailsFragment extends CrashFlowBaseFragment {

    /**
     * Bound in onCreateView to list1, list2 and list3 of the layout; each shows the adapter with
     * the same number.
     */
    ListView list1;
    ListView list2;
    ListView list3;

    /**
     * Created in onCreate rather than onCreateView, so the same adapters are reused if the view is
     * recreated and are ready when the lists are bound.
     */
    CrashDetailsAdapter adapter1;
    CrashDetailsAdapter adapter2;
    CrashDetailsAdapter adapter3;

    CrashAdapterListItem items1[];//personal details
    CrashAdapterListItem items2[];//car details
    CrashAdapterListItem items3[];//insurance details

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // saveData runs on all three adapters so that no list loses typed input; this relies on
        // onCreate having built them, which the fragment lifecycle guarantees before any state is
        // saved.
        adapter1.saveData();
        adapter2.saveData();
        adapter3.saveData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The sixth constructor argument runs 19 to 25 in this array, 26 to 29 in items2 and 30 to
        // 32 in items3, so no two rows on this screen share it; keep that in mind when adding
        // rows.
        items1 = new CrashAdapterListItem[]{
                new CrashAdapterListItem(1, R.string.name, 1, false,"",19, false),
                new CrashAdapterListItem(2, R.string.pid, 1, false, "",20, false),
                new CrashAdapterListItem(2, R.string.cell_phone, 1, false, "",21, false),
                new CrashAdapterListItem(3, R.string.email, 1, false, "",22, false),
                new CrashAdapterListItem(3, R.string.second_email, 1, false, "",23, false),
                new CrashAdapterListItem(1, R.string.license_date, 4, false, "",24, false),
                new CrashAdapterListItem(1, R.string.license_type_1, 1, false,"",25, false)

        };
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        // enableGps toggles the address state through changeAddressEnabled, and enableThirdParty
        // is left empty.
        adapter1 = new CrashDetailsAdapter(
                new OnEnableGpsClick() {
                    @Override
                    public void enableGps(boolean b) {
                        changeAddressEnabled(b);
                    }

                    @Override
                    public void enableThirdParty(boolean b) {
                    }
                }, getActivity(), items1);
        // Applied only after construction, once the adapter already holds items1; adapter2 and
        // adapter3 get setCarDetails and setInsuranceDetails at the same point.
        adapter1.setPersonalDetails();

        items2 = new CrashAdapterListItem[]{
                new CrashAdapterListItem(1, R.string.vehicle_manufacturer, 1, false , "" , 26, false),
                new CrashAdapterListItem(1, R.string.model, 1, false , "" , 27, false),
                new CrashAdapterListItem(2, R.string.year, 1, false , "" , 28, false),
                new CrashAdapterListItem(2, R.string.registration_number, 1, false , "" , 29, false)

        };
        // Same callback wiring as adapter1, so a toggle raised from any of the three lists reaches
        // changeAddressEnabled.
        adapter2 = new CrashDetailsAdapter(new OnEnableGpsClick() {
            @Override
            public void enableGps(boolean b) {
                changeAddressEnabled(b);
            }

            @Override
            public void enableThirdParty(boolean b) {
            }
        }, getActivity(), items2);
        adapter2.setCarDetails();

        items3 = new CrashAdapterListItem[]{
                new CrashAdapterListItem(1, R.string.insurance_company_name, 1, false, "",30, false),
                new CrashAdapterListItem(2, R.string.insurance_policy_number, 1, false, "",31, false),
                new CrashAdapterListItem(1, R.string.insurance_expire_date, 4, false, "",32, false)

        };
        adapter3 = new CrashDetailsAdapter(new OnEnableGpsClick() {
            @Override
            public void enableGps(boolean b) {
                changeAddressEnabled(b);
            }

            @Override
            public void enableThirdParty(boolean b) {
            }
        }, getActivity(), items3);
        adapter3.setInsuranceDetails();



    }

    @Override
    public boolean back() {
        // Asks the base class to display fragment 2 and returns true; RealTimeFragment.back, by
        // contrast, returns false and does no navigation.
        displayFragment(2);
        return true;
    }
    @Override
    public void openDrawer() {
    }

    @Override
    public void UpdateSideMenu() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is assigned before the lookups below, which go through the base-class
        // findViewById.
        rootView = inflater.inflate(R.layout.crash_my_details,
                container, false);

        list1 = (ListView) findViewById(R.id.list1);
        list1.setAdapter(adapter1);
        list2 = (ListView) findViewById(R.id.list2);
        list2.setAdapter(adapter2);
        list3 = (ListView) findViewById(R.id.list3);
        list3.setAdapter(adapter3);

        refreshActionbar(1);
        hideSoftKeyboard(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshImages is empty in this class, so resuming does nothing beyond the base onResume.
        refreshImages();
    }

    @Override
    public void saveSignature() {

    }

    @Override
    public Location getCurrentLocationLatLong() {
        return null;
    }

    @Override
    public void refreshImages() {

    }

    @Override
    public void displayPermissionError() {

    }

    @Override
    public boolean shouldProceed() {
        // Same saves as in onSaveInstanceState. Nothing is validated, so this screen never blocks
        // moving on.
        adapter1.saveData();
        adapter2.saveData();
        adapter3.saveData();
        return true;
    }
}
