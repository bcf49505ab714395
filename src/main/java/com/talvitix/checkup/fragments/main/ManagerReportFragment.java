/*
 * Pages through the entries of a manager report with a ViewPager, one child page per entry. The
 * report arrives as a parcelable argument and is handed to ManagerReportHelper, whose entry list
 * drives the adapter. This fragment receives next, previous, add, move and image callbacks through
 * its two interfaces. next and previous have the current page save its data before leaving; on
 * arrival, a page is given its entry and restores it. Numbering runs in reverse, so position 0
 * carries the highest number.
 */
package com.talvitix.checkup.fragments.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvitix.checkup.R;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.IManagerReport;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.managers.ManagerReportHelper;
import com.talvitix.checkup.models.ManagerReport;

public class ManagerReportFragment extends BaseFragment implements IManagerReport, ImagesInterface {

    ViewPager pager;
    ScreenSlidePagerAdapter adapter;

    ManagerReport report;
    int currentPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.manager_report, container, false);
        showManagerReportActionbar();

        // The report must be in the arguments under reportEntry, as newInstance puts it. init has
        // to run before initPager because the adapter's count comes from the helper.
        report = getArguments().getParcelable("reportEntry");
        ManagerReportHelper.init(report, this);
        showNext(false);
        showPrevious(false);
        initPager();
        // The initial title ends in 1 regardless of entry count, until the first page change or
        // moveTo sets the counted number.
        changeActionbarTitleIfPossible(getText(R.string.manager_report_actionbar_title) + " 1");

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("currentPosition");
        }

        return rootView;

    }

    private void initPager() {

        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to two pages on each side of the current one attached, so their fragments stay
        // alive and keep their tags.
        pager.setOffscreenPageLimit(2);
        adapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int postion) {
                currentPosition = postion;
                // Numbers run backwards: with three entries, position 0 is titled 3 and position 2
                // is titled 1.
                changeActionbarTitleIfPossible(getText(R.string.manager_report_actionbar_title) + " " + (ManagerReportHelper.getInstance().getEntries().size() - postion));
                // Position 0 hides next and shows previous, the last position does the opposite,
                // and anything between shows both. The first test wins, so with a single entry
                // next is hidden and previous shown.
                if (postion == 0 && report.Entries.size() > postion) {
                    showNext(false);
                    showPrevious(true);
                } else if (postion == report.Entries.size() - 1) {
                    showNext(true);
                    showPrevious(false);
                } else {
                    showNext(true);
                    showPrevious(true);
                }
                SingleManagerReportItem fragment =
                        (SingleManagerReportItem) getChildFragmentManager().findFragmentByTag(makeFragmentName(pager.getCurrentItem()));
                fragment.reportEntry = report.Entries.get(postion);
                fragment.restoreData();
            }
        });
    }

    public static Fragment newInstance(ManagerReport report) {

        ManagerReportFragment entry = new ManagerReportFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("reportEntry", report);
        entry.setArguments(bundle);
        return entry;
    }

    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page wraps one helper entry; the cast assumes the helper's list holds
            // ManagerReportEntry objects.
            return SingleManagerReportItem.getInstance((ManagerReport.ManagerReportEntry) ManagerReportHelper.getInstance().getEntries().get(position));
        }

        @Override
        public int getCount() {
            return ManagerReportHelper.getInstance().getEntries().size();
        }
    }

    @Override
    public void next() {
        SingleManagerReportItem fragment =
                (SingleManagerReportItem) getChildFragmentManager().findFragmentByTag(makeFragmentName(pager.getCurrentItem()));
        fragment.saveData(false);
        // next moves to a lower index and previous to a higher one, matching the reversed
        // numbering, after the current page saves with saveData(false).
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    @Override
    public void previous() {
        SingleManagerReportItem fragment =
                (SingleManagerReportItem) getChildFragmentManager().findFragmentByTag(makeFragmentName(pager.getCurrentItem()));
        fragment.saveData(false);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    @Override
    public void add() {
        ManagerReportHelper.getInstance().addNewEntry();
    }

    @Override
    public void delete() {

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing hands the last selected position to the helper's storeCurrentIndex.
        ManagerReportHelper.getInstance().storeCurrentIndex(currentPosition);
    }

    @Override
    public void moveTo(int index) {
        pager.setCurrentItem(index);
        SingleManagerReportItem fragment =
                (SingleManagerReportItem) getChildFragmentManager().findFragmentByTag(makeFragmentName(pager.getCurrentItem()));
        fragment.reportEntry = report.Entries.get(index);
        fragment.restoreData();
        changeActionbarTitleIfPossible(getText(R.string.manager_report_actionbar_title) + " "
                + (ManagerReportHelper.getInstance().getEntries().size() - index));
        // if single item then remove previous / next buttons
        if (index == 0 && report.Entries.size() > index) {
            // Unlike onPageSelected, moveTo checks for a single entry: with one entry both buttons
            // are hidden, and with more the first position hides only next.
            if (report.Entries.size() > 1) {
                showNext(false);
                showPrevious(true);
            } else {// single element
                showNext(false);
                showPrevious(false);
            }
        } else if (index == report.Entries.size() - 1) {
            showNext(true);
            showPrevious(false);
        } else {
            showNext(true);
            showPrevious(true);
        }
    }

    @Override
    public void dataChanged() {
        // Makes the pager reread getCount from the helper, for example after an entry is added.
        adapter.notifyDataSetChanged();
    }

    // tag that FragmentPagerAdapter gives to its page fragments
    private String makeFragmentName(int item) {
        // Relies on getItemId returning the position, which holds because the adapter does not
        // override it.
        return "android:switcher:" + pager.getId() + ":" + adapter.getItemId(item);
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPosition", pager.getCurrentItem());
    }

    @Override
    public void refreshImages() {
        SingleManagerReportItem fragment =
                (SingleManagerReportItem) getChildFragmentManager().findFragmentByTag(makeFragmentName(pager.getCurrentItem()));
        fragment.refreshImages();
    }
}
