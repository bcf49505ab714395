/*
 * Holds the single manager report being edited: its entry list, and the company, region and site
 * choices whose ids it copies into the report. New entries go to the front of the list. Adding or
 * removing an entry tells the listener to refresh and scroll to an index. init must be called
 * first, with a report or with null for a fresh one, or getInstance returns null; a listener is
 * needed before entries are added or removed. The current page index is kept in preferences under
 * "currentpos".
 */
package com.talvitix.checkup.managers;

import com.talvitix.checkup.interfaces.IManagerReport;
import com.talvitix.checkup.models.Company;
import com.talvitix.checkup.models.ManagerReport;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.SharedData;

import java.util.List;

public class ManagerReportHelper {

    public interface IManagerReportHelper {
        void dataChanged();
    }

    int lastPosition = 0;
    IManagerReport listener;
    ManagerReport report;
    static ManagerReportHelper instance;

    public static void init(ManagerReport report, IManagerReport manager) {
        instance = new ManagerReportHelper(report, manager);
    }

    public void setListener(IManagerReport iManagerReport) {
        listener = iManagerReport;

    }

    /**
     * Finds an entry by entryId. When none matches it returns 0, the same result as for the first
     * entry.
     */
    public int getIndexForReportEntry(ManagerReport.ManagerReportEntry m) {
        for (int i = 0; i < report.Entries.size(); i++) {
            if (report.Entries.get(i).entryId == m.entryId) {
                return i;
            }
        }
        return 0;
    }

    public static ManagerReportHelper getInstance() {
        return instance;
    }

    public int getEntriesCount() {
        return report.Entries.size();
    }

    Company currentCompany;
    Company.Region currentRegion;
    Company.Site currentSite;

    public Company getCurrentCompany() {
        return currentCompany;
    }

    public Company.Region getCurrentRegion() {
        return currentRegion;
    }

    /**
     * The region, site and company setters each mirror the chosen Id into the report, writing 0
     * when given null.
     */
    public void setCurrentRegion(Company.Region currentRegion) {
        this.currentRegion = currentRegion;
        if (currentRegion != null) {
            report.RegionId = currentRegion.Id;
        } else {
            report.RegionId = 0;
        }
    }

    public Company.Site getCurrentSite() {
        return currentSite;
    }

    public void setCurrentSite(Company.Site currentSite) {
        this.currentSite = currentSite;
        if (currentSite != null) {
            report.SiteId = currentSite.Id;
        } else {
            report.SiteId = 0;
        }
    }

    public void setCurrentCompany(Company currentCompany) {
        this.currentCompany = currentCompany;
        if (currentCompany != null) {
            report.CompanyId = currentCompany.Id;
        } else {
            report.CompanyId = 0;
        }
    }

    /**
     * Returns the live list, so changes made through it change the report; ImageManager copies it
     * before reversing.
     */
    public List<ManagerReport.ManagerReportEntry> getEntries() {
        return report.Entries;
    }

    private ManagerReportHelper() {

    }

    private ManagerReportHelper(ManagerReport r, IManagerReport manager) {
        if (r != null) {
            report = r;
            InitResponse data = SharedData.getInstance().getObject("initData", InitResponse.class);
            int companie = report.CompanyId;
        } else {
            // create new one
            report = new ManagerReport();
        }
        listener = manager;
    }

    /**
     * Replaces in place every entry with the same entryId, keeping its index. An unknown entry
     * changes nothing, and the listener is not told in either case.
     */
    public void saveEntry(ManagerReport.ManagerReportEntry entry) {
        for (int i = 0; i < report.Entries.size(); i++) {
            if (report.Entries.get(i).entryId == entry.entryId) {
                report.Entries.remove(i);
                report.Entries.add(i, entry);
            }
        }
    }

    /**
     * Inserts a fresh entry at index 0 and scrolls there, as long as there are fewer than 100
     * entries; at 100 the call does nothing.
     */
    public void addNewEntry() {
        if (report.Entries.size() < 100) {
            ManagerReport.ManagerReportEntry entry = new ManagerReport.ManagerReportEntry();
            report.Entries.add(0, entry);
            listener.dataChanged();
            listener.moveTo(0);
        }
    }

    /**
     * Example: entry 12, position 3 gives 12_3.jpg.
     */
    public static String getImageFileNameByEntryIdAndPosition(long entryId, int position) {
        return entryId + "_" + position + ".jpg";
    }

    /**
     * With several entries, removes the match and moves to the entry that took its index, or to
     * the previous one if the removed entry was last. Example: removing index 2 of three leaves
     * two and moves to 1. A sole entry is replaced by a new blank one at 0, without a dataChanged
     * call.
     */
    public void removeEntry(ManagerReport.ManagerReportEntry entry) {
        if (report.Entries.size() > 1) {
            for (int i = 0; i < report.Entries.size(); i++) {
                if (report.Entries.get(i).entryId == entry.entryId) {
                    report.Entries.remove(i);
                    listener.dataChanged();
                    if (report.Entries.size() > i) {
                        listener.moveTo(i);
                    } else if (i > 0) {
                        listener.moveTo(i - 1);
                    }
                }
            }
        } else {
            report.Entries.remove(0);
            report.Entries.add(new ManagerReport.ManagerReportEntry());
            listener.moveTo(0);
        }
    }

    /**
     * True only for the entry at the last index. Needs at least one entry.
     */
    public boolean canChangeGlobalVars(ManagerReport.ManagerReportEntry entry) {
        return report.Entries.get(report.Entries.size() - 1).entryId == entry.entryId;

    }

    public ManagerReport getManagerReport() {
        return report;
    }

    /**
     * Uses indexOf, so matching depends on the entry's equals rather than entryId, and gives -1
     * when the entry is absent.
     */
    public int getPositionForEntry(ManagerReport.ManagerReportEntry entry) {
        return getEntries().indexOf(entry);
    }

    public void storeCurrentIndex(int position) {
        lastPosition = position;
        SharedData.getInstance().setPrefInt("currentpos", lastPosition);
    }

    /**
     * Reads only the preference, defaulting to 0, not the lastPosition field.
     */
    public int getCurrentIndex() {
        return SharedData.getInstance().getPrefInt("currentpos", 0);
    }
}
