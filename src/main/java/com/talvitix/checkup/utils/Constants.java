/*
 * Collects the app's shared constants: server endpoint addresses built from one base address,
 * links to outside pages, a temporary storage path, and many groups of integer and string codes,
 * each group kept in its own static nested class. Only TEMP_PATH is worked out at run time, when
 * the outer class is initialized. Every other static field is a compile-time constant, which the
 * Java compiler copies into each class that reads it, so code that reads a changed value must be
 * recompiled to see it. Values are distinct inside each group, but groups reuse both numbers and
 * member names with different meanings, so a code means something only together with its nested
 * class.
 */
package com.talvitix.checkup.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Only static members are read through this class, so values are reached as Constants.NAME or
 * Constants.Group.NAME with no instance needed; the nested classes are static for the same reason.
 */
public class Constants {
    /**
     * Ends in a slash because every MethodUrls entry appends a suffix with no leading slash; for
     * example BASE_URL + "login" yields ".../CheckUp/api/login". Dropping the slash would merge
     * "api" into each endpoint name.
     */
    public static final String BASE_URL = "https://checkup-api.example/CheckUp/api/";
    /**
     * The same simple name is used for PrefsKeys.EULA, a preference key. Inside PrefsKeys the bare
     * name EULA means that key, so this link must be written Constants.EULA there.
     */
    public static final String EULA = "http://checkup-api.example/content/eulaforCheckUp.html";
    /**
     * Kept as a String so the leading zero is kept. Written as a numeric literal, a leading 0
     * would make Java read the digits as octal and produce a different number.
     */
    public static final String SUPPORT_CALL_NUMBER  = "035550100";
    /**
     * Q_AND_ANSWER and RIGHTS_URL load the same page and differ only in the trailing query value,
     * "?0" here and "?1" on the next line.
     */
    public static final String Q_AND_ANSWER = "https://checkup-api.example/CheckUp/faq.html?0";
    public static final String RIGHTS_URL = "https://checkup-api.example/CheckUp/faq.html?1";
    public static final String WEBSITE_URL = "https://www.car-rental.example/";
    /**
     * Written out in full instead of as BASE_URL + "ReportClientCrashes". Its text equals that
     * concatenation now, but it will not follow an edit to BASE_URL. It is also a different
     * endpoint from MethodUrls.CRASH_REPORT, which ends in "Accident".
     */
    public static final String CRASH_REPORTS_URL = "https://checkup-api.example/CheckUp/api/ReportClientCrashes";
    /**
     * The only value computed at run time. It is set once, when Constants is first initialized,
     * from the external storage root plus the platform separator; with a root of
     * "/storage/emulated/0" it becomes "/storage/emulated/0/aag_temp". Because it is not a
     * compile-time constant, reading it triggers that initialization, while reading the other
     * fields does not.
     */
    public static final String TEMP_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "aag_temp";
    /**
     * A String, not an int, so comparisons must use equals.
     */
    public static final String APP_SOURCE_ID = "2";
    /**
     * These three page links contain raw Hebrew path segments. They begin with the same text as
     * WEBSITE_URL but are written out in full rather than built from it.
     */
    public static final String RENT_LOCAL_WEBSITE_URL = "https://www.car-rental.example/השכרת-רכב-בארץ/";
    public static final String BUY_WEBSITE_URL = "https://www.car-rental.example/מכירת-רכב/";
    public static final String RENT_ABROAD_WEBSITE_URL = "https://www.car-rental.example/השכרת-רכב-בחול/";


    public static final int TIMEOUT = 15000;
    /**
     * The three request codes are kept distinct so that the activity-result callback can tell
     * which launched activity returned. Any new request code used by the same activity must avoid
     * 555, 777 and 999.
     */
    public static final int CAPTURE_IMAGE__FROM_CAMERA_ACTIVITY_REQUEST_CODE = 555;
    public static final int AQUIURE_IMAGE_FORM_GALLERY_ACTIVITY_REQUEST_CODE = 777;
    public static final int ACCIDENT_REPORT_ACTIVITY_REQUEST_CODE = 999;
    Context context;

    /**
     * Key strings, all distinct. The string value, not the field name, is what is matched, so
     * changing a value leaves anything kept under the old string unreachable through this
     * constant.
     */
    public static final class PrefsKeys {
        public static final String TOKEN = "token";
        public static final String INIT_DATA = "initData";
        public static final String USER = "userkey";
        public static final String LAST_POSITION = "last_position";
        public static final String LAST_ENTRY_ID = "last_entry_id";
        public static final String CRASH_DATA = "crashReport";
        public static final String EULA = "eula";
        public static final String IS_SAW_TUTORIAL = "is_saw_tutorial";
        public static final String IMAGES = "images";
        public static final String LAST_IMAGE_TYPE = "lasttype";
        public static final String FIRST_LAUNCH = "first_launch";
        public static final String LAST_ABSENCE_DATE = "last_absence_date";
        public static final String DEVICE_ID = "device_id";
    }

