/*
 * Builds authenticated requests for a REST backend and starts background tasks that send them.
 * Each public method fills a payload object and passes it to createCustomRequest. That method
 * wraps the payload with the stored access token and device id in a ServerRequest and serializes
 * it with Gson into a ServerRequestData that also carries the callback. The request then goes
 * either through handleRequest, which runs an HttpRequestTask, or straight into a new
 * ReportTaskWithImageUpload. Several methods read the "initData" object cached in SharedData and
 * call getDefaultCar() on it, so that object must already be stored.
 */
package com.talvitix.checkup.async;

import android.content.Context;
import android.location.Location;

import com.talvitix.checkup.R;
import com.talvitix.checkup.managers.CrashReportManager;
import com.talvitix.checkup.managers.ManagerReportHelper;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.models.AttendanceReport;
import com.talvitix.checkup.models.EnvironmentEvent;
import com.talvitix.checkup.models.ExceptionalEvent;
import com.talvitix.checkup.models.HazardReport;
import com.talvitix.checkup.models.ManagerReport;
import com.talvitix.checkup.models.Suggestion;
import com.talvitix.checkup.objects.Address;
import com.talvitix.checkup.objects.AttendanceReportRequest;
import com.talvitix.checkup.objects.BannerClickData;
import com.talvitix.checkup.objects.CareCallBackData;
import com.talvitix.checkup.objects.CareEntitlement;
import com.talvitix.checkup.objects.CareOpenDays;
import com.talvitix.checkup.objects.CouponCheck;
import com.talvitix.checkup.objects.EulaData;
import com.talvitix.checkup.objects.FeedbackData;
import com.talvitix.checkup.objects.GenericRequest;
import com.talvitix.checkup.objects.IconFromApp;
import com.talvitix.checkup.objects.IconFromAppData;
import com.talvitix.checkup.objects.IdeaData;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.objects.LoginData;
import com.talvitix.checkup.objects.MessageRead;
import com.talvitix.checkup.objects.PushTokenData;
import com.talvitix.checkup.objects.ReportRequest;
import com.talvitix.checkup.objects.RequestData;
import com.talvitix.checkup.objects.SearchNavigateData;
import com.talvitix.checkup.objects.ServerRequest;
import com.talvitix.checkup.objects.ServerRequestData;
import com.talvitix.checkup.objects.ShareDocs;
import com.talvitix.checkup.objects.SingleMessageTicketData;
import com.talvitix.checkup.objects.SmsVerificationData;
import com.talvitix.checkup.objects.TicketCloseData;
import com.talvitix.checkup.objects.TicketUpdate;
import com.talvitix.checkup.objects.UpdateCarDetails;
import com.talvitix.checkup.objects.UpdateCarImageData;
import com.talvitix.checkup.objects.UpdateDetailsRequest;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.SingletonGson;
import com.google.gson.Gson;

import java.util.Collections;

public class ServerManager {

	/**
	 * Set only by init; getInstance returns null until init has run, and each later init call
	 * replaces the instance.
	 */
	private static ServerManager instance;
	/**
	 * Kept for the manager's lifetime; used for the localized "other" label and for building crash
	 * reports.
	 */
	Context appContext;
	SharedData sharedData;
	/**
	 * Holds only the most recently started upload task; starting a new one overwrites the
	 * reference without cancelling the previous task.
	 */
	ReportTaskWithImageUpload imageUploadTask;
	/**
	 * The single plain request task that handleRequest tracks; a new handleRequest call cancels it
	 * before replacing it.
	 */
	HttpRequestTask task;
	Gson gson;
	/**
	 * Set to true only when handleRequest replaces an existing task; nothing in this class resets
	 * it.
	 */
	boolean taskRunning;
	HttpCallback mCallback;
	boolean initCalled;

