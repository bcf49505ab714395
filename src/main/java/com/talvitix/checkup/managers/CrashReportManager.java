/*
 * Keeps one crash report in memory, restored from a JSON string read through SharedData when init
 * runs and written back by storeData. Callers exchange values with it through arrays of
 * CrashAdapterListItem whose numeric crashReportFieldType picks the report field: setCrashData
 * copies item values in and getCrashData copies them back out, so both sides must use the same
 * type numbers. The isHave checks test whether required sections are filled, and
 * getCrashReportObject completes the report with location, car and user data before returning it.
 * init must run before getInstance, and clearData resets memory and the saved copy together.
 */
package com.talvitix.checkup.managers;

import android.content.Context;

import com.talvitix.checkup.R;
import com.talvitix.checkup.models.CrashReport;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.objects.CrashAdapterListItem;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.SingletonGson;

public class CrashReportManager {

    /**
     * Set only by init and null until then, so every getInstance caller depends on init having run
     * first.
     */
    private static CrashReportManager instance = null;

    /**
     * The one report all methods read and write; clearData swaps in a fresh object, and
     * getCrashReportObject hands out this same reference, so edits a caller makes to the returned
     * report land here too.
     */
    CrashReport obj;

    public static CrashReportManager getInstance() {
        return instance;
    }

    /**
     * A new CrashReport replaces the old one in memory and an empty string overwrites the saved
     * JSON, so a later init also starts from a new report through the constructor's fallback.
     */
    public void clearData() {
        obj = new CrashReport();
        SharedData.getInstance().setPrefString("crashReport", "");
    }