    /**
     * Ids 1 to 25 with no entry for 6. Several names match fields in MethodUrls, but nothing in
     * this class links an id to its URL. MethodUrls also has endpoints with no id, such as
     * UPDATE_DETAILS, and ATTENDANCE_REPORT here is named ATTENDANCE_REPORT_CALL there.
     */
    public static final class MethodIds {
        public static final int LOGIN = 1;
        public static final int INIT = 2;
        public static final int HAZARD_REPORT = 3;
        public static final int EXCEPTIONAL_REPORT = 4;
        public static final int ATTENDANCE_REPORT = 5;
        public static final int ENVIRONMENT_REPORT = 7;
        public static final int PUSH_TOKEN = 8;
        public static final int SMS_VERIFICATION = 9;

        public static final int SEARCH_NAVIGATE = 10;
        public static final int MESSAGE_TICKET = 11;
        public static final int MESSAGE_READ = 12;
        public static final int MESSAGE_EULA = 13;
        public static final int CARE_DAYS = 14;
        public static final int BANNER_CLICK = 15;
        public static final int SINGLE_MESSAGE_TICKET = 16;
        public static final int SHARE_DOCS = 17;
        public static final int CARE_ICON_FROM_APP = 18;
        public static final int CARE_ENTITLEMENT = 19;
        public static final int TICKET_UPDATE = 20;
        public static final int MANUFACTURE_BRAND = 21;
        public static final int UPDATE_CAR_DETAILS = 22;
        public static final int PRICE_LIST = 23;
        public static final int COUPON_CHECK = 24;
        public static final int UPDATE_PACKAGE = 25;
    }

    /**
     * Each entry is a constant expression, BASE_URL plus a suffix, so it is fixed at compile time.
     * For example HAZARD_REPORT becomes ".../CheckUp/api/Email/HazardReport". Suffixes keep their
     * exact casing, so "login" and "smsVerification" start lowercase while most others do not.
     */
    public static final class MethodUrls {
        public static final String LOGIN = BASE_URL + "login";
        public static final String INIT = BASE_URL + "init";
        public static final String HAZARD_REPORT = BASE_URL + "Email/HazardReport";
        public static final String UPDATE_DETAILS = BASE_URL + "UpdatePersonalDetails";
        public static final String UPDATE_DETAILS_WITH_IMAGE = BASE_URL + "UpdatePersonalDetailsWithImage";
        public static final String UPDATE_DRIVER_LICENSE_IMAGE = BASE_URL + "UpdateDriverLicenceImage";
        public static final String UPDATE_CAR_IMAGE = BASE_URL + "UpdateCarImage";
        public static final String UPDATE_CAR_DETAILS = BASE_URL + "UpdateCarDetails";
        public static final String UPDATE_DEFAULT_CAR = BASE_URL + "UpdateCarDefault";
        /**
         * SOS points at the "Hazard" endpoint, which is separate from HAZARD_REPORT's
         * "Email/HazardReport". The field name and the path do not match.
         */
        public static final String SOS = BASE_URL + "Hazard";
        /**
         * Ends in "Accident". It is a different endpoint from the top-level CRASH_REPORTS_URL,
         * which ends in "ReportClientCrashes".
         */
        public static final String CRASH_REPORT = BASE_URL + "Accident";
        public static final String SINGLE_MESSAGE_TICKET= BASE_URL + "SingleMessageTicket";

        public static final String EXCEPTIONAL_REPORT = BASE_URL + "Email/ExceptionalEventReport";
        public static final String MANAGER_REPORT = BASE_URL + "Email/ManagerReport";
        public static final String SUGGESTION = BASE_URL + "SuggestionBox";
        public static final String ATTENDANCE_REPORT_CALL = BASE_URL + "Report/Attendance";
        public static final String ENVIRONMENT_REPORT = BASE_URL + "Email/EnvironmentEventReport";
        public static final String SERVICE_CALL = BASE_URL + "TicketOpen";
        public static final String TICKET_CLOSE = BASE_URL + "TicketClose";
        public static final String TICKET_FEEDBACK = BASE_URL + "TicketFeedback";
        public static final String PUSH_TOKEN = BASE_URL + "UpdatePushToken";
        public static final String SMS_VERIFICATION = BASE_URL + "smsVerification";
        public static final String SEARCH_NAVIGATE = BASE_URL + "SearchNavigate";
        public static final String MESSAGE_TICKET = BASE_URL + "MessageTicket";
        public static final String MESSAGE_READ = BASE_URL + "UpdateMessageOpen";
        public static final String MESSAGE_EULA = BASE_URL + "termOfUseRefusal";
        public static final String TICKET_UPDATE = BASE_URL + "TicketChangeDate";
        public static final String MANUFACTURE_BRAND = BASE_URL + "tblManufacturerBrand";
        public static final String PRICE_LIST = BASE_URL + "PriceList";
        public static final String COUPON_CHECK = BASE_URL + "DiscountCheck";
        public static final String UPDATE_PACKAGE = BASE_URL + "UpdatePackage";


        /**
         * CARE_DAYS ("CareOpenDays") has id 14 in MethodIds, but CARE_CALLBACK ("CareSaveDay") on
         * the next line has no id there.
         */
        public static final String CARE_DAYS = BASE_URL + "CareOpenDays";
        public static final String CARE_CALLBACK = BASE_URL + "CareSaveDay";
        public static final String BANNER_CLICK = BASE_URL + "BannerClick";

