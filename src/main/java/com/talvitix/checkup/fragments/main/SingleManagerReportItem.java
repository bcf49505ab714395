/*
 * Shows and edits one entry of a multi-entry manager report: subject, description, location and
 * suggestions text, a safe yes/no toggle, a handled checkbox, a principal, a cascading
 * company/region/site choice and up to four photos. The entry comes from the fragment arguments or
 * from saved state, restoreData copies it into the views, and saveData copies the views back and
 * stores it through the ManagerReportHelper singleton. That singleton also holds the report-wide
 * company, region, site and employee count, which every entry reads. initViews must run before
 * restoreData because restoreData writes into the views it finds. The add, send and delete buttons
 * all work on the current entry, and send finishes with a confirmation dialog that posts the whole
 * report through ServerManager.
 */
package com.talvitix.checkup.fragments.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.checkup.R;
import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.async.ServerManager;
import com.talvitix.checkup.fragments.BaseFragment;
import com.talvitix.checkup.interfaces.ImagesInterface;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.managers.ManagerReportHelper;
import com.talvitix.checkup.models.Company;
import com.talvitix.checkup.models.ManagerReport;
import com.talvitix.checkup.models.Principal;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.CustomLogger;
import com.talvitix.checkup.utils.DialogHelper;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.views.MySpinner;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Implements ImagesInterface so that refreshImages can be called to redraw the four photo slots of
 * the current entry.
 */
public class SingleManagerReportItem extends BaseFragment implements ImagesInterface {

    MySpinner companiesSpinner;
    /**
     * Filled from the cached initData in onCreateView and used as the company spinner's items.
     */
    List<Company> companies;
    TextView chooseArea;
    TextView chooseSite;
    MySpinner principals;
    MySpinner regionsSpinner;
    MySpinner sitesSpinner;
    TextView chooseCompany;
    TextView choosePrincipal;
    TextView addNewEntry;
    TextView send;
    TextView delete;

    View numberOfWorkersHolder;
    View locationHolder;
    View subjectHolder;
    View descriptionHolder;
    View improvmentsHolder;

    EditText numberOfWorkers;
    EditText location;
    EditText subject;
    EditText description;
    EditText improvments;

    ImageView imageOne;
    ImageView imageTwo;
    ImageView imageThree;
    ImageView imageFour;

    ImageView handledImage;
    TextView isSafeNo;
    TextView isSafeYes;
    RelativeLayout isSafeLayout;
    /**
     * Mirrors the handled checkbox and the safe yes/no toggle. restoreData loads both from the
     * entry, the click listeners flip them, and saveData writes them back into IsSure and
     * WasResolved.
     */
    boolean handled;
    boolean safe = true;

    /**
     * The entry being edited. addNewEntry replaces it with the newly created entry, so the same
     * views are then reused for a different entry.
     */
    ManagerReport.ManagerReportEntry reportEntry;
    /**
     * Static, so every instance of this fragment shares it. The first instance recreated from a
     * saved Bundle sets it to true and restores from the Bundle. Any later instance created before
     * the next onSaveInstanceState reads its entry from the arguments instead.
     */
    static boolean restoreStateCalledOnce;

    /**
     * Current cascade choice. Null means nothing has been picked at that level. companyChanged
     * clears region and site, and regionChanged clears site, so a lower level never outlives a
     * change to its parent.
     */
    Company selectedCompany;
    Company.Region selectedRegion;
    Company.Site selectedSite;
    Principal selectedPrincipal;