    /**
     * Fills identity and location fields into the live report and returns it; nothing is saved
     * until storeData is called. Email is kept when already set, while first and last name, phone,
     * license type, ID and license number are always replaced by the existing user's values.
     */
    public CrashReport getCrashReportObject(Context context) {
        obj.calling.setLocation();
        // A Location of zero, one or two characters is replaced by the no_gps_and_address resource
        // text, so the returned report carries at least that text.
        if (obj.calling.Location.length() <= 2) {
            obj.calling.Location = context.getResources().getString(R.string.no_gps_and_address);
        }
        obj.calling.IconFromApp = Integer.toString(15);
        // Car and user IDs come from the InitResponse saved under initData, so this call depends
        // on that entry being present.
        final InitResponse object = SharedData.getInstance().getObject("initData",
                InitResponse.class);
        obj.calling.CarID = object.getDefaultCar().Id;
        obj.PersonalDetails.Id = object.vwUserDetail.Id;

        PersonalDetails existingUser = UserManager.getExistingUser();

        if (obj.PersonalDetails.Email == null || obj.PersonalDetails.Email.length() == 0)
            obj.PersonalDetails.Email = existingUser.Email;
        obj.PersonalDetails.firstName = existingUser.firstName;
        obj.PersonalDetails.lastName = existingUser.lastName;
        obj.PersonalDetails.PhoneNumber = existingUser.PhoneNumber;
        obj.PersonalDetails.LicenseTypes = existingUser.DriverLicenseType;
        obj.PersonalDetails.IdNumber = existingUser.IdNumber;
        obj.PersonalDetails.LicenseNumber = existingUser.LicenseNumber;
        // Copied only when the user's date is non-null and non-empty; otherwise a date already on
        // the report stays.
        if (existingUser.LicenseExpirationDate != null
                && existingUser.LicenseExpirationDate.length() > 0) {
            try {
                obj.PersonalDetails.LicenseExpirationDate = existingUser.LicenseExpirationDate;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    /**
     * Serializes the whole in-memory report to JSON under the crashReport key, which the
     * constructor reads back. Changes made through the setters or setCrashData are lost at the
     * next init unless this runs.
     */
    public void storeData() {
        SharedData.getInstance().setPrefString("crashReport", SingletonGson.getInstance().toJson(obj));
    }

    /**
     * Private, so instances come only from init. Loads the saved JSON; if parsing gives null or
     * anything throws, it starts from a new CrashReport, so obj is never null after construction.
     */
    private CrashReportManager() {
        try {
            obj = SingletonGson.getInstance().fromJson(SharedData.getInstance().getPrefString("crashReport", ""),
                    CrashReport.class);
            if (obj == null)
                obj = new CrashReport();
        } catch (Exception x) {
            obj = new CrashReport();
        }

    }

    /**
     * Builds a new instance on every call, reloading the report from storage and dropping any
     * unsaved changes held by the previous instance.
     */
    public static void init() {
        instance = new CrashReportManager();
    }

    /**
     * Copies report values into each item's data or checked field, chosen by crashReportFieldType.
     * Most types overwrite data unconditionally, but types 2 to 5 write only a non-empty value, so
     * an item keeps its existing text when that report field is empty. Types without a case, such
     * as 12 or 23, leave the item untouched.
     */
    public void getCrashData(CrashAdapterListItem[] items) {
        for (CrashAdapterListItem i : items) {
            switch (i.crashReportFieldType) {
                // City, street, street number and free text are read with length(), so these
                // report fields must be non-null here or a NullPointerException is thrown.
                case 2:
                    if (obj.calling.city.length() > 0)
                        i.data = obj.calling.city;
                    break;
                case 3:
                    if (obj.calling.street.length() > 0)
                        i.data = obj.calling.street;
                    break;
                case 4:
                    if (obj.calling.streetNumber.length() > 0)
                        i.data = obj.calling.streetNumber;
                    break;
                case 5:
                    if (obj.calling.FreeText.length() > 0)
                        i.data = obj.calling.FreeText;
                    break;
                // Types 6, 43 and 47 are boolean flags and set checked instead of data.
                case 6:
                    i.checked = obj.calling.PoliceInvolvement;
                    break;
                case 7:
                    i.data = obj.calling.PoliceStation;
                    break;
                case 8:
                    i.data = obj.calling.CapName;
                    break;
                // Name types join first and last name with a space. For types 9 and 19,
                // setCrashData stores the whole name in firstName and empties lastName, so a saved
                // "A B" comes back as "A B " with a trailing space. A null part appears as the
                // text null.
                case 9:// name
                    i.data = obj.ThirdPartDetails.firstName + " " + obj.ThirdPartDetails.lastName;
                    break;
                case 10:// id
                    i.data = obj.ThirdPartDetails.IdNumber;
                    break;
                case 11:// email
                    i.data = obj.ThirdPartDetails.Email;
                    break;
                case 13:// address
                    i.data = obj.ThirdPartDetails.Address;
                    break;
                case 14:// phone
                    i.data = obj.ThirdPartDetails.PhoneNumber;
                    break;
                case 15:// car model
                    i.data = obj.ThirdPartDetails.CarModel;
                    break;
                case 16:// car number
                    i.data = obj.ThirdPartDetails.CarNumber;
                    break;
                case 17:// insurance company
                    i.data = obj.ThirdPartDetails.InsuranceCompany;
                    break;
                case 18:// policy number
                    i.data = obj.ThirdPartDetails.PolicyNumber;
                    break;
                case 19:// Full name
                    i.data = obj.PersonalDetails.firstName + " " + obj.PersonalDetails.lastName;
                    break;
                case 20:// Id number
                    i.data = obj.PersonalDetails.IdNumber;
                    break;
                case 21:// Phone number
                    i.data = obj.PersonalDetails.PhoneNumber;
                    break;
                case 22:// email
                    i.data = obj.PersonalDetails.Email;
                    break;
                case 24:// license exp date
                    i.data = obj.PersonalDetails.LicenseExpirationDate;
                    break;
                case 25:// license type
                    i.data = obj.PersonalDetails.LicenseTypes;
                    break;
                case 26:// car type
                    i.data = obj.PersonalDetails.CarType;
                    break;
                // Types 27 and 28 both read CarModel, so their items show the same value.
                case 27:// car model
                    i.data = obj.PersonalDetails.CarModel;
                    break;
                case 28:// car model
                    i.data = obj.PersonalDetails.CarModel;
                    break;
                case 29:// car number
                    i.data = obj.PersonalDetails.CarNumber;
                    break;
                case 30:// insurance company
                    i.data = obj.PersonalDetails.InsuranceCompany;
                    break;
                case 31:// ins. num.
                    i.data = obj.PersonalDetails.InsuranceNumber;
                    break;
                case 32:// ins. exp date
                    i.data = obj.PersonalDetails.InsuranceExpirationDate;
                    break;
                // For injured and witness names, setCrashData sets only firstName, so any lastName
                // already in the report is still appended here.
                case 33:// name
                    i.data = obj.InjuredDetails.firstName + " " + obj.InjuredDetails.lastName;
                    break;
                case 34:// id
                    i.data = obj.InjuredDetails.IdNumber;
                    break;
                case 35:// address
                    i.data = obj.InjuredDetails.Address;
                    break;
                case 36:// phone
                    i.data = obj.InjuredDetails.PhoneNumber;
                    break;
                case 37:// name
                    i.data = obj.WitnessDetails.firstName + " " + obj.WitnessDetails.lastName;
                    break;
                case 38:// id
                    i.data = obj.WitnessDetails.IdNumber;
                    break;
                case 39:// address
                    i.data = obj.WitnessDetails.Address;
                    break;
                case 40:// phone
                    i.data = obj.WitnessDetails.PhoneNumber;
                    break;
                case 41:// customer damage
                    i.data = obj.CustomerDamge;
                    break;
                case 42:// their damage
                    i.data = obj.ThirdPartDamage;
                    break;
                case 43:// Third Party
                    i.checked = obj.calling.ThirdPartyInvolved;
                    break;
                case 44:// More 1
                    i.data = obj.InjuredDetails.More;
                    break;
                case 45:// More 2
                    i.data = obj.WitnessDetails.More;
                    break;
                case 46:// Third Party
                    i.data = obj.ThirdPartDetails.LicenseNumber;
                    break;
                case 47:
                    i.checked = obj.calling.Driver;
                    break;
                // Types 48 and 49 both show Driver_Text; Other_Driver_Name, which type 49 writes,
                // is not read back here.
                case 48:
                case 49:
                    i.data = obj.calling.Driver_Text;
                    break;
                case 50:
                    i.data = obj.calling.Other_Driver_ID;
                    break;
                case 51:
                    i.data = obj.calling.Other_Driver_License_Number;
                    break;
                case 52:
                    i.data = obj.calling.Other_Driver_Mobile_Number;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True when FreeText is non-empty; whitespace-only text counts as present because nothing is
     * trimmed.
     */
    public boolean isHaveDescription() {
        return (obj.calling.FreeText.length() > 0);
    }

    /**
     * City, street and street number must all be non-empty. For example, city and street set but
     * streetNumber "" gives false.
     */
    public boolean isHaveAddress() {
        if (obj.calling.city.length() == 0)
            return false;
        if (obj.calling.street.length() == 0)
            return false;
        if (obj.calling.streetNumber.length() == 0)
            return false;
        return true;
    }

    /**
     * Passes at once when the user is the driver. Otherwise all four other-driver fields must be
     * non-empty. In this class Other_Driver_Name is set only by type 49 items in setCrashData.
     */
    public boolean isHaveDriver() {
        if (!obj.calling.Driver) {
            if (obj.calling.Other_Driver_Name.length() == 0)// name
                return false;
            if (obj.calling.Other_Driver_ID.length() == 0)// id
                return false;
            if (obj.calling.Other_Driver_License_Number.length() == 0)// license number
                return false;
            if (obj.calling.Other_Driver_Mobile_Number.length() == 0)// phone
                return false;
        }
        return true;
    }

    /**
     * Passes at once when no third party is involved; otherwise all nine listed third-party fields
     * must be non-empty. Only firstName is tested, matching setCrashData storing the full name
     * there, and the type 46 license number is not required.
     */
    public boolean isHaveThirdParty() {
        {
            if (!obj.calling.ThirdPartyInvolved)
                return true;
            return (obj.ThirdPartDetails.firstName.length() > 0)// name
                    && (obj.ThirdPartDetails.IdNumber.length() > 0)// id
                    && (obj.ThirdPartDetails.Email.length() > 0)// email
                    && (obj.ThirdPartDetails.Address.length() > 0)// address
                    && (obj.ThirdPartDetails.PhoneNumber.length() > 0)// phone
                    && (obj.ThirdPartDetails.CarModel.length() > 0)// car model
                    && (obj.ThirdPartDetails.CarNumber.length() > 0)// car num
                    && (obj.ThirdPartDetails.InsuranceCompany.length() > 0)// ins. comp
                    && (obj.ThirdPartDetails.PolicyNumber.length() > 0);// pol num
        }
    }

    /**
     * These setters change only the in-memory report; call storeData to keep a change across init.
     * The three boolean setters write the same fields as types 6, 43 and 47 in setCrashData, so
     * whichever runs last decides the value.
     */
    public void setCrashType(String type) {
        obj.calling.AccidentType = type;
    }

    public void setIsDriver(boolean isDriver) {
        obj.calling.Driver = isDriver;
    }

    public void setThirdPartyInvolved(boolean involved) {
        obj.calling.ThirdPartyInvolved = involved;
    }

    public void setPoliceInvolved(boolean involved) {
        obj.calling.PoliceInvolvement = involved;
    }

    /**
     * Copies item values into the report by crashReportFieldType, the reverse of getCrashData.
     * Arrays are handled in argument order and items in array order, so when one type appears
     * twice the last item wins. For example, arrays holding type 2 "X" and then type 2 "Y" leave
     * city as "Y". Unhandled types are skipped, and nothing is saved until storeData.
     */
    public void setCrashData(CrashAdapterListItem[]... items) {
        for (CrashAdapterListItem[] arr : items) {
            for (CrashAdapterListItem i : arr) {
                switch (i.crashReportFieldType) {
                    case 2:
                        obj.calling.city = i.data;
                        break;
                    case 3:
                        obj.calling.street = i.data;
                        break;
                    case 4:
                        obj.calling.streetNumber = i.data;
                        break;
                    case 5:
                        obj.calling.FreeText = i.data;
                        break;
					// Flag types 6, 43 and 47 take checked and ignore data.
					case 6:
						obj.calling.PoliceInvolvement = i.checked;
						break;
                    case 7:
                        obj.calling.PoliceStation = i.data;
                        break;
                    case 8:
                        obj.calling.CapName = i.data;
                        break;
                    // The full name is trimmed into firstName and lastName is emptied, so
                    // getCrashData rebuilds it with a trailing space. trim() throws
                    // NullPointerException when data is null, here and for types 19, 33 and 37.
                    case 9:// name
                        obj.ThirdPartDetails.firstName = i.data.trim();
                        obj.ThirdPartDetails.lastName = "";
                        break;
                    case 10:// id
                        obj.ThirdPartDetails.IdNumber = i.data;
                        break;
                    case 11:// email
                        obj.ThirdPartDetails.Email = i.data;
                        break;
                    case 13:// address
                        obj.ThirdPartDetails.Address = i.data;
                        break;
                    case 14:// phone
                        obj.ThirdPartDetails.PhoneNumber = i.data;
                        break;
                    case 15:// car model
                        obj.ThirdPartDetails.CarModel = i.data;
                        break;
                    case 16:// car number
                        obj.ThirdPartDetails.CarNumber = i.data;
                        break;
                    case 17:// insurance company
                        obj.ThirdPartDetails.InsuranceCompany = i.data;
                        break;
                    case 18:// policy number
                        obj.ThirdPartDetails.PolicyNumber = i.data;
                        break;
                    case 19:// Full name
                        obj.PersonalDetails.firstName = i.data.trim();
                        obj.PersonalDetails.lastName = "";
                        break;
                    case 20:// Id number
                        obj.PersonalDetails.IdNumber = i.data;
                        break;
                    case 21:// Phone number
                        obj.PersonalDetails.PhoneNumber = i.data;
                        break;
                    case 22:// email
                        obj.PersonalDetails.Email = i.data;
                        break;
                    case 24:// license exp date
                        obj.PersonalDetails.LicenseExpirationDate = i.data;
                        break;
                    case 25:// license type
                        obj.PersonalDetails.LicenseTypes = i.data;
                        break;
                    case 26:// car type
                        obj.PersonalDetails.CarType = i.data;
                        break;
                    case 27:// car model
                        obj.PersonalDetails.CarModel = i.data;
                        break;
                    // Same field as type 27, so whichever of the two comes later decides CarModel.
                    case 28:// car model
                        obj.PersonalDetails.CarModel = i.data;
                        break;
                    case 29:// car number
                        obj.PersonalDetails.CarNumber = i.data;
                        break;
                    case 30:// insurance company
                        obj.PersonalDetails.InsuranceCompany = i.data;
                        break;
                    case 31:// ins. num.
                        obj.PersonalDetails.InsuranceNumber = i.data;
                        break;
                    case 32:// ins. exp date
                        obj.PersonalDetails.InsuranceExpirationDate = i.data;
                        break;
                    // Unlike types 9 and 19, injured and witness names leave lastName as it was.
                    case 33:// Full name
                        obj.InjuredDetails.firstName = i.data.trim();
                        break;
                    case 34:// Id number
                        obj.InjuredDetails.IdNumber = i.data;
                        break;
                    case 35:// address
                        obj.InjuredDetails.Address = i.data;
                        break;
                    case 36:// phone
                        obj.InjuredDetails.PhoneNumber = i.data;
                        break;
                    case 37:// name
                        obj.WitnessDetails.firstName = i.data.trim();
                        break;
                    case 38:// id
                        obj.WitnessDetails.IdNumber = i.data;
                        break;
                    case 39:// address
                        obj.WitnessDetails.Address = i.data;
                        break;
                    case 40:// phone
                        obj.WitnessDetails.PhoneNumber = i.data;
                        break;
                    case 41:// customer
                        obj.CustomerDamge = i.data;
                        break;
                    case 42:// 3'rd party
                        obj.ThirdPartDamage = i.data;
                        break;
					case 43:// Third Party
						obj.calling.ThirdPartyInvolved = i.checked;
						break;
					case 44:// More 1
						obj.InjuredDetails.More = i.data;
						break;
					case 45:// More 2
						obj.WitnessDetails.More = i.data;
						break;
                    case 46:// Third Party
                        obj.ThirdPartDetails.LicenseNumber = i.data;
                        break;
					case 47:
						obj.calling.Driver = i.checked;
						break;
					case 48:
                        obj.calling.Driver_Text = i.data;
                        break;
                    // Type 49 writes Driver_Text too. If a type 48 item comes earlier in the same
                    // pass, its text is replaced, and getCrashData then shows the name for types
                    // 48 and 49.
                    case 49:
                        obj.calling.Other_Driver_Name = i.data;
						obj.calling.Driver_Text = i.data;
                        break;
                    case 50:
                        obj.calling.Other_Driver_ID = i.data;
                        break;
                    case 51:
                        obj.calling.Other_Driver_License_Number = i.data;
                        break;
                    case 52:
                        obj.calling.Other_Driver_Mobile_Number = i.data;
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