        public static final String SHARE_CAR_DOCS = BASE_URL + "ShareDocs";
        public static final String CARE_ICON_FROM_APP = BASE_URL + "IconFromApp";
        public static final String CARE_ENTITLEMENT = BASE_URL + "CareEntitlement";
    }

    /**
     * ViewType.NORMAL is 2 while ActionbarTypes.NORMAL is 1. A bare NORMAL after a static import
     * is ambiguous, so always qualify it with the nested class.
     */
    public static final class ViewType{
        public static final int PICKER = 1;
        public static final int NORMAL = 2;
    }

    public static final class ActionbarTypes{
        public static final int NORMAL = 1;
        public static final int REPORT = 2;
    }

    /**
     * Slot numbers 1 to 57, contiguous and each used once. Most screens get a run of four slots,
     * for example Hazard_One to Hazard_Four at 28 to 31. The single images for the car are split
     * between 49 to 50 and 55 to 56, so no single number range covers them.
     */
    public static final class ImageTypes{
        public static final int Accident_Place_1 = 1;
        public static final int Accident_Place_2 = 2;
        public static final int Accident_Place_3 = 3;
        public static final int Accident_Place_4 = 4;

        public static final int Other_Driver_Licence = 5;
        public static final int Other_Driver_Licence_2 = 6;
        public static final int Other_Driver_Car_Licence = 7;
        public static final int Other_Driver_Car_Licence_2 = 8;


        public static final int Other_Driver_insurance = 9;
        public static final int Other_Driver_insurance_2 = 10;

        public static final int Injured_1 = 11;
        public static final int Injured_2 = 12;
        public static final int Injured_3 = 13;
        public static final int Injured_4 = 14;

        public static final int witness_1 = 15;
        public static final int witness_2 = 16;
        public static final int witness_3 = 17;
        public static final int witness_4 = 18;

        public static final int My_Car_1 = 19;
        public static final int My_Car_2 = 20;
        public static final int My_Car_3 = 21;
        public static final int My_Car_4 = 22;

        public static final int Other_Driver_Car_1 = 23;
        public static final int Other_Driver_Car_2 = 24;
        public static final int Other_Driver_Car_3 = 25;
        public static final int Other_Driver_Car_4 = 26;


        public static final int Signature = 27;

        public static final int Hazard_One = 28;
        public static final int Hazard_Two = 29;
        public static final int Hazard_Three = 30;
        public static final int Hazard_Four = 31;

        public static final int Event_One = 32;
        public static final int Event_Two = 33;
        public static final int Event_Three = 34;
        public static final int Event_Four = 35;

        public static final int ServiceCall_1 = 36;
        public static final int ServiceCall_2 = 37;
        public static final int ServiceCall_3 = 38;
        public static final int ServiceCall_4 = 39;

        public static final int TicketClose_1 = 40;
        public static final int TicketClose_2 = 41;
        public static final int TicketClose_3 = 42;
        public static final int TicketClose_4 = 43;

        public static final int CarCare_1 = 44;
        public static final int CarCare_2 = 45;
        public static final int CarCare_3 = 46;
        public static final int CarCare_4 = 47;

        public static final int ProfileImage = 48;
        public static final int CarImage = 49;
        public static final int DriverLicenseImage = 50;

        public static final int CarCareOther_1 = 51;
        public static final int CarCareOther_2 = 52;
        public static final int CarCareOther_3 = 53;
        public static final int CarCareOther_4 = 54;
        public static final int CarLicenseImage = 55;
        public static final int CarInsuranceImage = 56;
        public static final int ContactImage = 57;
    }

    /**
     * Has its own numbering, 1 to 3, separate from ImageTypes. For example, 1 here is
     * CAR_IMAGE_TYPE but ImageTypes value 1 is Accident_Place_1, and the matching ImageTypes
     * entries are CarImage 49, CarLicenseImage 55 and CarInsuranceImage 56. Passing a value from
     * one group where the other is expected silently changes its meaning.
     */
    public static final class carImageType{
        public static final int CAR_IMAGE_TYPE = 1;
        public static final int CAR_LICENCE_TYPE = 2;
        public static final int CAR_INSURANCE_TYPE = 3;
    }

    /**
     * Nothing in this class maps an ImageTypes value to a file name. The field names differ in
     * places (Hazard_One against Hazard_1, DriverLicenseImage against DriverLicenceImage,
     * ContactImage against ContactUs). Some file names differ from their fields too: witness_1
     * gives "Witness_1.jpg", ServiceCall_1 gives "TicketOpenImage_1.jpg" and ProfileImage gives
     * "UserImage.jpg". Casing inside the strings matters on case-sensitive file systems.
     */
    public static final class ImageFileNames{
        public static final String Accident_Place_1 = "Accident_Place_1.jpg";
        public static final String Accident_Place_2 = "Accident_Place_2.jpg";
        public static final String Accident_Place_3 = "Accident_Place_3.jpg";
        public static final String Accident_Place_4 = "Accident_Place_4.jpg";
        public static final String DriverLicenceImage = "licenceImage.jpg";
        public static final String CarImage = "CarImage.jpg";