    /**
     * Set from getActivity() in onCreateView and used as the Glide context in displayImages.
     */
    Context mContext;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passing false skips all validation, so the text typed so far is always copied into
        // reportEntry and stored before the entry is put into the Bundle.
        saveData(false);
        outState.putParcelable("entry", reportEntry);
        // Clears the shared flag so that the onCreateView following this save may restore from the
        // Bundle again.
        restoreStateCalledOnce = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.manager_report_item, container, false);
        mContext = getActivity();
        // Chooses between the saved Bundle and the arguments that getInstance set, and also sets
        // the next/previous navigation for the restored position.
        if (savedInstanceState != null && !restoreStateCalledOnce) {
            restoreStateCalledOnce = true;
            reportEntry = savedInstanceState.getParcelable("entry");

            // The title number counts from the end of the list. With 3 entries, index 0 is titled
            // 3 and index 2 is titled 1. This matches addNewEntry, which takes index 0 as the new
            // entry and titles it with the list size.
            int idx = ManagerReportHelper.getInstance().getIndexForReportEntry(reportEntry);
            int maxIdx = ManagerReportHelper.getInstance().getEntriesCount();
            changeActionbarTitleIfPossible(getString(R.string.manager_report_actionbar_title) + " " + (maxIdx - idx));
            // Index 0 of several entries calls showNext(false) and showPrevious(true), the same pair
            // addNewEntry uses for a freshly added entry, and a single entry hides both. The last
            // index of several calls the reverse pair. Any index in between calls both with true.
            if (idx == 0 && maxIdx > idx) {
                if (maxIdx > 1) {
                    showNext(false);
                    showPrevious(true);
                } else {
                    showNext(false);
                    showPrevious(false);
                }
            } else if (idx == maxIdx - 1) {
                showNext(true);
                showPrevious(false);
            } else {
                showNext(true);
                showPrevious(true);
            }
        } else {
            // Fresh creation path: the entry comes from the "entry" key that getInstance put into
            // the arguments.
            reportEntry = getArguments().getParcelable("entry");
        }

        // The result is dereferenced with no null check, so initData must already be stored in
        // SharedData before this fragment's view is created.
        InitResponse initresponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        companies = initresponse.Companies;
        // initViews must come first because restoreData writes into the views that initViews looks
        // up.
        initViews();
        restoreData();
        return rootView;
    }

    /**
     * Copies the form into reportEntry and then into ManagerReportHelper. It returns false, after
     * a toast, at the first failed check when isSending is true. When isSending is false it
     * performs no checks and always returns true.
     */
    public boolean saveData(boolean isSending) {
        // The entry fields are set before any validation, so even when false is returned
        // reportEntry already holds the typed text, although saveEntry has not been called.
        reportEntry.Title = subject.getText().toString();
        reportEntry.Description = description.getText().toString();
        reportEntry.Suggestions = improvments.getText().toString();
        reportEntry.Location = location.getText().toString();
        reportEntry.IsSure = safe;
        reportEntry.WasResolved = handled;
        CustomLogger.log("safe " + safe);
        // With no principal chosen, the entry keeps whatever PrincipalId and PrincipalName it
        // already had.
        if (selectedPrincipal != null) {
            reportEntry.PrincipalId = selectedPrincipal.Id;
            reportEntry.PrincipalName = selectedPrincipal.Name;
        }
        int numOfWorkers = 0;
        if (isSending) {
            // Checks run in a fixed order: subject, description, location, principal, then site.
            // Only the first failure is reported.
            if (reportEntry.Title.length() == 0) {
                Toast.makeText(getActivity(), R.string.subject_empty, Toast.LENGTH_LONG).show();
                return false;
            }
            if (reportEntry.Description.length() == 0) {
                Toast.makeText(getActivity(), R.string.description_empty, Toast.LENGTH_LONG).show();
                return false;
            }
            if (reportEntry.Location.length() == 0) {
                Toast.makeText(getActivity(), R.string.location_empty, Toast.LENGTH_LONG).show();
                return false;
            }
            if (selectedPrincipal == null) {
                Toast.makeText(getActivity(), R.string.principal_empty, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        // Company, region, site and employee count are report-wide values, so they are written to
        // the helper only when canChangeGlobalVars allows it for this entry. The site check is
        // also gated by that call.
        if (ManagerReportHelper.getInstance().canChangeGlobalVars(reportEntry)) {
            if (isSending && selectedSite == null) {
                Toast.makeText(getActivity(), R.string.no_site_selected, Toast.LENGTH_LONG).show();
                return false;
            }
            ManagerReportHelper.getInstance().setCurrentCompany(selectedCompany);
            ManagerReportHelper.getInstance().setCurrentSite(selectedSite);
            ManagerReportHelper.getInstance().setCurrentRegion(selectedRegion);
            try {
                // Any text that fails to parse is stored as 0. For example, "12" gives 12, while
                // "" or "abc" leaves 0.
                numOfWorkers = Integer.parseInt(numberOfWorkers.getText().toString());
            } catch (Exception ignored) {               
            }
            ManagerReportHelper.getInstance().getManagerReport().EmployeesNumber = numOfWorkers;
        }
        // Reached only when every check passed, or when isSending is false.
        ManagerReportHelper.getInstance().saveEntry(reportEntry);
        return true;
    }

    /**
     * Reverse of saveData: fills every view from reportEntry and from the helper's report-wide
     * values, then enables or locks the report-wide controls.
     */
    public void restoreData() {
        subject.setText(reportEntry.Title);
        description.setText(reportEntry.Description);
        improvments.setText(reportEntry.Suggestions);
        location.setText(reportEntry.Location);
        safe = reportEntry.IsSure;
        CustomLogger.log("safe " + safe);
        // Uses the same drawables and background colours as isSafeClickListener, so a restored
        // entry looks exactly as if the user had clicked yes or no.
        if (safe) {
            isSafeNo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button, 0);
            isSafeYes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_on, 0);
            isSafeLayout.setBackgroundColor(getResources().getColor(R.color.green));
        } else {
            isSafeNo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_on, 0);
            isSafeYes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button, 0);
            isSafeLayout.setBackgroundColor(getResources().getColor(R.color.red_notsafe_color));
        }
        handled = reportEntry.WasResolved;
        if (handled) {
            handledImage.setBackgroundResource(R.drawable.ic_checkbox_on);
        } else {
            handledImage.setBackgroundResource(R.drawable.ic_checkbox_off);
        }
        // A negative PrincipalId or a null name means no principal. Otherwise a Principal is
        // rebuilt with only Id and Name, which is all saveData reads back from it.
        if (reportEntry.PrincipalId >= 0 && reportEntry.PrincipalName != null) {
            selectedPrincipal = new Principal();
            selectedPrincipal.Id = reportEntry.PrincipalId;
            selectedPrincipal.Name = reportEntry.PrincipalName;
            choosePrincipal.setText(selectedPrincipal.Name);
        } else {
            selectedPrincipal = null;
            choosePrincipal.setText(R.string.choose_principle);
        }
        // Company, region and site come from the helper, not from the entry, so every entry shows
        // the same report-wide choice. A null value leaves the label's current text unchanged.
        selectedCompany = ManagerReportHelper.getInstance().getCurrentCompany();
        selectedRegion = ManagerReportHelper.getInstance().getCurrentRegion();
        selectedSite = ManagerReportHelper.getInstance().getCurrentSite();
        if (selectedCompany != null) {
            chooseCompany.setText(selectedCompany.Name);
        }
        if (selectedRegion != null) {
            chooseArea.setText(selectedRegion.Name);
        }
        if (selectedSite != null) {
            chooseSite.setText(selectedSite.Name);
        }
        // When canChangeGlobalVars is false, the company, region and site labels and the worker
        // count are disabled, so these values can only be edited where the helper allows it.
        if (ManagerReportHelper.getInstance().canChangeGlobalVars(reportEntry)) {
            chooseCompany.setEnabled(true);
            chooseSite.setEnabled(true);
            chooseArea.setEnabled(true);
            numberOfWorkers.setEnabled(true);
            numberOfWorkers.setFocusable(true);
            numberOfWorkersHolder.setEnabled(true);
            numberOfWorkers.setClickable(true);
            // In the editable case, delete is hidden while the report has exactly one entry. In
            // the locked case it is always visible.
            if (ManagerReportHelper.getInstance().getEntriesCount() == 1) {
                delete.setVisibility(View.INVISIBLE);
            } else {
                delete.setVisibility(View.VISIBLE);
            }
        } else {
            chooseCompany.setEnabled(false);
            chooseSite.setEnabled(false);
            chooseArea.setEnabled(false);
            numberOfWorkers.setEnabled(false);
            numberOfWorkers.setFocusable(false);
            numberOfWorkers.setClickable(false);
            numberOfWorkersHolder.setEnabled(false);
            delete.setVisibility(View.VISIBLE);
        }
        // An employee count of 0 or less is shown as an empty field rather than "0".
        if (ManagerReportHelper.getInstance().getManagerReport().EmployeesNumber > 0) {
            numberOfWorkers.setText(String.valueOf(ManagerReportHelper.getInstance().getManagerReport().EmployeesNumber));
        } else {
            numberOfWorkers.setText("");
        }
        // Redraws the photo slots for the entry now held in reportEntry.
        refreshImages();
    }

    /**
     * Looks up every view and wires its listeners. The region and site spinners get their adapters
     * only later, in companyChanged and regionChanged, when a parent level is chosen.
     */
    private void initViews() {
        companiesSpinner = ((MySpinner) findViewById(R.id.companiesSpinner));
        // The spinner shows each Company through ArrayAdapter, which displays the result of the
        // item's toString.
        companiesSpinner.setAdapter(new ArrayAdapter<Company>(getActivity(), android.R.layout.simple_dropdown_item_1line, companies));
        companiesSpinner.setOnItemSelectedEvenIfUnchangedListener(companyItemSelected);
        regionsSpinner = ((MySpinner) findViewById(R.id.regions_spinner));
        regionsSpinner.setOnItemSelectedEvenIfUnchangedListener(regionItemSelected);
        sitesSpinner = ((MySpinner) findViewById(R.id.sites_spinner));
        sitesSpinner.setOnItemSelectedEvenIfUnchangedListener(siteItemSelected);
        // The company, region and site labels open their spinners through spinnersClickListener.
        // The spinner selection listeners then write the chosen name back into these labels.
        chooseCompany = ((TextView) findViewById(R.id.switchCar));
        chooseCompany.setOnClickListener(spinnersClickListener);
        chooseSite = ((TextView) findViewById(R.id.choose_site));
        chooseSite.setOnClickListener(spinnersClickListener);
        chooseArea = ((TextView) findViewById(R.id.choose_region));
        chooseArea.setOnClickListener(spinnersClickListener);
        numberOfWorkersHolder = findViewById(R.id.number_of_workers_holder);
        locationHolder = findViewById(R.id.event_area_holder);
        subjectHolder = findViewById(R.id.event_subject_holder);
        descriptionHolder = findViewById(R.id.event_description_holder);
        improvmentsHolder = findViewById(R.id.improvments_holder);
        subject = (EditText) findViewById(R.id.event_subject);
        description = (EditText) findViewById(R.id.event_description);
        improvments = (EditText) findViewById(R.id.improvments);
        location = (EditText) findViewById(R.id.event_area);
        numberOfWorkers = ((EditText) findViewById(R.id.number_of_workers));
        // Tapping anywhere on a field's holder row passes to showKeyboard with that row's
        // EditText.
        numberOfWorkersHolder.setOnClickListener(onHolderClickListener);
        improvmentsHolder.setOnClickListener(onHolderClickListener);
        descriptionHolder.setOnClickListener(onHolderClickListener);
        subjectHolder.setOnClickListener(onHolderClickListener);
        locationHolder.setOnClickListener(onHolderClickListener);

        handledImage = (ImageView) findViewById(R.id.handled);
        handledImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the local flag and the icon change here. The value reaches the entry on the
                // next saveData.
                handled = !handled;
                if (handled) {
                    handledImage.setBackgroundResource(R.drawable.ic_checkbox_on);
                } else {
                    handledImage.setBackgroundResource(R.drawable.ic_checkbox_off);
                }
            }
        });

        isSafeNo = (TextView) findViewById(R.id.no);
        isSafeYes = (TextView) findViewById(R.id.yes);
        isSafeNo.setOnClickListener(isSafeClickListener);
        isSafeYes.setOnClickListener(isSafeClickListener);
        isSafeLayout = (RelativeLayout) findViewById(R.id.is_safe_layout);
        //--principal spinner
        principals = ((MySpinner) findViewById(R.id.principals_spinner));
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        // The principal list is read from the same cached initData as the companies.
        principals.setAdapter(new ArrayAdapter<Principal>(getActivity(), android.R.layout.simple_dropdown_item_1line, initResponse.Principals));
        principals.setOnItemSelectedEvenIfUnchangedListener(principalSelected);
        choosePrincipal = ((TextView) findViewById(R.id.choose_principle));
        choosePrincipal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                principals.performClick();
            }
        });
        //--end principal spinner
        addNewEntry = ((TextView) findViewById(R.id.add_record));
        addNewEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validates and stores the current entry first. If any check fails, no new entry
                // is created and the form keeps its content.
                if (saveData(true)) {
                    ManagerReportHelper.getInstance().addNewEntry();
                    // addNewEntry is expected to place the new entry at index 0, the same index
                    // that onCreateView treats as the newest.
                    reportEntry = ManagerReportHelper.getInstance().getEntries().get(0);
                    // The new entry is titled with the list size. For example, a second entry
                    // gives the title plus " 2".
                    changeActionbarTitleIfPossible(getText(R.string.manager_report_actionbar_title) + " " + ManagerReportHelper.getInstance().getEntries().size());
                    refreshImages();
                    ((ScrollView) rootView).fullScroll(ScrollView.FOCUS_UP);
                    // restoreData refills the form from the new entry and the shared report
                    // values. The new entry is then first in the list, so next is hidden and
                    // previous is shown.
                    restoreData();
                    showNext(false);
                    showPrevious(true);
                }
            }
        });
        send = ((TextView) findViewById(R.id.end_report));
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog opens only after saveData(true) has validated and stored
                // the current entry.
                if (saveData(true)) {
                    showSendDialog();
                }
            }
        });
        delete = (TextView) findViewById(R.id.remove_record);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positive button carries the abort label and only dismisses. The negative
                // button carries the accept label and performs the removal.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.delete_confirmation)
                        .setPositiveButton(R.string.abort, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // The entry's images are removed by entryId before the entry
                                // itself is removed, while reportEntry still identifies it.
                                ImageManager.getInstance().removeImagesForEntry(reportEntry.entryId);
                                ManagerReportHelper.getInstance().removeEntry(reportEntry);
                            }
                        })
                        .show();
            }
        });
        imageOne = (ImageView) findViewById(R.id.image1);
        imageOne.setOnClickListener(imagesOnclick);
        imageTwo = (ImageView) findViewById(R.id.image2);
        imageTwo.setOnClickListener(imagesOnclick);
        imageThree = (ImageView) findViewById(R.id.image3);
        imageThree.setOnClickListener(imagesOnclick);
        imageFour = (ImageView) findViewById(R.id.image4);
        imageFour.setOnClickListener(imagesOnclick);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the photos each time the fragment resumes, so any image stored for this entry
        // while it was paused is shown.
        displayImages();
    }

    /**
     * Asks ImageManager for the image path of positions 1 to 4 of the current entry and loads each
     * one with Glide into its slot.
     */
    private void displayImages() {
        ImageManager im = ImageManager.getInstance();
        String imageToDisplay;
        imageToDisplay = im.getImageToDisplayByEntryIdAndPosition(reportEntry.entryId, 1);
        if (imageToDisplay != null && imageToDisplay.length() > 0) {
            Glide.with(mContext).load(imageToDisplay).into(imageOne);
        } else {
            // A null or empty path clears the slot. Otherwise an image from a previous entry would
            // stay visible after addNewEntry reuses these views.
            imageOne.setImageBitmap(null);
        }
        imageToDisplay = im.getImageToDisplayByEntryIdAndPosition(reportEntry.entryId, 2);
        if (imageToDisplay != null && imageToDisplay.length() > 0) {
            Glide.with(mContext).load(imageToDisplay).into(imageTwo);
        } else {
            imageTwo.setImageBitmap(null);
        }
        imageToDisplay = im.getImageToDisplayByEntryIdAndPosition(reportEntry.entryId, 3);
        if (imageToDisplay != null && imageToDisplay.length() > 0) {
            Glide.with(mContext).load(imageToDisplay).into(imageThree);
        } else {
            imageThree.setImageBitmap(null);
        }
        imageToDisplay = im.getImageToDisplayByEntryIdAndPosition(reportEntry.entryId, 4);
        if (imageToDisplay != null && imageToDisplay.length() > 0) {
            Glide.with(mContext).load(imageToDisplay).into(imageFour);
        } else {
            imageFour.setImageBitmap(null);
        }
    }

    /**
     * Maps each holder row to its EditText. Ids not listed are ignored.
     */
    private OnClickListener onHolderClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.number_of_workers_holder:
                    showKeyboard(numberOfWorkers);
                    break;
                case R.id.event_area_holder:
                    showKeyboard(location);
                    break;
                case R.id.event_description_holder:
                    showKeyboard(description);
                    break;
                case R.id.improvments_holder:
                    showKeyboard(improvments);
                    break;
                case R.id.event_subject_holder:
                    showKeyboard(subject);
                    break;
            }
        }
    };

    /**
     * Company spinner click listener
     */
    private OnItemSelectedListener companyItemSelected = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Selecting a company, even one that was already chosen, runs companyChanged and so
            // resets region and site.
            selectedCompany = (Company) parent.getItemAtPosition(position);
            companyChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Region spinner click listener
     */
    private OnItemSelectedListener regionItemSelected = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedRegion = (Company.Region) parent.getItemAtPosition(position);
            regionChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Site spinner click listener
     */
    private OnItemSelectedListener siteItemSelected = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedSite = (Company.Site) parent.getItemAtPosition(position);
            siteChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private OnItemSelectedListener principalSelected = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Only stored locally and shown in the label. It reaches the entry when saveData runs.
            selectedPrincipal = (Principal) adapterView.getItemAtPosition(position);
            choosePrincipal.setText(selectedPrincipal.Name);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // With nothing selected, the previous principal stays in place.
            return;
        }
    };

    /**
     * The labels act as the visible controls. A click on one forwards to performClick on its
     * spinner, which opens that spinner's list.
     */
    private OnClickListener spinnersClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case (R.id.switchCar):
                    companiesSpinner.performClick();
                    break;
                case (R.id.choose_region):
                    regionsSpinner.performClick();
                    break;
                case (R.id.choose_site):
                    sitesSpinner.performClick();
                    break;
            }
        }
    };
    /**
     * The yes and no labels work as a pair: the chosen one gets the "on" radio drawable, and the
     * row background turns green for yes or the not-safe red for no.
     */
    private OnClickListener isSafeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case (R.id.yes):
                    safe = true;
                    isSafeYes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_on, 0);
                    isSafeNo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button, 0);
                    isSafeLayout.setBackgroundColor(getResources().getColor(R.color.green));
                    break;
                case (R.id.no):
                    safe = false;
                    isSafeNo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_on, 0);
                    isSafeYes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button, 0);
                    isSafeLayout.setBackgroundColor(getResources().getColor(R.color.red_notsafe_color));
                    break;
            }
        }
    };
    /**
     * Slot numbers 1 to 4 match the positions that displayImages reads, so a photo captured for
     * slot n shows in the same ImageView.
     */
    private OnClickListener imagesOnclick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image1:
                    createCapturePhotoSelectorForManagerReportEntry(reportEntry.entryId, 1);
                    break;
                case R.id.image2:
                    createCapturePhotoSelectorForManagerReportEntry(reportEntry.entryId, 2);
                    break;
                case R.id.image3:
                    createCapturePhotoSelectorForManagerReportEntry(reportEntry.entryId, 3);
                    break;
                case R.id.image4:
                    createCapturePhotoSelectorForManagerReportEntry(reportEntry.entryId, 4);
                    break;
            }
        }
    };

    @Override
    public boolean back() {
        // Always returns false, whatever the fragment's state.
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {
    }

    /**
     * Company changed listener
     */
    private void companyChanged() {
        // Resets the lower levels. Region and site go back to their prompt texts and to null, and
        // the region spinner is rebuilt from the new company's Regions.
        chooseCompany.setText(selectedCompany.Name);
        chooseArea.setText(R.string.choose_area);
        chooseSite.setText(R.string.choose_site);
        regionsSpinner.setAdapter(new ArrayAdapter<Company.Region>(getActivity(), android.R.layout.simple_dropdown_item_1line, selectedCompany.Regions));
        // A null adapter empties the site spinner until a region is chosen again.
        sitesSpinner.setAdapter(null);
        selectedRegion = null;
        selectedSite = null;
    }

    /**
     * Region changed listener
     */
    private void regionChanged() {
        chooseArea.setText(selectedRegion.Name);
        chooseSite.setText(R.string.choose_site);
        // The site spinner is rebuilt from the chosen region's Sites, and any earlier site choice
        // is dropped.
        sitesSpinner.setAdapter(new ArrayAdapter<Company.Site>(getActivity(), android.R.layout.simple_dropdown_item_1line, selectedRegion.Sites));
        selectedSite = null;
    }

    /**
     * Site changed listener
     */
    private void siteChanged() {
        chooseSite.setText(selectedSite.Name);
    }

    /**
     * Stores the entry under "entry", the same key that onCreateView reads from both the arguments
     * and the saved Bundle.
     */
    public static Fragment getInstance(ManagerReport.ManagerReportEntry reportEntry) {
        Fragment fragment = new SingleManagerReportItem();
        Bundle args = new Bundle();
        args.putParcelable("entry", reportEntry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refreshImages() {
        displayImages();
    }

    /**
     * Shows the closing dialog that collects the report summary fields, stores them on the shared
     * report and sends it. The dialog remains open until the server answers.
     */
    private void showSendDialog() {
        View confirmationView = LayoutInflater.from(getActivity()).inflate(R.layout.manager_report_confirmation, null, false);
        final Dialog dialog = DialogHelper.createCustomDialog(getActivity(), confirmationView);
        dialog.show();
        final EditText safety = (EditText) confirmationView.findViewById(R.id.end_manager_report_safety);
        final EditText nextReview = (EditText) confirmationView.findViewById(R.id.end_manager_report_next_to_review);
        final EditText names = (EditText) confirmationView.findViewById(R.id.end_manager_report_names);
        final EditText email = (EditText) confirmationView.findViewById(R.id.end_manager_report_email);
        TextView sendReport = (TextView) confirmationView.findViewById(R.id.send_report);
        sendReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The safety summary is the only required field. An empty one shows a toast and
                // sends nothing.
                if (safety.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), R.string.end_manager_report_empty_safety_details, Toast.LENGTH_LONG).show();
                    return;
                }
                // The next-review text and the names are stored even when empty.
                ManagerReportHelper.getInstance().getManagerReport().Summary = safety.getText().toString();
                ManagerReportHelper.getInstance().getManagerReport().TrackingIssue = nextReview.getText().toString();
                ManagerReportHelper.getInstance().getManagerReport().Names = names.getText().toString();
                // The email is stored only if, after trimming, it is non-empty and matches
                // Patterns.EMAIL_ADDRESS. Otherwise the report keeps whatever Email it already
                // had.
                if (email.getText().toString().trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
                    ManagerReportHelper.getInstance().getManagerReport().Email = email.getText().toString().trim();
                }
                displayDialog(R.string.loading);
                // Both the custom dialog and the loading dialog are dismissed when the callback
                // arrives, whatever its result.
                ServerManager.getInstance().sendManagerReport(new HttpCallback() {
                    @Override
                    public void callback(int errorCode, String message, String otherData) {
                        dialog.dismiss();
                        hideDialog();
                        // An errorCode of 100 shows the sent toast and pops this fragment off the
                        // back stack. Any other code shows the server message. Exceptions in this
                        // block are caught and ignored, which covers getActivity() returning null
                        // once the fragment is detached.
                        try {
                            if (errorCode == 100) {
                                Toast.makeText(getActivity(), R.string.sent, Toast.LENGTH_LONG).show();
                                getActivity().getSupportFragmentManager().popBackStack();
                            } else {
                                DialogHelper.getInstance().showAlertDialog(message);
                            }
                        } catch (Exception ignored) {

                        }
                    }
                });
            }
        });
    }
}