	public static ServerManager getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance = new ServerManager(context);
	}

	private ServerManager(Context context) {
		super();
		sharedData = SharedData.getInstance(context);
		gson = SingletonGson.getInstance();
		this.appContext = context;
	}

	public void sendSuggestion(Suggestion suggestion, final HttpCallback callback) {
		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/SuggestionBox", suggestion, false);

		// Sent through the upload task even though the payload is not wrapped as a report and no
		// method id is set.
		imageUploadTask = new ReportTaskWithImageUpload(srd);
		imageUploadTask.execute();
	}

	public void reportExceptionalEvent(ExceptionalEvent event, final HttpCallback callback) {
		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/Email/ExceptionalEventReport", event, true);
		srd.setMethodId(4);
		srd.hasImages = true;
		imageUploadTask = new ReportTaskWithImageUpload(srd);
		imageUploadTask.execute();
	}

	public void reportEnvironmentEvent(EnvironmentEvent event, final HttpCallback callback) {
		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/Email/EnvironmentEventReport", event, true);
		srd.setMethodId(7);
		srd.hasImages = true;
		imageUploadTask = new ReportTaskWithImageUpload(srd);
		imageUploadTask.execute();
	}

	public void updatePersonalDetails(final HttpCallback callback) {
		UpdateDetailsRequest updateDetailsRequest = new UpdateDetailsRequest();
		updateDetailsRequest.vwUserDetail = UserManager.getExistingUser();
		SharedData sd = SharedData.getInstance();
		// Throws a NullPointerException at getDefaultCar() if no "initData" has been cached yet.
		InitResponse initData = (InitResponse) sd.getObject("initData",
				InitResponse.class);
		updateDetailsRequest.vwCar = initData.getDefaultCar();
		
		// Same payload as updatePersonalDetailsWithImage minus the updateUserImage flag, but it
		// goes through handleRequest instead of the upload task.
		ServerRequestData srd = createCustomRequest(callback, "https://api.example/CheckUp/api/UpdatePersonalDetails", updateDetailsRequest, false);
		handleRequest(srd);
	}
	

	public void updatePersonalDetailsWithImage(boolean updateUserImage, final HttpCallback callback) {
		UpdateDetailsRequest updateDetailsRequest = new UpdateDetailsRequest();
		updateDetailsRequest.vwUserDetail = UserManager.getExistingUser();
		SharedData sd = SharedData.getInstance();
		InitResponse initData = (InitResponse) sd.getObject("initData",
				InitResponse.class);
		updateDetailsRequest.vwCar = initData.getDefaultCar();
		updateDetailsRequest.updateUserImage = updateUserImage;
		
		ServerRequestData srd = createCustomRequest(callback, "https://api.example/CheckUp/api/UpdatePersonalDetailsWithImage", updateDetailsRequest, false);
		imageUploadTask = new ReportTaskWithImageUpload(srd);
		imageUploadTask.execute();
	}

	public void updateCarImage(String carId, int type, int position, final HttpCallback callback) {
		UpdateCarImageData updateCarData = new UpdateCarImageData();
		//todo: handle exceptions of NullPointer and NumberFormat
		updateCarData.carID = Integer.parseInt(carId);
		updateCarData.ImageType = type;


		ServerRequestData srd = createCustomRequest(callback, "https://api.example/CheckUp/api/UpdateCarImage", updateCarData, false);
		// The position argument is passed only to the upload task; this class does not read it.
		imageUploadTask = new ReportTaskWithImageUpload(srd, position);
		imageUploadTask.execute();
	}

	public void updateDriverLicenseImage(final HttpCallback callback) {
		// An empty Object is used as the payload, so the envelope carries only the token and
		// device id besides that empty object.
		ServerRequestData srd = createCustomRequest(callback, "https://api.example/CheckUp/api/UpdateDriverLicenceImage", new Object(), false);
		imageUploadTask = new ReportTaskWithImageUpload(srd);
		imageUploadTask.execute();
	}

	public void updateDefaultCar(String carId, final HttpCallback callback) {
		UpdateCarImageData updateCarData = new UpdateCarImageData();
		// Integer.parseInt throws NumberFormatException for a null or non-numeric carId before any
		// request is built.
		updateCarData.carID = Integer.parseInt(carId);

		ServerRequestData srd = createCustomRequest(callback, "https://api.example/CheckUp/api/UpdateCarDefault", updateCarData, false);
		srd.setMethodId(1);

		handleRequest(srd);

	}

	public void getManufactureBrand(final HttpCallback callback) {
		// A null payload is passed, so the envelope's data part is null when serialized.
		ServerRequestData serverRequestData = createCustomRequest(callback, "https://api.example/CheckUp/api/tblManufacturerBrand", null, false);
		serverRequestData.setMethodId(21);
		handleRequest(serverRequestData);
	}
	public void getPriceList(final HttpCallback callback) {
		ServerRequestData serverRequestData = createCustomRequest(callback, "https://api.example/CheckUp/api/PriceList", null, false);
		serverRequestData.setMethodId(23);
		handleRequest(serverRequestData);
	}
	public void CouponCheck(String priceListIDs, String couponCode ,final HttpCallback callback) {
		CouponCheck couponCheck = new CouponCheck();
		couponCheck.PriceListIDs = priceListIDs;
		couponCheck.CouponCode = couponCode;
		ServerRequestData serverRequestData = createCustomRequest(callback, "https://api.example/CheckUp/api/DiscountCheck", couponCheck, false);
		serverRequestData.setMethodId(24);
		handleRequest(serverRequestData);
	}

	public void updateCarDetails(int carID, String
			licenseNumber, int manufacturerBrandValueID,
								 int modelTypeID, int productionYear, String licenseExpirationDate , final HttpCallback callback) {
		UpdateCarDetails carDetails = new UpdateCarDetails();

		// -1 is a sentinel: in that case carID keeps whatever value UpdateCarDetails gives it by
		// default.
		if (carID != -1) {
			carDetails.carID = carID;
		}
		carDetails.licenceNumber = licenseNumber;
		carDetails.manufacturerBrandValueID = manufacturerBrandValueID;
		carDetails.modelTypeID = modelTypeID;
		carDetails.productionYear = productionYear;
		carDetails.licenseExpirationDate = licenseExpirationDate;

		ServerRequestData serverRequestData = createCustomRequest(callback, "https://api.example/CheckUp/api/UpdateCarDetails", carDetails, false);
		serverRequestData.setMethodId(22);
		handleRequest(serverRequestData);
	}

	public void shareDocs(final String carId, final String email, final HttpCallback callback) {
		ShareDocs shareDocs = new ShareDocs();
		// Throws NumberFormatException for a null or non-numeric carId, so no request is sent.
		shareDocs.carID = Integer.parseInt(carId);
		shareDocs.email = email;

		ServerRequestData srd = createCustomRequest(callback, "https://api.example/CheckUp/api/ShareDocs",
				shareDocs, false);
		srd.setMethodId(17);
		handleRequest(srd);
	}

	public void sendManagerReport(final HttpCallback callback) {
		// The report object comes from the shared ManagerReportHelper instance rather than from
		// the caller.
		ManagerReport managerReport = ManagerReportHelper.getInstance().getManagerReport();
		// entries are sent in reverse order
		Collections.reverse(managerReport.Entries);

		ServerRequestData srd = createCustomRequest(callback, "https://api.example/CheckUp/api/Email/ManagerReport",
				managerReport, true);
		srd.hasImages = true;
		// The extra true argument selects a different ReportTaskWithImageUpload constructor from
		// the one used by the other reports.
		imageUploadTask = new ReportTaskWithImageUpload(srd, true);
		imageUploadTask.execute();
	}

	public void sendCrashReport(final HttpCallback callback) {
		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/Accident", CrashReportManager.getInstance().getCrashReportObject(appContext), false);
		ServerRequest objData = new ServerRequest();
		objData.AccessToken = UserManager.getToken();
		objData.DeviceId = SharedData.getInstance().getPrefString("device_id", "");
		objData.Data = CrashReportManager.getInstance().getCrashReportObject(appContext);
		// Replaces the ServerRequest built by createCustomRequest with a second one holding a
		// freshly built crash report. The JSON string already stored in srd is not rebuilt.
		srd.objData = objData;
		imageUploadTask = new ReportTaskWithImageUpload(srd);
		imageUploadTask.execute();
	}


	public void sendServiceCall(String userLocation, String freeText,
			int iconFromApp, String callingAsk, Address address, Location location , final HttpCallback callback) {

		GenericRequest request = new GenericRequest();
		request.calling = new RequestData();
		request.calling.FreeText = freeText;
		request.calling.User_Location = userLocation;
		request.calling.CallingAsk = callingAsk;
		// The same userLocation string fills both User_Location and LocationNote.
		request.calling.LocationNote = userLocation;
		if (address != null) {
			// Joins the address with single spaces, e.g. city "Haifa", street "Herzl", number "5"
			// gives "Haifa Herzl 5". A null field becomes the text "null" through string
			// concatenation.
			request.calling.Location = address.city + " " + address.street + " " + address.number;
		}
		if(location!= null)
		{
			// Coordinates are sent as decimal strings and are left unset when no Location is
			// given.
			request.calling.Location_lat = Double.toString(location.getLatitude());
			request.calling.Location_long = Double.toString(location.getLongitude());
		}
		SharedData sd = SharedData.getInstance();
		InitResponse initData = (InitResponse) sd.getObject("initData",
				InitResponse.class);
		// Requires cached initData with a default car, otherwise a NullPointerException stops the
		// call.
		request.calling.CarID = initData.getDefaultCar().Id;
		request.calling.IconFromApp = Integer.toString(iconFromApp);
		request.PersonalDetails = UserManager.getExistingUser();
		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/TicketOpen", request, false);
		imageUploadTask = new ReportTaskWithImageUpload(srd);
		imageUploadTask.execute();
	}

	public void getCareOpenDays( String vehicleNumber, String cityID, final HttpCallback callback) {
		CareOpenDays careOpenDays = new CareOpenDays();
		careOpenDays.LicenseNumber = vehicleNumber;
		careOpenDays.CityID = cityID;


		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/CareOpenDays", careOpenDays, false);
		srd.setMethodId(14);
		handleRequest(srd);
	}

	public void getIconFromApp(int id, final HttpCallback callback){
		IconFromApp iconFromApp = new IconFromApp();
		iconFromApp.id = Integer.toString(id);

		ServerRequestData srd = createCustomRequest(callback, "https://api.example/CheckUp/api/IconFromApp", iconFromApp, false);
		srd.setMethodId(18);
		handleRequest(srd);

	}

	public void getCareEntitlement(int iconFromApp, int kilometers, int carID, final HttpCallback callback){
		CareEntitlement careEntitlement = new CareEntitlement();
		careEntitlement.CarID = carID;
		careEntitlement.IconFromApp = iconFromApp;
		careEntitlement.KM = kilometers;

		ServerRequestData srd = createCustomRequest(callback, "https://api.example/CheckUp/api/CareEntitlement", careEntitlement, false);
		srd.setMethodId(19);
		handleRequest(srd);
	}


	public void sendCloseTicket(TicketCloseData closeTicketData, final HttpCallback callback) {

		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/TicketClose", closeTicketData, false);
		ServerRequest objData = new ServerRequest();
		objData.AccessToken = UserManager.getToken();
		objData.DeviceId = SharedData.getInstance().getPrefString("device_id", "");
		objData.Data = closeTicketData;
		// As in sendCrashReport, srd.objData is swapped for a new envelope around the same
		// closeTicketData, while the serialized data string built earlier stays as it is.
		srd.objData = objData;

		imageUploadTask = new ReportTaskWithImageUpload(srd);
		imageUploadTask.execute();
	}

	public void serviceCall(final String freeText, final int iconFromApp, final HttpCallback callback) {
		// Passing an int as the fourth argument selects the sendRequest overload that sets
		// IconFromApp; the address is null, so no Location is sent.
		sendRequest(callback, null, freeText, iconFromApp,
				"https://api.example/CheckUp/api/TicketOpen");
	}

	/**
	 * Funnels every non-upload request through one tracked HttpRequestTask. Two back-to-back calls
	 * therefore cancel the first before it finishes, and its callback may never see a result. Any
	 * exception while creating or starting the task is caught and dropped, so the caller gets no
	 * signal from this method.
	 */
	private void handleRequest(ServerRequestData srd) {
		try {
			if (task != null) {
				// cancel(true) is requested on the previous task whether or not it has already
				// completed.
				task.cancel(true);
				task = new HttpRequestTask(srd, appContext);
				task.execute();
				taskRunning = true;
			} else {
				task = new HttpRequestTask(srd, appContext);
				task.execute();
			}
		} catch (Exception e) {
		}
	}

	public void attendanceReport(Address address, int absenceId, final HttpCallback callback) {
		AttendanceReportRequest attendanceReportRequest = new AttendanceReportRequest();
		attendanceReportRequest.Report = new AttendanceReport();
		attendanceReportRequest.Report.AbsenceId = absenceId;
		if (address != null) {
			// Uses the same "city street number" format as the other address fields; Location
			// stays unset when the address is null.
			attendanceReportRequest.Report.Location = address.city + " " + address.street + " "
					+ address.number;
		}
		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/Report/Attendance", attendanceReportRequest, false);
		handleRequest(srd);
	}

	public void serviceCallFreeText(Address location, String freeText, String date, final HttpCallback callback) {
		// Routed through sendRequestFreeText, where the date ends up in DateBackToClient.
		sendRequestFreeText(callback, location, freeText, date,
				"https://api.example/CheckUp/api/TicketOpen");

	}

	public void sosCall(Address location, Location autoLocation, String note, final HttpCallback callback) {

		// A Location as the third argument and null as the fourth select the overload that sends
		// coordinates and the default car id; the note parameter is not forwarded.
		sendRequest(callback, location, autoLocation, null,
				"https://api.example/CheckUp/api/Hazard");

	}

	public void hazardReport(HazardReport report, final HttpCallback callback) {
		ServerRequestData srd = createCustomRequest(callback, "https://api.example/CheckUp/api/Email/HazardReport",
				report, true);
		srd.setMethodId(3);
		srd.hasImages = true;

		imageUploadTask = new ReportTaskWithImageUpload(srd);
		imageUploadTask.execute();

	}

	public void login(final String nationalId, 
			final String deviceId, 
			final HttpCallback callback) {
		LoginData login = new LoginData();
		// The single identifier parameter is stored in the MobilePhone field of the login payload.
		login.MobilePhone = nationalId;
		login.LicenseNumber = "";
		login.DeviceId = deviceId;
		

		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/login", login, false);
		srd.setMethodId(1);

		handleRequest(srd);
	}

	public void sms_verification(final String smsVerificationCode, 
			final String nationalId, 
			final String country,
			final String deviceId, 
			final String pushToken, 
			final HttpCallback callback) {
		
		SmsVerificationData smsVerification = new SmsVerificationData();
		// The country parameter is stored in the UserEmail field, and the push token goes into
		// key.
		smsVerification.UserEmail = country;
		smsVerification.LicenseNumber = "";
		smsVerification.MobilePhone = nationalId;
		smsVerification.DeviceId = deviceId;
		smsVerification.key = pushToken;

		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/smsVerification", smsVerification,
				false);
		srd.setMethodId(9);

		handleRequest(srd);
	}
	public void idea(final String subject, 
			final String message, 
			final HttpCallback callback) {
		
		IdeaData ideaData = new IdeaData();
		ideaData.Subject = subject;
		ideaData.Message = message;

		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/SuggestionBox", ideaData,
				false);
		// Posts to the same SuggestionBox endpoint as sendSuggestion, but with an IdeaData payload
		// sent through handleRequest instead of the upload task.
		handleRequest(srd);
	}

	public void updateMessageRead(String messageID, final HttpCallback callback) {
		MessageRead messageRead = new MessageRead();
		messageRead.messageID = messageID;

		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/UpdateMessageOpen", messageRead, false);
		srd.setMethodId(12);
		handleRequest(srd);
	}

	public void updateEula(boolean refuse, final HttpCallback callback) {
		EulaData eulaData = new EulaData();
		eulaData.refuse = refuse;

		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/termOfUseRefusal", eulaData, false);
		srd.setMethodId(13);
		handleRequest(srd);
	}

	public void feedbackCall(final String ticketId, final String answer1Text,
			final String answerOpenText, final int rating1, final int rating2, final boolean rating6,
			final HttpCallback callback) {
		FeedbackData feedback = new FeedbackData();
		feedback.PersonalDetails = UserManager.getExistingUser();
		feedback.TicketId = ticketId;
		feedback.Answer_1_text = answer1Text;
		feedback.Answer_open_text = answerOpenText;
		// Numeric ratings are sent as decimal strings, while rating6 stays a boolean.
		feedback.Rating1 = Integer.toString(rating1);
		feedback.Rating2 = Integer.toString(rating2);
		feedback.Rating6 = rating6;
		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/TicketFeedback", feedback, false);
		handleRequest(srd);
	}

	public void initCall(final HttpCallback callback) {
		// Uses the two-argument createCustomRequest, so the body holds only the token and device
		// id.
		ServerRequestData srd = createCustomRequest(callback,"https://api.example/CheckUp/api/init");
		srd.setMethodId(2);
		handleRequest(srd);
	}
	public void updatePackage(final HttpCallback callback) {
		ServerRequestData srd = createCustomRequest(callback,"https://api.example/CheckUp/api/UpdatePackage");
		srd.setMethodId(25);
		handleRequest(srd);
	}

	public void pushTokenCall(final String pushToken, final HttpCallback callback){
		PushTokenData putPushTokenData = new PushTokenData();
		// The access token appears both in this payload and in the surrounding envelope built by
		// createCustomRequest.
		putPushTokenData.AccessToken = UserManager.getToken();
		putPushTokenData.PushToken = pushToken;


		ServerRequestData srd = createCustomRequest(callback,"https://api.example/CheckUp/api/UpdatePushToken",putPushTokenData,false);
		srd.setMethodId(8);
		handleRequest(srd);

	}

	public void bannerClicked(int bannerId, final HttpCallback callback){
		BannerClickData bannerClickData = new BannerClickData();
		bannerClickData.BannerID = bannerId;

		ServerRequestData srd = createCustomRequest(callback, "https://api.example/CheckUp/api/BannerClick",bannerClickData, false);
		srd.setMethodId(15);
		handleRequest(srd);
	}

	public void searchNavigate(String desc, String type, Location lastLocation, final HttpCallback callback){
		SearchNavigateData searchNavigateData = new SearchNavigateData();
		searchNavigateData.city = desc;
		searchNavigateData.serviceType = type;
		if (lastLocation != null)
		{
			// lan and lng are filled only when a last location is known; otherwise they keep their
			// defaults and only city and service type describe the search.
			searchNavigateData.lan =Double.toString(lastLocation.getLatitude());
			searchNavigateData.lng =Double.toString(lastLocation.getLongitude());
		}

		ServerRequestData srd = createCustomRequest(callback, "https://api.example/CheckUp/api/SearchNavigate",searchNavigateData,false);
		srd.setMethodId(10);
		handleRequest(srd);
	}

	public void careCallback(int CareType,
							 String serviceProviderTireShopId,
							 String CarID,
							 boolean NeedDeliveryService,
							 String SpecialNote,
							 String Date,
							 boolean CallBack,
							 int Time_Block,
							 String userLocation,
							 String LocationNote,
							 String User_LocationCity,
							 String User_LocationStreet,
							 String User_LocationNumber,
							 boolean Wipers ,
							 boolean Bolbs ,
							 boolean Brakes ,
							 boolean Aircondition ,
							 boolean Tires ,
							 Address mAddress,
							 Location mLocation,

							 String WipersUserMsg,
							 String BolbsUserMsg,
							 String BrakesUserMsg,
							 String AirconditionUserMsg,
							 String TiresUserMsg,

							 String CityID,
							 boolean NeedReplaceCar,
							 IconFromAppData[] IconFromAppData,
							 String OtherUserMsg


			, final HttpCallback callback) {
		// The car id always comes from the cached default car; the CarID parameter is stored in
		// Kilometer instead.
		String ver = null;
		SharedData sd = SharedData.getInstance();
		InitResponse initData = (InitResponse) sd.getObject("initData",
				InitResponse.class);
		ver = initData.getDefaultCar().Id;

		CareCallBackData careCallBackData = new CareCallBackData();
		// Personal details come from the cached initData rather than from
		// UserManager.getExistingUser() as in the other requests.
		careCallBackData.personalDetails = initData.vwUserDetail;
        // Fixed source value sent with every care request.
        careCallBackData.APP_Source = "2";

		careCallBackData.CareType = CareType;
		careCallBackData.OtherUserMsg = OtherUserMsg;
		careCallBackData.ServiceProvidersTireShopID = serviceProviderTireShopId;
		careCallBackData.CarID = ver;
		careCallBackData.date = Date;
		careCallBackData.SpecialNote = SpecialNote;
		careCallBackData.NeedDeliveryService = NeedDeliveryService;
		careCallBackData.Kilometer = CarID;
		careCallBackData.CallBack = CallBack;
		careCallBackData.Time_Block = Time_Block;

		careCallBackData.User_Location = userLocation;
		careCallBackData.LocationNote = LocationNote;
		careCallBackData.User_LocationCity = User_LocationCity;
		careCallBackData.User_LocationStreet = User_LocationStreet;
		careCallBackData.User_LocationNumber = User_LocationNumber;

		// Each checkbox flag is sent as the integer 1 for true and 0 for false.
		if (Wipers) careCallBackData.Wipers = 1; else careCallBackData.Wipers=0;
		if (Bolbs) careCallBackData.Bolbs = 1; else careCallBackData.Bolbs=0;
		if (Brakes) careCallBackData.Brakes = 1; else careCallBackData.Brakes=0;
		if (Aircondition) careCallBackData.Aircondition = 1; else careCallBackData.Aircondition=0;
		if (Tires) careCallBackData.Tires = 1; else careCallBackData.Tires=0;

		if (mLocation != null) {
			careCallBackData.Location_lat = Double
					.toString(mLocation.getLatitude());
			careCallBackData.Location_long = Double.toString(mLocation
					.getLongitude());
		} else {
			careCallBackData.Location_lat = "";
			careCallBackData.Location_long = "";
		}
		if (mAddress != null) {
			// Uses Address.toString() here instead of the "city street number" concatenation used
			// elsewhere.
			careCallBackData.Location = mAddress.toString();
		} else {
			careCallBackData.Location = "";
		}

		careCallBackData.WipersUserMsg = WipersUserMsg;
		careCallBackData.BolbsUserMsg = BolbsUserMsg;
		careCallBackData.BrakesUserMsg = BrakesUserMsg;
		careCallBackData.AirconditionUserMsg = AirconditionUserMsg;
		careCallBackData.TiresUserMsg = TiresUserMsg;

		careCallBackData.CityID = CityID;
		careCallBackData.NeedReplaceCar = NeedReplaceCar;
		// CallingChild is left at its default when no icon data array is supplied.
		if (IconFromAppData != null)
			careCallBackData.CallingChild = IconFromAppData;

		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/CareSaveDay", careCallBackData, false);
		// Sent through the upload task, not handleRequest, so it does not cancel or replace the
		// tracked HttpRequestTask.
		imageUploadTask = new ReportTaskWithImageUpload(srd);
		imageUploadTask.execute();
	}

	public void getMessageAndTicket(final HttpCallback callback) {
		// No payload: the request carries only the token and device id.
		ServerRequestData srd = createCustomRequest(callback, "https://api.example/CheckUp/api/MessageTicket");
		srd.setMethodId(11);
		handleRequest(srd);
	}

	public void getSingleMessageAndTicket(String msgType, String msgId, final HttpCallback callback){
		SingleMessageTicketData singleMessageTicketData = new SingleMessageTicketData();
		singleMessageTicketData.msgType = msgType;
		singleMessageTicketData.msgID = msgId;

		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/SingleMessageTicket", singleMessageTicketData,
				false);
		srd.setMethodId(16);

		handleRequest(srd);
	}

	public void TicketUpdate(int ticketID, String careDate, final HttpCallback callback){
		TicketUpdate ticketUpdate = new TicketUpdate();
		ticketUpdate.TicketID = ticketID;
		ticketUpdate.CareDate = careDate;

		ServerRequestData srd = createCustomRequest(callback,
				"https://api.example/CheckUp/api/TicketChangeDate", ticketUpdate,
				false);
		srd.setMethodId(20);

		handleRequest(srd);
	}

	/**
	 * Overload chosen when the fourth argument is an int. It fills CallingAsk, the optional
	 * address and the icon id, but adds no coordinates or car id.
	 */
	public void sendRequest(final HttpCallback callback, Address address,
			final String CallingAsk, final int iconFromApp, final String url) {

		GenericRequest request = new GenericRequest();
		request.calling = new RequestData();
		request.calling.CallingAsk = CallingAsk;
		if (address != null) {
			request.calling.Location = address.city + " " + address.street
					+ " " + address.number;
		}
		request.calling.IconFromApp = Integer.toString(iconFromApp);
		request.PersonalDetails = UserManager.getExistingUser();
		ServerRequestData srd = createCustomRequest(callback, url, request,
				false);
		handleRequest(srd);
	}
	

	/**
	 * Overload chosen when the fourth argument is a String. It sets DateBackToClient instead of an
	 * icon id; nothing in this class calls it.
	 */
	public void sendRequest(final HttpCallback callback, Address address,
			final String CallingAsk, final String dateBackToClient, final String url) {

		GenericRequest request = new GenericRequest();
		request.calling = new RequestData();
		request.calling.CallingAsk = CallingAsk;
		if (address != null) {
			request.calling.Location = address.city + " " + address.street
					+ " " + address.number;
		}
		request.calling.DateBackToClient = dateBackToClient;
		request.PersonalDetails = UserManager.getExistingUser();
		ServerRequestData srd = createCustomRequest(callback, url, request,
				false);
		handleRequest(srd);
	}

	/**
	 * Overload chosen when a Location is passed third. Coordinates are added only when
	 * autoLocation is non-null, and the default car id is always read from cached initData.
	 */
	public void sendRequest(final HttpCallback callback, Address location,
			Location autoLocation, final String dateBackToClient,  final String url) {

		GenericRequest request = new GenericRequest();
		request.calling = new RequestData();
		if (location != null) {
			request.calling.Location = location.city + " " + location.street
					+ " " + location.number;
		}
		
		if(autoLocation != null){
			request.calling.Location_long = Double.toString(autoLocation.getLongitude());
			request.calling.Location_lat = Double.toString(autoLocation.getLatitude());
		}
		request.calling.DateBackToClient = dateBackToClient;
		request.PersonalDetails = UserManager.getExistingUser();

		SharedData sd = SharedData.getInstance();
		InitResponse initData = (InitResponse) sd.getObject("initData",
				InitResponse.class);
		request.calling.CarID = initData.getDefaultCar().Id;
		ServerRequestData srd = createCustomRequest(callback, url, request,
				false);
		handleRequest(srd);

	}
	
	public void sendRequestFreeText(final HttpCallback callback, Address location,
			final String freeText, final String dateBackToClient, final String url) {

		GenericRequest request = new GenericRequest();
		request.calling = new RequestData();
		request.calling.FreeText = freeText;
		// CallingAsk comes from a string resource, so the text sent depends on the device's
		// locale.
		request.calling.CallingAsk = appContext.getString(R.string.other);
		if (location != null) {
			request.calling.Location = location.city + " " + location.street
					+ " " + location.number;
		}
		request.calling.DateBackToClient = dateBackToClient;
		request.PersonalDetails = UserManager.getExistingUser();
		ServerRequestData srd = createCustomRequest(callback, url, request,
				false);
		handleRequest(srd);

	}

	/**
	 * Wraps any payload in a ServerRequest with the current access token and the stored device id;
	 * the id falls back to the given default when the preference is missing. Report payloads get
	 * an extra ReportRequest layer, giving an envelope whose data is a ReportRequest with the
	 * payload in Report. Both the JSON string and the envelope object are kept on the returned
	 * request.
	 */
	private ServerRequestData createCustomRequest(HttpCallback callback,
			String url, Object data, boolean isReport) {
		ServerRequestData srd = new ServerRequestData();
		srd.setUrl(url);
		srd.setCallback(callback);
		ServerRequest objData = new ServerRequest();
		objData.AccessToken = UserManager.getToken();
		objData.DeviceId = SharedData.getInstance().getPrefString("device_id", "");

		// Reports are wrapped in a ReportRequest
		if (isReport) {
			ReportRequest r = new ReportRequest();
			r.Report = data;
			objData.setData(r);
		} else {
			objData.setData(data);
		}

		// Serialization happens here, once, so changes to objData after this line do not affect
		// the data string.
		srd.setData(gson.toJson(objData));
		srd.objData = objData;
		return srd;
	}

	/**
	 * Variant for calls without a payload; unlike the four-argument version it leaves srd.objData
	 * unset and never calls setData on the envelope.
	 */
	private ServerRequestData createCustomRequest(HttpCallback callback,
			String url) {
		ServerRequestData srd = new ServerRequestData();
		srd.setUrl(url);
		srd.setCallback(callback);
		ServerRequest objData = new ServerRequest();
		objData.AccessToken = UserManager.getToken();
		objData.DeviceId = SharedData.getInstance().getPrefString("device_id", "");
		srd.setData(gson.toJson(objData));
		return srd;
	}

}