        public static final String Other_Driver_Licence = "Other_Driver_Licence_1.jpg";
        public static final String Other_Driver_Licence_2 = "Other_Driver_Licence_2.jpg";
        public static final String Other_Driver_Car_Licence = "Other_Driver_Car_Licence_1.jpg";
        public static final String Other_Driver_Car_Licence_2 = "Other_Driver_Car_Licence_2.jpg";


        public static final String Other_Driver_Insurance_1 = "Other_Driver_Insurance_1.jpg";
        public static final String Other_Driver_Insurance_2 = "Other_Driver_Insurance_2.jpg";


        public static final String Injured_1 = "Injured_1.jpg";
        public static final String Injured_2 = "Injured_2.jpg";
        public static final String Injured_3 = "Injured_3.jpg";
        public static final String Injured_4 = "Injured_4.jpg";

        public static final String witness_1 = "Witness_1.jpg";
        public static final String witness_2 = "Witness_2.jpg";
        public static final String witness_3 = "Witness_3.jpg";
        public static final String witness_4 = "Witness_4.jpg";

        public static final String My_Car_1 = "My_Car_1.jpg";
        public static final String My_Car_2 = "My_Car_2.jpg";
        public static final String My_Car_3 = "My_Car_3.jpg";
        public static final String My_Car_4 = "My_Car_4.jpg";

        public static final String Other_Driver_Car_1 = "Other_Driver_Car_1.jpg";
        public static final String Other_Driver_Car_2 = "Other_Driver_Car_2.jpg";
        public static final String Other_Driver_Car_3 = "Other_Driver_Car_3.jpg";
        public static final String Other_Driver_Car_4 = "Other_Driver_Car_4.jpg";


        public static final String Signature = "My_Signature.jpg";

        public static final String Hazard_1 = "hazard_1.jpg";
        public static final String Hazard_2 = "hazard_2.jpg";
        public static final String Hazard_3 = "hazard_3.jpg";
        public static final String Hazard_4 = "hazard_4.jpg";

        public static final String Event_1 = "event_1.jpg";
        public static final String Event_2 = "event_2.jpg";
        public static final String Event_3 = "event_3.jpg";
        public static final String Event_4 = "event_4.jpg";


        public static final String ServiceCall_1 = "TicketOpenImage_1.jpg";
        public static final String ServiceCall_2 = "TicketOpenImage_2.jpg";
        public static final String ServiceCall_3 = "TicketOpenImage_3.jpg";
        public static final String ServiceCall_4 = "TicketOpenImage_4.jpg";

        public static final String TicketClose_1 = "TicketClose_1.jpg";
        public static final String TicketClose_2 = "TicketClose_2.jpg";
        public static final String TicketClose_3 = "TicketClose_3.jpg";
        public static final String TicketClose_4 = "TicketClose_4.jpg";

        public static final String CarCare_1 = "CarCareImage_1.jpg";
        public static final String CarCare_2 = "CarCareImage_2.jpg";
        public static final String CarCare_3 = "CarCareImage_3.jpg";
        public static final String CarCare_4 = "CarCareImage_4.jpg";

        public static final String CarCareOther_1 = "CarCareOtherImage_1.jpg";
        public static final String CarCareOther_2 = "CarCareOtherImage_2.jpg";
        public static final String CarCareOther_3 = "CarCareOtherImage_3.jpg";
        public static final String CarCareOther_4 = "CarCareOtherImage_4.jpg";

        public static final String CarlicenceImage = "CarlicenceImage.jpg";
        public static final String CarInsuranceImage = "CarInsuranceImage.jpg";
        public static final String ContactUs = "ContactUsImage.jpg";
        public static final String ProfileImage = "UserImage.jpg";

    }

    /**
     * Field codes 1 to 52, contiguous and each used once. They are grouped by section of the
     * accident report, but the grouping is not strict: see the entries from 43 onward.
     */
    public static final class  CrashFieldTypes{
        public static final int GPS_LOCATION = 1;
        public static final int CITY_ROAD = 2;
        public static final int STREET = 3;
        public static final int HOUSE_NUMBER = 4;
        public static final int EVENT_DESCRIPTION = 5;
        public static final int HAS_POLICE = 6;
        public static final int COP_STATION = 7;
        public static final int COP_NAME = 8;
        public static final int THIRD_PARTY_OWNER_NAME = 9;
        public static final int THIRD_PARTY_OWNER_ID = 10;
        public static final int THIRD_PARTY_OWNER_MAIL = 11;
        public static final int THIRD_PARTY_OWNER_NO = 12;
        public static final int THIRD_PARTY_OWNER_ADDRESS = 13;
        public static final int THIRD_PARTY_OWNER_PHONE = 14;
        public static final int THIRD_PARTY_OWNER_CAR_TYPE = 15;
        public static final int THIRD_PARTY_OWNER_CAR_NUMBER = 16;
        public static final int THIRD_PARTY_OWNER_INSURANCE_COMPANY = 17;
        public static final int THIRD_PARTY_OWNER_POLICY_NUMBER = 18;
        public static final int MY_DETAILS_NAME = 19;
        public static final int MY_DETAILS_ID = 20;
        public static final int MY_DETAILS_PHONE = 21;
        public static final int MY_DETAILS_MAIL = 22;
        public static final int MY_DETAILS_SECOND_MAIL = 23;
        public static final int MY_DETAILS_LICENSE_EXPIRE = 24;
        public static final int MY_DETAILS_LICENSE_TYPE = 25;
        public static final int MY_VEHICLE_MANUFATURE = 26;
        public static final int MY_VEHICLE_MODEL = 27;
        public static final int MY_VEHICLE_YEAR = 28;
        public static final int MY_VEHICLE_CAR_NUMBER = 29;
        public static final int MY_INSURANCE_COMPANY = 30;
        public static final int MY_INSURANCE__POLICY_NUMBER = 31;
        public static final int MY_INSURANCE__EXPIRE = 32;

        public static final int CASUALTY_NAME = 33;
        public static final int CASUALTY_ID = 34;
        public static final int CASUALTY_ADDRESS = 35;
        public static final int CASUALTY_PHONE = 36;

        public static final int WINTESS_NAME = 37;
        public static final int WINTESS_ID = 38;
        public static final int WINTESS_ADDRESS = 39;
        public static final int WINTESS_PHONE = 40;

        public static final int MY_VEHICLE_DAMAGE_REMARKS = 41;
        public static final int OTHER_CAR_DAMAGE_REMARKS = 42;

        /**
         * Codes from 43 onward sit apart from the sections their names belong to. A test for
         * casualty fields written as 33 to 36 misses CASUALTY_MORE at 44, and one for witness
         * fields written as 37 to 40 misses WINTESS_MORE at 45.
         */
        public static final int THIRD_PARTY_INVOLVE = 43;
        public static final int CASUALTY_MORE = 44;
        public static final int WINTESS_MORE = 45;
        public static final int THIRD_PARTY_DRIVER_LICENSE_NUMBER = 46;

        public static final int HAS_OTHER_DRIVER = 47;
        public static final int OTHER_DRIVER = 48;
        public static final int OTHER_DRIVER_NAME = 49;
        public static final int OTHER_DRIVER_ID = 50;
        public static final int OTHER_DRIVER_LICENSE_NUM = 51;
        public static final int OTHER_DRIVER_MOBILE_NUM = 52;
    }

    /**
     * Unlike most groups here, these codes start at 0 and run without gaps to 15.
     */
    public static final class CrashFragmentTypes{
        public static final int CRASH_EXPLAIN = 0;
        public static final int CRASH_EVENT_INFO = 1;
        public static final int THIRD_PARTY = 2;
        public static final int MY_DETAILS = 3;
        public static final int CASUALTY_INFO = 4;
        public static final int CAR_DAMAGE = 5;
        public static final int SIGNATURE = 6;
        public static final int CRASH_SELECT = 7;
        public static final int REAL_TIME_PREVIEW = 8;
        public static final int REAL_TIME = 9;
        public static final int CASUALTY_HELP = 10;
        public static final int SHARE_HELP = 11;
        public static final int DETAILS_HELP = 12;
        public static final int INSURANCE_HELP = 13;
        public static final int RIGHTS_HELP = 14;
        public static final int RIGHTS_WEBVIEW = 15;
    }

    /**
     * Codes 1 to 56, each used once. The declaration order is not numeric, since IMAGE 31 is
     * listed before THANKS 30. Several names repeat other groups with other values:
     * SEARCH_NAVIGATE is 16 here but 10 in MethodIds, and HAZARD_REPORT is 5 here but 3 there.
     */
    public static final class FragmentTypes{
        public static final int MAIN = 1;
        public static final int PERSONAL_DETAILS = 2;
        public static final int SERVICE_CALL = 3;
        public static final int OTHER_SERVICE_CALL = 4;
        public static final int HAZARD_REPORT = 5;
        public static final int REPORT_EVENT = 6;
        public static final int MANAGER_REPORT = 7;
        public static final int CLOCK_REPORT = 8;
        public static final int ENVIRONMENT_REPORT = 9;
        public static final int HUMAN_RESOURCE = 10;
        public static final int SAFETY = 11;
        public static final int VEHICLE = 12;
        public static final int ENVIRONMENT = 13;
        public static final int IDEA = 14;
        public static final int TICKET_STATUS = 15;
        public static final int SEARCH_NAVIGATE = 16;
        public static final int MY_CAR = 17;
        public static final int CAR_BOOK = 18;
        public static final int SOS = 19;
        public static final int MESSAGES = 20;
        public static final int RATE_TICKET = 21;
        public static final int TICKET_CLOSE = 22;
        public static final int MESSAGE = 23;
        public static final int SEARCH_NAVIGATE_RESULTS = 24;
        public static final int QUESTION_AND_ANSWER = 25;
        public static final int KILOMETER = 26;
        public static final int DATE = 27;
        public static final int CARE_DETAILS = 28;
        public static final int ADDRESS = 29;
        /**
         * Declared before THANKS although its value, 31, is one higher.
         */
        public static final int IMAGE = 31;
        public static final int THANKS = 30;
        public static final int TICKET_CLOSE_THANKS = 32;
        public static final int TICKET = 33;
        public static final int GARAGE_SERVICE = 34;
        public static final int TICKET_CANCEL = 35;
        public static final int CONTACT = 36;
        public static final int CARE_CITY = 37;
        public static final int CARE_OTHER = 38;
        public static final int ACCESSORIES = 39;
        public static final int REPLACEMENT_CAR = 40;
        public static final int UPDATE_PROFILE = 41;
        public static final int UPDATE_CAR = 42;
        public static final int SERVICE_PLAN_SELECTION = 43;
        public static final int STARTER_SERVICE_PLAN = 44;
        public static final int SELECT_SERVICE_PLAN = 45;
        public static final int GOLD_SERVICE_PLAN = 46;
        public static final int PLATINUM_SERVICE_PLAN = 47;
        public static final int CLUB_MESSAGES = 48;
        public static final int CAR_DELIVERY = 49;
        public static final int CARE_SELECT_GARAGE = 50;
        public static final int CARE_HOME = 51;
        public static final int TYRE_FIX_SERVICE_PLAN = 52;
        public static final int TYRE_DEAL_SERVICE_PLAN = 53;
        public static final int CARE_WASHING_PREVIEW = 54;
        public static final int CARE_WASHING_TYPE = 55;
        public static final int AVIS_PREMIUM_SERVICE_PLAN = 56;
    }

    public static final class PersonalInfoItemTypes{
        public static final int  PERSONAL_DETAILS = 1;
        public static final int  CAR_DETAILS = 2;
        public static final int  INSURANCE = 3;
    }

    /**
     * DATE here is 4, while FragmentTypes.DATE is 27. Qualify it whenever both classes are in
     * scope.
     */
    public static final class  CrashAdapterItemTypes{
        public static final int  REGULAR = 1;
        public static final int  CHECK_BOX = 2;
        public static final int  MULTI_LINE = 3;
        public static final int DATE = 4;
    }

    /**
     * Sparse codes in steps of 5, in bands: 10 to 15, 100 to 115, 150 to 175 and 500 to 525.
     * Declaration order is not numeric (FUEL_RUN_OUT 100 comes after 115, LIGHT 505 after BRAKES
     * 510, and AC 515 is last). The values are too spread out to serve as array indexes, so they
     * must be matched one by one, as in a switch.
     */
    public static final class ServiceCallTransportationCodes{
        public static final int TRANSPORTATION_SOS = 10;
        public static final int TRANSPORTATION_CAR_ACCIDENT = 15;
        public static final int TRANSPORTATION_CAR_NOT_START = 105;
        public static final int TRANSPORTATION_ROAD_WHEEL_CHANGE = 110;
        public static final int TRANSPORTATION_ROAD_CAR_STUCK = 115;
        public static final int TRANSPORTATION_FUEL_RUN_OUT = 100;
        public static final int TRANSPORTATION_WIPERS = 500;
        public static final int TRANSPORTATION_BRAKES = 510;
        public static final int TRANSPORTATION_LIGHT = 505;
        public static final int TRANSPORTATION_TIRES = 520;
        public static final int TRANSPORTATION_OTHER = 525;
        public static final int TRANSPORTATION_CARE_DAY = 150;

        public static final int TRANSPORTATION_CARE_DAY_MALFUNCTION = 155;
        public static final int TRANSPORTATION_CARE_DAY_WASHING = 160;
        public static final int TRANSPORTATION_CARE_DAY_TEST = 165;
        public static final int TRANSPORTATION_CARE_DAY_TIRE = 170;
        public static final int TRANSPORTATION_CARE_WINTER_CHECK = 175;

        public static final int TRANSPORTATION_AC = 515;
    }

    /**
     * Hebrew display labels. They do not pair one to one with the int codes above: labels such as
     * WARNING_LIGHT, BATTERY, GEAR and ENGINE have no int constant of that name, and codes such as
     * TIRES, AC and the CARE_DAY entries have no label here.
     */
    public static final class ServiceCallTransportationCodesStr{
        public static final String TRANSPORTATION_SOS_TEXT = "דיווח SOS מצוקה";
        public static final String TRANSPORTATION_WARNING_LIGHT_TEXT = "נורות אזהרה";
        public static final String TRANSPORTATION_ROAD_CAR_STUCK_TEXT = "רכב תקוע בצד הדרך";
        public static final String TRANSPORTATION_BATTERY_TEXT = "מצבר";
        public static final String TRANSPORTATION_ROAD_WHEEL_CHANGE_TEXT = "החלפת גלגל בדרך";
        public static final String TRANSPORTATION_CAR_ACCIDENT_TEXT = "דיווח תאונת דרכים";
        public static final String TRANSPORTATION_GEAR_TEXT = "גיר";
        public static final String TRANSPORTATION_CAR_NOT_START_TEXT = "רכב לא מניע";
        public static final String TRANSPORTATION_OTHER_TEXT = "אחר";
        public static final String TRANSPORTATION_ENGINE_TEXT = "בעיית מנוע";
        public static final String TRANSPORTATION_BRAKES_TEXT = "בלמים";
        public static final String TRANSPORTATION_LIGHT_TEXT = "נורות";
        public static final String TRANSPORTATION_FUEL_RUN_OUT_TEXT = "נגמר לי הדלק";
        public static final String TRANSPORTATION_WIPERS_TEXT = "מגבים";
    }

    /**
     * A second label set whose field names overlap the class above. TRANSPORTATION_SOS_TEXT and
     * TRANSPORTATION_CAR_ACCIDENT_TEXT exist in both with different text, so the class used
     * decides what is shown. TRANSPORTATION_CARE_DAY_TIRES and the WIPERS and AC entries have no
     * _TEXT suffix.
     */
    public static final class ServiceCallTransportationStr{
        public static final String TRANSPORTATION_CAR_ACCIDENT_TEXT = "דוח תאונת דרכים";
        public static final String TRANSPORTATION_SOS_TEXT = "סיוע טלפוני";
        public static final String TRANSPORTATION_FUEL_END_TEXT = "שירותי דרך - נגמר לי הדלק";
        public static final String TRANSPORTATION_CAR_STUCK_TEXT = "שירותי דרך - רכב תקוע בצד הדרך";
        public static final String TRANSPORTATION_BATTERY_TEXT = "שירותי דרך - מצבר";
        public static final String TRANSPORTATION_REPLACE_TYRE_TEXT = "שירותי דרך - החלפת גלגל בדרך";
        public static final String TRANSPORTATION_BRAKES_TEXT = "שירותי דרך - בלמים";
        public static final String TRANSPORTATION_GEAR_TEXT = "שירותי דרך - תיבת הילוכים";
        public static final String TRANSPORTATION_NOT_START_TEXT = "שירותי דרך - רכב לא מניע";
        public static final String TRANSPORTATION_OTHER_TEXT = "שירותי דרך - אחר";
        public static final String TRANSPORTATION_CARE_DAY_TEXT = "שירותי מוסך - הזמנת טיפול תקופתי";
        public static final String TRANSPORTATION_CARE_DAY_MALFUNCTION_TEXT = "שירותי מוסך - תקלה ברכב";
        public static final String TRANSPORTATION_CARE_DAY_TIRES = "שירותי מוסך - צמיגים";
        public static final String TRANSPORTATION_CARE_DAY_WIPERS= "שירותי מוסך - בדיקת מגבים";
        public static final String TRANSPORTATION_CARE_DAY_AC= "שירותי מוסך - בדיקת מזגן";
        public static final String TRANSPORTATION_BRAKES_CHECK_TEXT= "שירותי מוסך - בדיקת בלמים";
        public static final String TRANSPORTATION_CARE_DAY_WINTER_TEXT= "שירותי מוסך - בדיקת מוכנות לחורף";
        public static final String TRANSPORTATION_OTHER_CHECK_TEXT= "שירותי מוסך - בדיקת אחר";
        public static final String TRANSPORTATION_CARE_DAY_ACCESSORIES_TEXT= "שירותי מוסך - אביזרים";
        public static final String TRANSPORTATION_CARE_DAY_TEST_TEXT= "שירותי מוסך - שירותי מכון רישוי (טסט)";
        public static final String TRANSPORTATION_CARE_DAY_WASHING_TEXT= "שטיפת רכב";
    }

    /**
     * Codes 1 to 21 with 12, 17 and 18 unassigned, so a loop over 1 to 21 must skip them. EMAIL is
     * 2 here but 3 in InputType.
     */
    public static final class PersonalInfoType{
        public static final int NAME = 1;
        public static final int EMAIL = 2;
        public static final int CELL_PHONE = 3;
        public static final int ID = 4;
        public static final int LICENSE_DATE = 5;
        public static final int LICENSE_TYPE = 6;
        public static final int BUSINESS = 7;
        public static final int COMPANY_NAME = 8;
        public static final int CAR_OFFICER_EMAIL = 9;
        public static final int MANUFACTURER = 10;
        public static final int CAR_NUMBER = 11;
        public static final int INSURANCE_COMPANY_NAME = 13;
        public static final int INSURANCE_NUMBER = 14;
        public static final int INSURANCE_DATE = 15;
        public static final int LICENSE_NUMBER = 16;
        public static final int CAR_LICENSE_EXPIRE_DATE = 19;
        public static final int DRIVERS_LICENSE_EXPIRE_DATE = 20;
    }

    /**
     * Shares its simple name with android.text.InputType, so a file importing both must fully
     * qualify one. These are the app's own codes, not Android input-type flags, even though 1 and
     * 2 happen to match Android's text and number classes.
     */
    public static final class InputType{
        public static final int TEXT = 1;
        public static final int NUMBER = 2;
        public static final int EMAIL = 3;
    }

    /**
     * Consecutive codes, so BASIC_WASH + 1 is PLUS_WASH. The wash products in ProductsCodes use a
     * separate numbering (25, 28 and 31).
     */
    public static final class CarWashTypes{
        public static final int BASIC_WASH = 1601;
        public static final int PLUS_WASH = 1602;
        public static final int PREMIUM_WASH = 1603;
    }

    /**
     * Codes 16 to 19, 21 to 24 and 34 to 37 are unassigned. Each wash tier takes three consecutive
     * codes, in the order base, DISCOUNT_PER and WITH_DISCOUNT; for example SPLASH_PLUS is 28,
     * SPLASH_PLUS_DISCOUNT_PER is 29 and SPLASH_PLUS_WITH_DISCOUNT is 30.
     */
    public static final class ProductsCodes{
        public static final int STARTER_PLAN = 1;

        public static final int TIRE_FIX = 2;
        public static final int FUEL_SUPPLY = 3;
        public static final int ENGINE_STATRT_OR_BATTERY_REPLACE = 4;
        public static final int ROAD_WHEEL_REPLACE = 5;

        public static final int WINTER_CHECK = 6;
        public static final int GOLD_PLAN = 7;
        public static final int PLATINUM_PLAN = 8;
        public static final int TOW_OR_TECHNITION = 9;
        public static final int GARAGE_CAR_TRANSPORT = 10;
        public static final int TEST_CAR_TRANSPORT = 11;
        public static final int TEST_CAR_SERVICE = 12;
        public static final int ENGINE_OIL = 13;
        public static final int CAR_START = 14;
        public static final int ROAD_WHEEL_CHANGE = 15;
        public static final int TIRE_DEAL_PLAN = 20;
        public static final int SPLASH_BASIC = 25;
        public static final int SPLASH_BASIC_DISCOUNT_PER = 26;
        public static final int SPLASH_BASIC_WITH_DISCOUNT = 27;

        public static final int SPLASH_PLUS = 28;
        public static final int SPLASH_PLUS_DISCOUNT_PER = 29;
        public static final int SPLASH_PLUS_WITH_DISCOUNT = 30;

        public static final int SPLASH_PREMIUM = 31;
        public static final int SPLASH_PREMIUM_DISCOUNT_PER = 32;
        public static final int SPLASH_PREMIUM_WITH_DISCOUNT = 33;
        public static final int AVIS_PREMIUM = 38;
    }

    public static final class ProductBillingType{
        public static final int MONTHLY_BILL = 1;
        public static final int ONE_TIME_CHARGE = 2;
    }

    /**
     * TICKET_CLOSE is 3 here, 22 in FragmentTypes, and an endpoint string in MethodUrls: one name
     * with three meanings depending on the class used.
     */
    public static final class TicketStatusCodes{
        public static final int TICKET_OPEN = 1;
        public static final int TICKET_IN_PROCESS = 2;
        public static final int TICKET_CLOSE = 3;
    }

    /**
     * Code 3 is unassigned. MessagesCodesStr below has five English labels matched only by name,
     * and nothing here pairs them with these four codes.
     */
    public static final class MessagesCodes{
        public static final int MESSAGE_TRANSPORTATION = 1;
        public static final int MESSAGE_SPECIAL = 2;
        public static final int MESSAGE_SYSTEM = 4;
        public static final int MESSAGE_GUIDE = 5;
    }

    public static final class MessagesCodesStr{
        public static final String MESSAGE_TRANSPORTATION_TEXT = "Transportation Message";
        public static final String MESSAGE_BUILDING_MAINTANCE_TEXT = "Building Message";
        public static final String MESSAGE_SECURITY_SAFETY_TEXT = "Security  Message";
        public static final String MESSAGE_HR_TEXT = "HR Message";
        public static final String MESSAGE_SYSTEM_TEXT = "System Message";
    }


    /**
     * Declared out of numeric order, but the values run without gaps from ENTRANCE 1 through
     * RESERVE_DUTY_ABSENCE 5.
     */
    public static final class AbsenceCodes{
        public static final int DAY_OFF_ABSENCE = 4;
        public static final int SICK_ABSENCE = 3;
        public static final int ENTRANCE = 1;
        public static final int EXIT = 2;
        public static final int RESERVE_DUTY_ABSENCE = 5;
    }

    /**
     * Provider ids kept as Strings, so comparisons must use equals. Whole-string comparison also
     * keeps "10" from matching "1".
     */
    public static final class SearchNavigateDisableProvider{
        public static final String ELDAN = "3";
        public static final String ELDAN_GISHUR = "4";
        public static final String KIA_ELDAN = "10";
    }

    /**
     * Declared out of numeric order. SUCCESS is 100 and every failure code listed is 200 or
     * higher; WRONG_TOKEN 200 sits just below WRONG_CREDENTIALS 201.
     */
    public static final class ServerCodes{
        public static final int SUCCESS = 100;
        public static final int WRONG_CREDENTIALS = 201;
        public static final int WRONG_TOKEN = 200;
        public static final int WRONG_APP_SOURCE = 205;
        public static final int WRONG_PHONE_NUMBER = 206;
        public static final int PARSE_ERROR = 500;
        public static final int GENERAL_ERROR = 900;
        public static final int WRONG_PERSONAL_DETAILS = 600;

        public static final int WRONG_ARGUMENTS = 300;
        public static final int CANT_SEND_EMAIL = 400;
    }

    /**
     * Numbered from 101, apart from the small codes in other groups.
     */
    public static final class BannerTypes{
        public static final int MAIN_BANNER = 101;
        public static final int SEARCH_NAVIGATE_BANNER = 102;
    }
}
