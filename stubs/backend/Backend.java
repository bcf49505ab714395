// Stands in for the CheckUp backend's application logic and database behind https://api.example/CheckUp/api/* (SMS login, users, cars, tickets, messages, catalogs, payments, reports), all in memory, seeded from stubs/backend/seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Answers the app's API calls from in-memory state; every public entry point is synchronized on this object. */
public class Backend {

    /** A file part of a multipart upload. */
    public static final class Upload {
        public final String name;
        public final String contentType;
        public final byte[] bytes;

        public Upload(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** The reply envelope {Code, Message, Data}; data is always a string (JSON text for structured results). */
    public static final class Reply {
        public final int code;
        public final String message;
        public final String data;

        Reply(int code, String message, String data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    /** Thrown by handlers to answer with a failure code and a readable Hebrew message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final int OK = 100, WRONG_CREDENTIALS = 201, WRONG_APP_SOURCE = 205, WRONG_PHONE = 206,
            WRONG_ARGUMENTS = 300, PARSE_ERROR = 500, WRONG_DETAILS = 600;

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final String imageBase;
    private final List<JsonObject> users = new ArrayList<JsonObject>();
    private final List<JsonObject> cars = new ArrayList<JsonObject>();
    private final List<JsonObject> tickets = new ArrayList<JsonObject>();
    private final List<JsonObject> messages = new ArrayList<JsonObject>();
    private final List<JsonObject> purchases = new ArrayList<JsonObject>();
    private final Map<String, Set<String>> openedMessages = new HashMap<String, Set<String>>();
    private final Map<String, String[]> pendingSms = new HashMap<String, String[]>(); // phone -> {code, deviceId, attempts}
    private final Map<String, String> lastSms = new HashMap<String, String>();
    private final Map<String, String> sessions = new HashMap<String, String>(); // token -> user Id
    private final Map<String, List<JsonObject>> stored = new LinkedHashMap<String, List<JsonObject>>();
    private final Map<String, Upload> images = new HashMap<String, Upload>();
    private final Map<String, JsonObject> orders = new HashMap<String, JsonObject>();
    private final Map<Integer, Integer> bannerClicks = new HashMap<Integer, Integer>();
    private final List<JsonObject> crashReports = new ArrayList<JsonObject>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10000;

    public Backend(JsonObject seed) {
        this.seed = seed;
        this.imageBase = seed.get("imageBase").getAsString();
        for (JsonElement e : seed.getAsJsonArray("users")) users.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("cars")) {
            JsonObject car = e.getAsJsonObject().deepCopy();
            applyCarDefaults(car);
            cars.add(car);
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) messages.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("purchases")) purchases.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("tickets")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject user = userById(str(t, "User_ID"));
            JsonObject ticket = newTicket(user, carById(str(t, "Car_ID")), str(t, "IconFromApp"), null);
            for (Map.Entry<String, JsonElement> m : t.entrySet()) ticket.add(m.getKey(), m.getValue().deepCopy());
            ticket.addProperty("Ticket_Status_Step", step(str(ticket, "Ticket_Status")));
            tickets.add(ticket);
        }
        // Seeded image URLs (banners, message media) that point at this server get a generated placeholder.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(imageBase) + "([A-Za-z0-9_.-]+)")
                .matcher(seed.toString());
        while (m.find()) {
            if (!images.containsKey(m.group(1))) images.put(m.group(1), new Upload(m.group(1), "image/png", placeholderPng(m.group(1))));
        }
    }

    // ------------------------------------------------------------------ dispatch

    /** Handles POST /CheckUp/api/{path} with the posted envelope and the file parts of a multipart request. */
    public synchronized Reply handle(String path, JsonObject envelope, List<Upload> uploads) {
        JsonElement rawData = envelope.get("Data");
        JsonObject data = rawData != null && rawData.isJsonObject() ? rawData.getAsJsonObject() : new JsonObject();
        try {
            if (path.equals("login")) return login(data);
            if (path.equals("smsVerification")) return smsVerification(data, str(envelope, "DeviceId"));
            if (path.equals("tblManufacturerBrand")) return ok("", json(wrap("ManufacturerBrand", seed.get("manufacturers"))));
            if (path.equals("PriceList")) return ok("", json(wrap("PriceList", seed.get("priceList"))));
            String userId = sessions.get(str(envelope, "AccessToken"));
            JsonObject user = userId == null ? null : userById(userId);
            if (user == null) throw new Fail(WRONG_CREDENTIALS, "פג תוקף ההתחברות. יש להתחבר מחדש");
            Map<String, String> files = saveUploads(uploads);
            Reply reply = dispatch(path, data, user, files);
            if (reply.code == OK) record(path, data, user, files);
            return reply;
        } catch (Fail f) {
            return new Reply(f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new Reply(PARSE_ERROR, "הבקשה אינה תקינה", null);
        }
    }

    private Reply dispatch(String path, JsonObject d, JsonObject user, Map<String, String> files) {
        if (path.equals("init")) return ok("", json(initResponse(user)));
        if (path.equals("UpdatePushToken")) {
            user.addProperty("PushToken", str(d, "PushToken"));
            return ok("", "");
        }
        if (path.equals("termOfUseRefusal")) return ok("", "");
        if (path.equals("UpdatePersonalDetails") || path.equals("UpdatePersonalDetailsWithImage"))
            return updatePersonalDetails(d, user, files);
        if (path.equals("UpdateCarDetails")) return updateCarDetails(d, user);
        if (path.equals("UpdateCarImage")) return updateCarImage(d, user, files);
        if (path.equals("UpdateDriverLicenceImage")) {
            user.addProperty("licenceImage", files.get("licenceImage.jpg"));
            return ok("התמונה עודכנה", "");
        }
        if (path.equals("UpdateCarDefault")) {
            JsonObject car = ownCar(user, intOf(d, "carID", 0));
            for (JsonObject c : carsOf(user)) c.addProperty("defaultCar", c == car);
            return ok("", "");
        }
        if (path.equals("ShareDocs")) return shareDocs(d, user);
        if (path.equals("DiscountCheck")) return discountCheck(d, user);
        if (path.equals("UpdatePackage")) return ok("בקשתך לשינוי החבילה התקבלה. נציג יחזור אליך בהקדם", "");
        if (path.equals("MessageTicket")) return ok("", json(ticketMessage(user)));
        if (path.equals("SingleMessageTicket")) return singleMessageTicket(d, user);
        if (path.equals("UpdateMessageOpen")) {
            JsonObject msg = visibleMessage(user, str(d, "messageID"));
            if (msg == null) throw new Fail(WRONG_ARGUMENTS, "ההודעה לא נמצאה");
            opened(user).add(str(msg, "id"));
            return ok("", "");
        }
        if (path.equals("TicketFeedback")) return ticketFeedback(d, user);
        if (path.equals("TicketOpen")) return ticketOpen(d, user, files);
        if (path.equals("Hazard")) return hazard(d, user);
        if (path.equals("Accident")) return accident(d, user, files);
        if (path.equals("CareOpenDays")) return careOpenDays(d, user);
        if (path.equals("CareSaveDay")) return careSaveDay(d, user, files);
        if (path.equals("TicketChangeDate")) return ticketChangeDate(d, user);
        if (path.equals("TicketClose")) return ticketClose(d, user, files);
        if (path.equals("IconFromApp")) {
            JsonArray items = new JsonArray();
            int parent = intOf(d, "id", -1);
            for (JsonElement e : seed.getAsJsonArray("iconFromApp"))
                if (intOf(e.getAsJsonObject(), "parent", 0) == parent) items.add(e.deepCopy());
            return ok("", json(items));
        }
        if (path.equals("CareEntitlement")) return careEntitlement(d, user);
        if (path.equals("SearchNavigate")) return searchNavigate(d);
        if (path.equals("BannerClick")) {
            int id = intOf(d, "BannerID", 0);
            if (find(seed.getAsJsonArray("banners"), "id", String.valueOf(id)) == null) throw new Fail(WRONG_ARGUMENTS, "הבאנר לא נמצא");
            bannerClicks.put(id, (bannerClicks.containsKey(id) ? bannerClicks.get(id) : 0) + 1);
            return ok("", "");
        }
        if (path.equals("SuggestionBox")) {
            if (find(seed.getAsJsonArray("suggestionSubjects"), "Id", str(d, "SuggestionSubject")) == null)
                throw new Fail(WRONG_ARGUMENTS, "יש לבחור נושא לפנייה");
            if (str(d, "SuggestionMessage").trim().isEmpty()) throw new Fail(WRONG_ARGUMENTS, "יש לכתוב את תוכן הפנייה");
            return ok("פנייתך התקבלה, תודה", "");
        }
        if (path.equals("Report/Attendance")) {
            int absence = intOf(obj(d.get("Report")), "AbsenceId", 0);
            if (absence < 1 || absence > 5) throw new Fail(WRONG_ARGUMENTS, "יש לבחור סוג דיווח נוכחות");
            return ok("הדיווח נקלט", "");
        }
        if (path.startsWith("Email/")) return report(path, d);
        throw new Fail(WRONG_ARGUMENTS, "הפעולה אינה נתמכת");
    }

    // ------------------------------------------------------------------ login

    private Reply login(JsonObject d) {
        String phone = digits(str(d, "MobilePhone"));
        if (phone.length() != 10) throw new Fail(WRONG_PHONE, "מספר הטלפון אינו תקין");
        JsonObject user = userByPhone(phone);
        if (user == null) throw new Fail(WRONG_PHONE, "מספר הטלפון אינו רשום במערכת. לפרטים יש לפנות למוקד השירות");
        if (!str(user, "appSourceID").equals(str(d, "appSourceID")))
            throw new Fail(WRONG_APP_SOURCE, "מספר הטלפון רשום באפליקציה אחרת של החברה. יש להתחבר דרכה");
        String code = String.valueOf(10000 + random.nextInt(90000));
        pendingSms.put(phone, new String[]{code, str(d, "DeviceId"), "0"});
        lastSms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok("קוד אימות נשלח אליך ב-SMS", "");
    }

    private Reply smsVerification(JsonObject d, String envelopeDevice) {
        String phone = digits(str(d, "MobilePhone"));
        String[] pending = pendingSms.get(phone);
        if (pending == null) throw new Fail(WRONG_CREDENTIALS, "לא נשלח קוד אימות למספר זה. יש לבקש קוד חדש");
        String device = str(d, "DeviceId").isEmpty() ? envelopeDevice : str(d, "DeviceId");
        if (!pending[1].isEmpty() && !device.isEmpty() && !pending[1].equals(device))
            throw new Fail(WRONG_CREDENTIALS, "הקוד נשלח למכשיר אחר. יש לבקש קוד חדש");
        if (!pending[0].equals(str(d, "key").trim())) {
            int attempts = Integer.parseInt(pending[2]) + 1;
            if (attempts >= 5) pendingSms.remove(phone);
            else pending[2] = String.valueOf(attempts);
            throw new Fail(WRONG_CREDENTIALS, attempts >= 5 ? "יותר מדי ניסיונות. יש לבקש קוד חדש" : "קוד האימות שגוי");
        }
        pendingSms.remove(phone);
        JsonObject user = userByPhone(phone);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, str(user, "Id"));
        user.addProperty("AccessToken", token);
        return ok("", token);
    }

    // ------------------------------------------------------------------ init and profile

    private JsonObject initResponse(JsonObject user) {
        JsonObject r = new JsonObject();
        r.add("vwUserDetail", userView(user));
        JsonArray carList = new JsonArray();
        for (JsonObject c : carsOf(user)) carList.add(carView(c));
        r.add("vwCar", carList);
        r.add("banners", seed.get("banners").deepCopy());
        JsonArray own = new JsonArray();
        for (JsonObject p : purchases) if (str(p, "userID").equals(str(user, "Id"))) own.add(p.deepCopy());
        r.add("Purchase", own);
        r.add("City", seed.get("cities").deepCopy());
        r.add("Phone", seed.get("phones").deepCopy());
        r.add("serviceType", seed.get("serviceTypes").deepCopy());
        // serviceTypeWithCity: per service type, the cities that have a provider of that type.
        JsonArray withCity = new JsonArray();
        Set<String> allCities = new HashSet<String>();
        for (JsonElement e : seed.getAsJsonArray("serviceTypes")) {
            JsonObject type = e.getAsJsonObject().deepCopy();
            JsonArray cityNames = new JsonArray();
            Set<String> seen = new HashSet<String>();
            for (JsonElement p : seed.getAsJsonArray("providers")) {
                JsonObject prov = p.getAsJsonObject();
                allCities.add(str(prov, "Service_City"));
                if (str(prov, "Service_Type").equals(str(type, "id")) && seen.add(str(prov, "Service_City"))) {
                    JsonObject c = new JsonObject();
                    c.addProperty("name", str(prov, "Service_City"));
                    cityNames.add(c);
                }
            }
            type.add("serviceProvidersTireShop_city", cityNames);
            withCity.add(type);
        }
        r.add("serviceTypeWithCity", withCity);
        JsonArray providerCities = new JsonArray();
        for (JsonElement c : seed.getAsJsonArray("cities"))
            if (allCities.contains(str(c.getAsJsonObject(), "name"))) providerCities.add(c.deepCopy());
        r.add("serviceProvidersTireShop_city", providerCities);
        r.add("AccidentType", seed.get("accidentTypes").deepCopy());
        r.add("SuggestionBoxMailList", seed.get("suggestionSubjects").deepCopy());
        r.add("tblDriverLicenseType", seed.get("driverLicenseTypes").deepCopy());
        r.add("serviceProviderFinding", seed.get("serviceProviderFindings").deepCopy());
        r.add("serviceProviderTicketNewStatus", seed.get("serviceProviderTicketNewStatus").deepCopy());
        // The pick lists of the safety/environment report screens (models/Company, EventType, Principal).
        r.add("Companies", seed.get("companies").deepCopy());
        r.add("EventTypes", seed.get("eventTypes").deepCopy());
        r.add("Principals", seed.get("principals").deepCopy());
        r.add("EnvironmentLists", seed.get("environmentLists").deepCopy());
        return r;
    }

    private JsonObject userView(JsonObject user) {
        JsonObject v = user.deepCopy();
        v.remove("appSourceID");
        v.addProperty("AndroidVersion", seed.get("androidVersion").getAsString());
        v.addProperty("IPhoneVersion", seed.get("iphoneVersion").getAsString());
        v.addProperty("UnreadMessagesCount1", unread(user, messageBox(user, 1)));
        v.addProperty("UnreadMessagesCount2", unread(user, messageBox(user, 2)));
        v.addProperty("OpenTicketCount", openTickets(user));
        return v;
    }

    private Reply updatePersonalDetails(JsonObject d, JsonObject user, Map<String, String> files) {
        JsonObject pd = obj(d.get("vwUserDetail"));
        String email = str(pd, "Email").trim();
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Fail(WRONG_DETAILS, "כתובת הדוא\"ל אינה תקינה");
        String phone = digits(str(pd, "PhoneNumber"));
        if (!phone.isEmpty() && !phone.equals(str(user, "PhoneNumber"))) {
            if (phone.length() != 10) throw new Fail(WRONG_DETAILS, "מספר הטלפון אינו תקין");
            if (userByPhone(phone) != null) throw new Fail(WRONG_DETAILS, "מספר הטלפון כבר רשום למשתמש אחר");
            user.addProperty("PhoneNumber", phone);
        }
        String[] editable = {"firstName", "lastName", "Email", "ManagerEmail", "BirthDay", "IdNumber", "LicenseNumber",
                "LicenseExpirationDate", "DriverLicenseType", "UserNumber", "CompanyName", "TransportionEmail"};
        for (String k : editable) if (pd.has(k) && !pd.get(k).isJsonNull()) user.addProperty(k, str(pd, k));
        if (files.containsKey("UserImage.jpg")) user.addProperty("userImage", files.get("UserImage.jpg"));
        else if (bool(d, "updateUserImage")) user.remove("userImage");
        JsonObject carForm = obj(d.get("vwCar"));
        JsonObject car = str(carForm, "Id").isEmpty() ? null : carById(str(carForm, "Id"));
        if (car != null && str(car, "userID").equals(str(user, "Id"))) {
            String[] carFields = {"licenceNumber", "productionYear", "licenseExpirationDate", "InsuranceCompany",
                    "InsuranceExpirationDate", "PolicyNumber"};
            for (String k : carFields)
                if (carForm.has(k) && !carForm.get(k).isJsonNull() && !str(carForm, k).isEmpty()) car.addProperty(k, str(carForm, k));
            if (bool(carForm, "defaultCar")) for (JsonObject c : carsOf(user)) c.addProperty("defaultCar", c == car);
        }
        return ok("הפרטים נשמרו", "");
    }

    // ------------------------------------------------------------------ cars

    private Reply updateCarDetails(JsonObject d, JsonObject user) {
        int brandId = intOf(d, "manufacturerBrandValueID", 0), modelId = intOf(d, "modelTypeID", 0);
        JsonObject brand = find(seed.getAsJsonArray("manufacturers"), "id", String.valueOf(brandId));
        if (brand == null || find(brand.getAsJsonArray("tblCarModelTypes"), "id", String.valueOf(modelId)) == null)
            throw new Fail(WRONG_ARGUMENTS, "יש לבחור יצרן ודגם מהרשימה");
        String plate = str(d, "licenceNumber").trim();
        if (plate.isEmpty()) throw new Fail(WRONG_ARGUMENTS, "יש להזין מספר רישוי");
        int year = intOf(d, "productionYear", 0);
        if (year != 0 && (year < 1950 || year > LocalDate.now().getYear() + 1)) throw new Fail(WRONG_ARGUMENTS, "שנת הייצור אינה תקינה");
        int carId = intOf(d, "carID", 0);
        JsonObject car;
        if (carId <= 0) {
            car = new JsonObject();
            car.addProperty("Id", String.valueOf(nextId++));
            car.addProperty("userID", str(user, "Id"));
            car.addProperty("defaultCar", defaultCar(user) == null);
            applyCarDefaults(car);
            cars.add(car);
        } else {
            car = ownCar(user, carId);
        }
        if (!plate.startsWith("*"))
            for (JsonObject c : cars)
                if (c != car && digits(str(c, "licenceNumber")).equals(digits(plate)))
                    throw new Fail(WRONG_ARGUMENTS, "רכב עם מספר רישוי זה כבר רשום במערכת");
        car.addProperty("licenceNumber", plate);
        car.addProperty("manufacturerBrandValueID", brandId);
        car.addProperty("modelTypeID", modelId);
        if (year != 0) car.addProperty("productionYear", String.valueOf(year));
        if (!str(d, "licenseExpirationDate").isEmpty()) car.addProperty("licenseExpirationDate", str(d, "licenseExpirationDate"));
        return ok("פרטי הרכב נשמרו", str(car, "Id"));
    }

    private Reply updateCarImage(JsonObject d, JsonObject user, Map<String, String> files) {
        JsonObject car = ownCar(user, intOf(d, "carID", 0));
        String[][] slots = {{"carImage", "CarImage.jpg"}, {"licenceImage", "CarlicenceImage.jpg"}, {"InsuranceImage", "CarInsuranceImage.jpg"}};
        int type = intOf(d, "ImageType", 0);
        if (type < 1 || type > 3) throw new Fail(WRONG_ARGUMENTS, "סוג התמונה אינו תקין");
        String url = files.get(slots[type - 1][1]);
        if (url == null) car.remove(slots[type - 1][0]);
        else car.addProperty(slots[type - 1][0], url);
        return ok(url == null ? "התמונה הוסרה" : "התמונה עודכנה", url == null ? "" : url);
    }

    private Reply shareDocs(JsonObject d, JsonObject user) {
        String email = str(d, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(WRONG_ARGUMENTS, "כתובת הדוא\"ל אינה תקינה");
        JsonObject car = ownCar(user, intOf(d, "carID", 0));
        JsonArray docs = new JsonArray();
        for (String k : new String[]{"licenceImage", "InsuranceImage"}) if (!str(car, k).isEmpty()) docs.add(str(car, k));
        if (!str(user, "licenceImage").isEmpty()) docs.add(str(user, "licenceImage"));
        d.add("documents", docs); // kept with the stored request: what was "mailed"
        return ok("המסמכים נשלחו לכתובת " + email, "");
    }

    // ------------------------------------------------------------------ payments

    private Reply discountCheck(JsonObject d, JsonObject user) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        float total = 0;
        StringBuilder names = new StringBuilder();
        for (String id : str(d, "PriceListIDs").split(",")) {
            JsonObject item = find(seed.getAsJsonArray("priceList"), "id", id.trim());
            if (item == null || !bool(item, "active")) throw new Fail(WRONG_ARGUMENTS, "המוצר המבוקש אינו זמין");
            items.add(item);
            total += item.get("Price").getAsFloat();
            names.append(names.length() > 0 ? ", " : "").append(str(item, "Name"));
        }
        JsonObject result = new JsonObject();
        boolean valid = false;
        String error = "", description = names.toString();
        float finalPrice = total;
        String code = str(d, "CouponCode").trim();
        if (!code.isEmpty()) {
            JsonObject coupon = null;
            for (JsonElement e : seed.getAsJsonArray("coupons"))
                if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) coupon = e.getAsJsonObject();
            if (coupon == null) error = "קוד הקופון אינו קיים";
            else if (LocalDate.parse(str(coupon, "validUntil")).isBefore(LocalDate.now())) error = "תוקף הקופון פג";
            else {
                float applicable = 0;
                List<String> allowed = new ArrayList<String>();
                for (String s : str(coupon, "priceListIDs").split(",")) if (!s.trim().isEmpty()) allowed.add(s.trim());
                for (JsonObject item : items)
                    if (allowed.isEmpty() || allowed.contains(str(item, "id"))) applicable += item.get("Price").getAsFloat();
                if (applicable == 0) error = "הקופון אינו תקף למוצר זה";
                else {
                    float discount = coupon.has("percent") ? applicable * coupon.get("percent").getAsFloat() / 100f
                            : Math.min(applicable, coupon.get("amount").getAsFloat());
                    finalPrice = Math.round((total - discount) * 100f) / 100f;
                    valid = true;
                    description = str(coupon, "description");
                }
            }
        }
        String orderId = String.valueOf(nextId++);
        JsonObject order = new JsonObject();
        order.addProperty("order", orderId);
        order.addProperty("userID", str(user, "Id"));
        order.addProperty("PriceListIDs", str(d, "PriceListIDs"));
        order.addProperty("items", names.toString());
        order.addProperty("CouponCode", valid ? code : "");
        order.addProperty("FinalPrice", finalPrice);
        order.addProperty("paid", false);
        orders.put(orderId, order);
        result.addProperty("Valid", valid);
        result.addProperty("FinalPrice", finalPrice);
        result.addProperty("Description", description);
        result.addProperty("URL", seed.get("paymentPage").getAsString() + "?order=" + orderId);
        result.addProperty("Error", error);
        return ok(valid ? "הקופון הופעל" : error, json(result));
    }

    /** The order behind a payment page URL, or null. */
    public synchronized JsonObject order(String id) {
        JsonObject o = orders.get(id);
        return o == null ? null : o.deepCopy();
    }

    // ------------------------------------------------------------------ messages and tickets

    private JsonObject ticketMessage(JsonObject user) {
        JsonObject r = new JsonObject();
        List<JsonObject> club = messageBox(user, 1), mine = messageBox(user, 2);
        r.addProperty("UnreadMessagesCount1", String.valueOf(unread(user, club)));
        r.addProperty("UnreadMessagesCount2", String.valueOf(unread(user, mine)));
        r.addProperty("OpenTicketCount", String.valueOf(openTickets(user)));
        r.add("tblMessage1", messageViews(user, club));
        r.add("tblMessage2", messageViews(user, mine));
        JsonArray list = new JsonArray();
        for (JsonObject t : visibleTickets(user)) list.add(ticketView(t));
        r.add("tblTicket", list);
        return r;
    }

    private Reply singleMessageTicket(JsonObject d, JsonObject user) {
        JsonObject r = new JsonObject();
        String id = str(d, "msgID");
        if (str(d, "msgType").equals("2")) {
            JsonObject t = ticketById(id);
            if (t == null || !visibleTickets(user).contains(t)) throw new Fail(WRONG_ARGUMENTS, "הקריאה לא נמצאה");
            r.add("tblTicket", ticketView(t));
        } else {
            JsonObject m = visibleMessage(user, id);
            if (m == null) throw new Fail(WRONG_ARGUMENTS, "ההודעה לא נמצאה");
            r.add("tblMessage", messageView(user, m));
        }
        return ok("", json(r));
    }

    /** box 1: the club messages sent to everyone; box 2: the messages addressed to this user. */
    private List<JsonObject> messageBox(JsonObject user, int box) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject m : messages) {
            String to = str(m, "uesrID"), source = str(m, "appSourceID");
            if (!source.isEmpty() && !source.equals(str(user, "appSourceID"))) continue;
            if (box == 1 ? to.isEmpty() : to.equals(str(user, "Id"))) list.add(m);
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "SubmitDate").compareTo(str(a, "SubmitDate"));
            }
        });
        return list;
    }

    private JsonObject visibleMessage(JsonObject user, String id) {
        for (int box = 1; box <= 2; box++) for (JsonObject m : messageBox(user, box)) if (str(m, "id").equals(id)) return m;
        return null;
    }

    private JsonArray messageViews(JsonObject user, List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject m : list) a.add(messageView(user, m));
        return a;
    }

    private JsonObject messageView(JsonObject user, JsonObject m) {
        JsonObject v = m.deepCopy();
        v.addProperty("opened", opened(user).contains(str(m, "id")));
        return v;
    }

    private int unread(JsonObject user, List<JsonObject> list) {
        int n = 0;
        for (JsonObject m : list) if (!opened(user).contains(str(m, "id"))) n++;
        return n;
    }

    private Set<String> opened(JsonObject user) {
        Set<String> s = openedMessages.get(str(user, "Id"));
        if (s == null) openedMessages.put(str(user, "Id"), s = new HashSet<String>());
        return s;
    }

    private List<JsonObject> visibleTickets(JsonObject user) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        String id = str(user, "Id");
        for (JsonObject t : tickets)
            if (str(t, "User_ID").equals(id) || str(t, "Service_provider_transportation").equals(id)) list.add(t);
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int byTime = str(b, "client_time").compareTo(str(a, "client_time"));
                return byTime != 0 ? byTime : Integer.compare(intOf(b, "Id", 0), intOf(a, "Id", 0));
            }
        });
        return list;
    }

    private int openTickets(JsonObject user) {
        int n = 0;
        for (JsonObject t : tickets) if (str(t, "User_ID").equals(str(user, "Id")) && !str(t, "Ticket_Status").equals("3")) n++;
        return n;
    }

    private JsonObject ticketView(JsonObject t) {
        JsonObject v = t.deepCopy();
        JsonObject provider = find(seed.getAsJsonArray("providers"), "id", str(t, "_providerId"));
        if (provider != null) {
            v.addProperty("TireShop_Lat", str(provider, "GPS_Lat"));
            v.addProperty("TireShop_Long", str(provider, "GPS_Long"));
        }
        for (String k : new ArrayList<String>(v.keySet())) if (k.startsWith("_")) v.remove(k);
        return v;
    }

    /** A new open ticket of the given kind for the user's car; the handler is the provider's manager, else the first service-provider user. */
    private JsonObject newTicket(JsonObject user, JsonObject car, String icon, JsonObject provider) {
        JsonObject t = new JsonObject();
        t.addProperty("Id", String.valueOf(nextId++));
        t.addProperty("IconFromApp", icon);
        t.addProperty("User_ID", str(user, "Id"));
        t.addProperty("user_name", (str(user, "firstName") + " " + str(user, "lastName")).trim());
        t.addProperty("user_phone", str(user, "PhoneNumber"));
        t.addProperty("Car_ID", car == null ? "" : str(car, "Id"));
        t.addProperty("licenceNumber", car == null ? "" : str(car, "licenceNumber"));
        if (car != null) {
            JsonObject cv = carView(car);
            t.addProperty("CarManufacturerBrand", str(cv, "ManufacturerBrand"));
            t.addProperty("CarModelType", str(cv, "Model"));
        }
        t.addProperty("APP_Source", str(user, "appSourceID"));
        t.addProperty("Ticket_Status", "1");
        t.addProperty("Ticket_Status_Step", step("1"));
        t.addProperty("client_time", now());
        JsonObject kinds = seed.getAsJsonObject("ticketKinds");
        t.addProperty("Service_name", kinds.has(icon) ? kinds.get(icon).getAsString() : "");
        t.addProperty("Ticket_Type", kinds.has(icon) ? kinds.get(icon).getAsString() : "");
        t.addProperty("Time_Block", "1");
        t.addProperty("CareDate", "");
        t.addProperty("User_Feedback", false);
        t.addProperty("Service_provider_PIC", false);
        JsonArray questions = seed.getAsJsonArray("feedbackQuestions");
        for (int i = 0; i < questions.size(); i++) t.addProperty("User_Feedback_Questions_" + (i + 1), questions.get(i).getAsString());
        if (provider == null && car != null) provider = find(seed.getAsJsonArray("providers"), "id", str(car, "ServiceProviderBrandID"));
        JsonObject handler = null;
        if (provider != null) {
            t.addProperty("_providerId", str(provider, "id"));
            t.addProperty("Service_Address", str(provider, "Service_Address") + " " + str(provider, "Service_City"));
            for (JsonObject u : users)
                if (bool(u, "ServiceProviderCarModule") && str(u, "Email").equalsIgnoreCase(str(provider, "Manager_EMail"))) handler = u;
        }
        if (handler == null) for (JsonObject u : users) if (handler == null && bool(u, "ServiceProviderCarModule")) handler = u;
        t.addProperty("Service_provider_transportation", handler == null ? "" : str(handler, "Id"));
        return t;
    }

    private void addPictures(JsonObject t, Map<String, String> files, String field, String partPrefix) {
        for (int i = 1; i <= 4; i++) {
            String url = files.get(partPrefix + i + ".jpg");
            if (url != null) t.addProperty(field + i, url);
        }
    }

    private Reply ticketOpen(JsonObject d, JsonObject user, Map<String, String> files) {
        JsonObject c = obj(d.get("calling"));
        String icon = str(c, "IconFromApp").isEmpty() ? "525" : str(c, "IconFromApp");
        if (!seed.getAsJsonObject("ticketKinds").has(icon)) throw new Fail(WRONG_ARGUMENTS, "סוג השירות אינו מוכר");
        JsonObject t = newTicket(user, callingCar(user, c), icon, null);
        fillLocation(t, c);
        if (!str(c, "CallingAsk").isEmpty()) t.addProperty("Service_name", str(c, "CallingAsk"));
        String text = str(c, "FreeText");
        if (!str(c, "DateBackToClient").isEmpty()) text += (text.isEmpty() ? "" : "\n") + "מועד לחזרה: " + str(c, "DateBackToClient");
        t.addProperty("Ticket_User_Message", text);
        addPictures(t, files, "clint_Url_For_PIC_", "TicketOpenImage_");
        tickets.add(t);
        return ok("הקריאה נפתחה", str(t, "Id"));
    }

    private Reply hazard(JsonObject d, JsonObject user) {
        JsonObject c = obj(d.get("calling"));
        JsonObject t = newTicket(user, callingCar(user, c), "10", null);
        fillLocation(t, c);
        t.addProperty("Ticket_User_Message", str(c, "FreeText"));
        tickets.add(t);
        return ok("קריאת החירום התקבלה", str(t, "Id"));
    }

    private Reply accident(JsonObject d, JsonObject user, Map<String, String> files) {
        JsonObject c = obj(d.get("calling"));
        if (!str(c, "AccidentType").isEmpty() && find(seed.getAsJsonArray("accidentTypes"), "id", str(c, "AccidentType")) == null)
            throw new Fail(WRONG_ARGUMENTS, "סוג התאונה אינו מוכר");
        JsonObject t = newTicket(user, callingCar(user, c), "15", null);
        fillLocation(t, c);
        t.addProperty("Ticket_User_Message", str(c, "FreeText"));
        addPictures(t, files, "clint_Url_For_PIC_", "Accident_Place_");
        addPictures(t, files, "clint_Url_For_Other_PIC_", "My_Car_");
        tickets.add(t);
        return ok("דיווח התאונה התקבל", str(t, "Id"));
    }

    private void fillLocation(JsonObject t, JsonObject c) {
        t.addProperty("User_Location", str(c, "User_Location").isEmpty() ? str(c, "Location") : str(c, "User_Location"));
        t.addProperty("GPS_Location", str(c, "Location"));
        t.addProperty("GPS_Lat", str(c, "Location_lat"));
        t.addProperty("GPS_Long", str(c, "Location_long"));
    }

    private JsonObject callingCar(JsonObject user, JsonObject c) {
        JsonObject car = str(c, "CarID").isEmpty() ? null : carById(str(c, "CarID"));
        if (car == null || !str(car, "userID").equals(str(user, "Id"))) car = defaultCar(user);
        if (car == null) throw new Fail(WRONG_ARGUMENTS, "לא נמצא רכב משויך למשתמש");
        return car;
    }

    private Reply ticketFeedback(JsonObject d, JsonObject user) {
        JsonObject t = ticketById(str(d, "TicketId"));
        if (t == null || !str(t, "User_ID").equals(str(user, "Id"))) throw new Fail(WRONG_ARGUMENTS, "הקריאה לא נמצאה");
        if (!str(t, "Ticket_Status").equals("3")) throw new Fail(WRONG_ARGUMENTS, "ניתן לדרג רק קריאה שנסגרה");
        if (bool(t, "User_Feedback")) throw new Fail(WRONG_ARGUMENTS, "כבר נשלח משוב לקריאה זו");
        int r1 = intOf(d, "Rating1", 0), r2 = intOf(d, "Rating2", 0);
        if (r1 < 1 || r1 > 5 || r2 < 1 || r2 > 5) throw new Fail(WRONG_ARGUMENTS, "יש לדרג את השירות");
        t.addProperty("User_Feedback", true);
        t.addProperty("User_Feedback_time", now());
        t.addProperty("User_Feedback_Answer_1", String.valueOf(r1));
        t.addProperty("User_Feedback_Answer_2", String.valueOf(r2));
        t.addProperty("User_Feedback_Answer_3", str(d, "Rating3"));
        t.addProperty("User_Feedback_Answer_4", str(d, "Rating4"));
        t.addProperty("User_Feedback_Answer_5", bool(d, "Rating6") ? "ממליץ" : "לא ממליץ");
        String text = str(d, "Answer_1_text");
        text += (text.isEmpty() || str(d, "Answer_open_text").isEmpty() ? "" : "\n") + str(d, "Answer_open_text");
        t.addProperty("User_Feedback_Answer_open_text", text);
        return ok("תודה על המשוב", "");
    }

    private Reply ticketClose(JsonObject d, JsonObject user, Map<String, String> files) {
        JsonObject t = ticketById(str(d, "TicketId"));
        if (t == null) throw new Fail(WRONG_ARGUMENTS, "הקריאה לא נמצאה");
        // The ticket's own user cancels it through the same call, with the reason in User_Close_Details.
        boolean cancel = !str(t, "Service_provider_transportation").equals(str(user, "Id"));
        if (cancel && (!str(t, "User_ID").equals(str(user, "Id")) || str(d, "User_Close_Details").trim().isEmpty()))
            throw new Fail(WRONG_ARGUMENTS, "אין לך הרשאה לסגור קריאה זו");
        if (str(t, "Ticket_Status").equals("3")) throw new Fail(WRONG_ARGUMENTS, "הקריאה כבר נסגרה");
        if (cancel) {
            t.addProperty("Ticket_Status", "3");
            t.addProperty("Ticket_Status_Step", "הקריאה בוטלה");
            t.addProperty("User_Close_Details", str(d, "User_Close_Details"));
            return ok("הקריאה בוטלה", "");
        }
        String status = named("serviceProviderTicketNewStatus", str(d, "Service_provider_Ticket_new_Status"));
        t.addProperty("Ticket_Status", "3");
        t.addProperty("Ticket_Status_Step", step("3") + (status.isEmpty() ? "" : " - " + status));
        t.addProperty("Service_provider_Ticket_new_Status", status);
        t.addProperty("Service_provider_Findings", named("serviceProviderFindings", str(d, "Service_provider_Findings")));
        t.addProperty("Service_provider_Details", str(d, "Service_provider_Details"));
        t.addProperty("Service_provider_Summary_Report", str(d, "Service_provider_Summary_Report"));
        t.addProperty("Service_provider_time", str(d, "Service_provider_time").isEmpty() ? now() : str(d, "Service_provider_time"));
        t.addProperty("Service_provider_car_Location_by_text", str(d, "Location"));
        t.addProperty("Service_provider_car_Location_GPS_lat", str(d, "Location_lat"));
        t.addProperty("Service_provider_car_Location_GPS_long", str(d, "Location_long"));
        if (!str(d, "User_Close_Details").isEmpty()) t.addProperty("_closeDetails", str(d, "User_Close_Details"));
        addPictures(t, files, "Service_provider_Url_For_PIC_", "TicketClose_");
        boolean pics = false;
        for (int i = 1; i <= 4; i++) pics |= t.has("Service_provider_Url_For_PIC_" + i);
        t.addProperty("Service_provider_PIC", pics);
        return ok("הקריאה נסגרה", "");
    }

    // ------------------------------------------------------------------ car care

    private Reply careOpenDays(JsonObject d, JsonObject user) {
        JsonObject car = null;
        for (JsonObject c : carsOf(user))
            if (digits(str(c, "licenceNumber")).equals(digits(str(d, "LicenseNumber")))) car = c;
        if (car == null) throw new Fail(WRONG_ARGUMENTS, "הרכב לא נמצא");
        String city = str(d, "CityID");
        // The booking screens send no CityID (only the accident flow picks an area): then the days are counted without one.
        if (!city.isEmpty() && find(seed.getAsJsonArray("cities"), "clientID", city) == null) throw new Fail(WRONG_ARGUMENTS, "יש לבחור אזור");
        JsonObject days = new JsonObject();
        LocalDate day = LocalDate.now();
        for (int n = 1; n <= 9 && day.isBefore(LocalDate.now().plusDays(180)); ) {
            day = day.plusDays(1);
            if (isOpenDay(city, day, null)) days.addProperty("day" + n++, day + "T" + seed.getAsJsonObject("care").get("openHour").getAsString());
        }
        return ok("", json(days));
    }

    /** A working day after today (not a closed weekday or holiday) with room left in the city's daily capacity. */
    private boolean isOpenDay(String cityId, LocalDate day, JsonObject exceptTicket) {
        JsonObject care = seed.getAsJsonObject("care");
        if (!day.isAfter(LocalDate.now())) return false;
        for (JsonElement e : care.getAsJsonArray("closedWeekdays")) if (DayOfWeek.valueOf(e.getAsString()) == day.getDayOfWeek()) return false;
        for (JsonElement e : care.getAsJsonArray("holidays")) if (LocalDate.parse(e.getAsString()).equals(day)) return false;
        int booked = 0;
        for (JsonObject t : tickets)
            if (t != exceptTicket && !str(t, "Ticket_Status").equals("3") && str(t, "CityID").equals(cityId)
                    && str(t, "CareDate").startsWith(day.toString())) booked++;
        return booked < care.get("dailyCapacityPerCity").getAsInt();
    }

    private LocalDate isoDay(String iso) {
        try {
            return LocalDate.parse(iso.length() >= 10 ? iso.substring(0, 10) : iso);
        } catch (RuntimeException e) {
            throw new Fail(WRONG_ARGUMENTS, "המועד שנבחר אינו תקין");
        }
    }

    private Reply careSaveDay(JsonObject d, JsonObject user, Map<String, String> files) {
        String type = str(d, "CareType");
        if (!type.matches("1[5-7][05]")) throw new Fail(WRONG_ARGUMENTS, "סוג הטיפול אינו מוכר");
        JsonObject car = callingCar(user, d);
        String providerId = str(d, "ServiceProvidersTireShopID");
        JsonObject provider = null;
        if (!providerId.isEmpty() && !providerId.equals("0")) {
            provider = find(seed.getAsJsonArray("providers"), "id", providerId);
            if (provider == null) throw new Fail(WRONG_ARGUMENTS, "נותן השירות לא נמצא");
        }
        String city = str(d, "CityID");
        String date = str(d, "date");
        if (!bool(d, "CallBack") && !date.isEmpty()) {
            if (!isOpenDay(city, isoDay(date), null)) throw new Fail(WRONG_ARGUMENTS, "המועד שנבחר כבר אינו פנוי. יש לבחור מועד אחר");
        } else {
            date = "";
        }
        JsonObject t = newTicket(user, car, type, provider);
        if (provider != null) t.addProperty("Service_name", str(provider, "Service_name"));
        t.addProperty("CareDate", date);
        t.addProperty("Time_Block", intOf(d, "Time_Block", 0) == 0 ? "1" : str(d, "Time_Block"));
        t.addProperty("CityID", city);
        JsonObject cityObj = find(seed.getAsJsonArray("cities"), "clientID", city);
        if (cityObj != null) t.addProperty("Ticket_Location_County", str(cityObj, "name"));
        fillLocation(t, d);
        StringBuilder text = new StringBuilder(str(d, "SpecialNote"));
        if (!str(d, "OtherUserMsg").isEmpty()) text.append(text.length() > 0 ? "\n" : "").append(str(d, "OtherUserMsg"));
        if (d.has("CallingChild") && d.get("CallingChild").isJsonArray())
            for (JsonElement e : d.getAsJsonArray("CallingChild")) {
                JsonObject item = find(seed.getAsJsonArray("iconFromApp"), "id", str(e.getAsJsonObject(), "IconFromApp"));
                if (item == null) continue;
                text.append(text.length() > 0 ? "\n" : "").append(str(item, "name"));
                if (!str(e.getAsJsonObject(), "Note").isEmpty()) text.append(": ").append(str(e.getAsJsonObject(), "Note"));
            }
        if (bool(d, "NeedDeliveryService")) text.append(text.length() > 0 ? "\n" : "").append("נדרש שירות איסוף");
        if (bool(d, "NeedReplaceCar")) text.append(text.length() > 0 ? "\n" : "").append("נדרש רכב חלופי");
        t.addProperty("Ticket_User_Message", text.toString());
        addPictures(t, files, "clint_Url_For_PIC_", "CarCareImage_");
        addPictures(t, files, "clint_Url_For_Other_PIC_", "CarCareOtherImage_");
        int km = intOf(d, "Kilometer", 0);
        if (km > intOf(car, "kilometer", 0)) {
            car.addProperty("kilometer", String.valueOf(km));
            car.addProperty("kilometerDate", now());
        }
        tickets.add(t);
        return ok("הבקשה התקבלה", str(t, "Id"));
    }

    private Reply ticketChangeDate(JsonObject d, JsonObject user) {
        JsonObject t = ticketById(str(d, "TicketID"));
        if (t == null || !str(t, "User_ID").equals(str(user, "Id"))) throw new Fail(WRONG_ARGUMENTS, "הקריאה לא נמצאה");
        if (str(t, "Ticket_Status").equals("3")) throw new Fail(WRONG_ARGUMENTS, "הקריאה כבר נסגרה");
        if (!str(t, "IconFromApp").matches("1[5-7][05]")) throw new Fail(WRONG_ARGUMENTS, "לא ניתן לקבוע מועד לקריאה זו");
        String date = str(d, "CareDate");
        if (!date.isEmpty() && !isOpenDay(str(t, "CityID"), isoDay(date), t))
            throw new Fail(WRONG_ARGUMENTS, "המועד שנבחר כבר אינו פנוי. יש לבחור מועד אחר");
        t.addProperty("CareDate", date);
        return ok(date.isEmpty() ? "נציג יחזור אליך לתיאום מועד" : "מועד הטיפול עודכן", "");
    }

    private Reply careEntitlement(JsonObject d, JsonObject user) {
        JsonObject car = ownCar(user, intOf(d, "CarID", 0));
        int km = intOf(d, "KM", -1), last = intOf(car, "kilometer", 0);
        String type = str(d, "IconFromApp");
        String text = "";
        if (km < 0) text = "יש להזין את מד הקילומטרים";
        else if (km < last) text = "הקילומטראז' שהוזן נמוך מהקילומטראז' האחרון שדווח (" + last + " ק\"מ)";
        for (JsonObject t : tickets)
            if (text.isEmpty() && str(t, "Car_ID").equals(str(car, "Id")) && str(t, "IconFromApp").equals(type)
                    && !str(t, "Ticket_Status").equals("3")) text = "קיימת כבר קריאה פתוחה מסוג זה לרכב";
        int next = intOf(car, "nextKmForCarTreatment", 0);
        int margin = seed.getAsJsonObject("care").get("serviceMarginKm").getAsInt();
        if (text.isEmpty() && type.equals("150") && next > 0 && km + margin < next)
            text = "הטיפול הבא מתוכנן ב-" + next + " ק\"מ. ניתן לתאם אותו החל מ-" + (next - margin) + " ק\"מ";
        JsonObject r = new JsonObject();
        r.addProperty("entitled", text.isEmpty());
        r.addProperty("text", text);
        return ok("", json(r));
    }

    private Reply searchNavigate(JsonObject d) {
        String city = str(d, "city").trim(), type = str(d, "serviceType").trim();
        Double lat = toDouble(str(d, "lan")), lng = toDouble(str(d, "lng"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray("providers")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if (!type.isEmpty() && !str(p, "Service_Type").equals(type)) continue;
            if (!city.isEmpty() && !str(p, "Service_City").equals(city)) continue;
            Double plat = toDouble(str(p, "GPS_Lat")), plng = toDouble(str(p, "GPS_Long"));
            double km = lat == null || lng == null || plat == null || plng == null ? Double.MAX_VALUE : distanceKm(lat, lng, plat, plng);
            p.addProperty("DistanceCalc", km == Double.MAX_VALUE ? "" : String.format(Locale.US, "%.1f", km));
            p.addProperty("_km", km);
            found.add(p);
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(a.get("_km").getAsDouble(), b.get("_km").getAsDouble());
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject p : found) {
            p.remove("_km");
            list.add(p);
        }
        return ok(found.isEmpty() ? "לא נמצאו נותני שירות מתאימים" : "", json(wrap("tblServiceProvidersTireShop", list)));
    }

    // ------------------------------------------------------------------ safety reports

    private Reply report(String path, JsonObject d) {
        if (!path.equals("Email/HazardReport") && !path.equals("Email/ExceptionalEventReport")
                && !path.equals("Email/EnvironmentEventReport") && !path.equals("Email/ManagerReport"))
            throw new Fail(WRONG_ARGUMENTS, "הפעולה אינה נתמכת");
        if (!d.has("Report") || !d.get("Report").isJsonObject()) throw new Fail(WRONG_ARGUMENTS, "חסרים פרטי הדיווח");
        JsonObject r = d.getAsJsonObject("Report");
        int companyId = intOf(r, "CompanyId", 0);
        if (companyId != 0) {
            JsonObject company = find(seed.getAsJsonArray("companies"), "Id", String.valueOf(companyId));
            JsonObject region = company == null ? null : find(company.getAsJsonArray("Regions"), "Id", str(r, "RegionId"));
            if (company == null || (intOf(r, "RegionId", 0) != 0 && region == null)
                    || (intOf(r, "SiteId", 0) != 0 && (region == null || find(region.getAsJsonArray("Sites"), "Id", str(r, "SiteId")) == null)))
                throw new Fail(WRONG_ARGUMENTS, "החברה, האזור והאתר שנבחרו אינם תואמים");
        }
        if (path.equals("Email/ManagerReport")) {
            if (!r.has("Entries") || !r.get("Entries").isJsonArray() || r.getAsJsonArray("Entries").size() == 0)
                throw new Fail(WRONG_ARGUMENTS, "יש להוסיף לפחות ממצא אחד לדוח");
            for (JsonElement e : r.getAsJsonArray("Entries")) {
                int principal = intOf(e.getAsJsonObject(), "PrincipalId", 0);
                if (principal != 0 && find(seed.getAsJsonArray("principals"), "Id", String.valueOf(principal)) == null)
                    throw new Fail(WRONG_ARGUMENTS, "הגורם האחראי אינו מוכר");
            }
        }
        return ok("הדיווח נשלח", "");
    }

    // ------------------------------------------------------------------ inspection (for tests)

    /** The last SMS code sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return lastSms.get(digits(phone));
    }

    /** The Data of every accepted post to the path (e.g. "Accident", "Email/HazardReport"), oldest first; each copy carries "_user" and, for uploads, "_files" (stored image names). */
    public synchronized List<JsonObject> stored(String path) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (stored.containsKey(path)) for (JsonObject o : stored.get(path)) out.add(o.deepCopy());
        return out;
    }

    /** All tickets as the app would receive them. */
    public synchronized List<JsonObject> tickets() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : tickets) out.add(ticketView(t));
        return out;
    }

    /** The user's InitResponse as init would answer it now, or null for an unknown phone. */
    public synchronized JsonObject initFor(String phone) {
        JsonObject user = userByPhone(digits(phone));
        return user == null ? null : initResponse(user);
    }

    /** Crash reports received (ACRA fields, or the posted JSON). */
    public synchronized List<JsonObject> crashReports() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : crashReports) out.add(o.deepCopy());
        return out;
    }

    synchronized void addCrashReport(JsonObject report) {
        crashReports.add(report);
    }

    /** A stored or placeholder image by its name (the last part of its URL), or null. */
    public synchronized Upload image(String name) {
        return images.get(name);
    }

    /** The seed as loaded (never changed), for the server's geocoding table and pages. */
    JsonObject seedForServer() {
        return seed;
    }

    /** How often the app reported a click on the banner. */
    public synchronized int bannerClicks(int bannerId) {
        return bannerClicks.containsKey(bannerId) ? bannerClicks.get(bannerId) : 0;
    }

    // ------------------------------------------------------------------ helpers

    private Map<String, String> saveUploads(List<Upload> uploads) {
        Map<String, String> urls = new LinkedHashMap<String, String>();
        if (uploads == null) return urls;
        for (Upload u : uploads) {
            String name = (nextId++) + "_" + u.name.replaceAll("[^A-Za-z0-9_.-]", "_");
            images.put(name, new Upload(name, u.contentType, u.bytes));
            urls.put(u.name, imageBase + name);
        }
        return urls;
    }

    private void record(String path, JsonObject data, JsonObject user, Map<String, String> files) {
        JsonObject copy = data.deepCopy();
        copy.addProperty("_user", str(user, "Id"));
        if (!files.isEmpty()) {
            JsonArray names = new JsonArray();
            for (String url : files.values()) names.add(url.substring(imageBase.length()));
            copy.add("_files", names);
        }
        if (!stored.containsKey(path)) stored.put(path, new ArrayList<JsonObject>());
        stored.get(path).add(copy);
    }

    private void applyCarDefaults(JsonObject car) {
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("carDefaults").entrySet())
            if (!car.has(e.getKey())) car.add(e.getKey(), e.getValue().deepCopy());
    }

    private JsonObject carView(JsonObject car) {
        JsonObject v = car.deepCopy();
        JsonObject brand = find(seed.getAsJsonArray("manufacturers"), "id", str(car, "manufacturerBrandValueID"));
        JsonObject model = brand == null ? null : find(brand.getAsJsonArray("tblCarModelTypes"), "id", str(car, "modelTypeID"));
        v.addProperty("ManufacturerBrand", brand == null ? "אחר" : str(brand, "name"));
        v.addProperty("Model", model == null ? "אחר" : str(model, "name"));
        return v;
    }

    private List<JsonObject> carsOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : cars) if (str(c, "userID").equals(str(user, "Id"))) list.add(c);
        return list;
    }

    private JsonObject defaultCar(JsonObject user) {
        for (JsonObject c : carsOf(user)) if (bool(c, "defaultCar")) return c;
        return null;
    }

    private JsonObject ownCar(JsonObject user, int carId) {
        JsonObject car = carById(String.valueOf(carId));
        if (car == null || !str(car, "userID").equals(str(user, "Id"))) throw new Fail(WRONG_ARGUMENTS, "הרכב לא נמצא");
        return car;
    }

    private JsonObject carById(String id) {
        for (JsonObject c : cars) if (str(c, "Id").equals(id)) return c;
        return null;
    }

    private JsonObject ticketById(String id) {
        for (JsonObject t : tickets) if (str(t, "Id").equals(id)) return t;
        return null;
    }

    private JsonObject userById(String id) {
        for (JsonObject u : users) if (str(u, "Id").equals(id)) return u;
        return null;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users) if (digits(str(u, "PhoneNumber")).equals(phone)) return u;
        return null;
    }

    private String step(String status) {
        JsonObject steps = seed.getAsJsonObject("ticketSteps");
        return steps.has(status) ? steps.get(status).getAsString() : "";
    }

    /** The name of an {id, name} seed list entry when the value is its id, else the value itself. */
    private String named(String list, String value) {
        JsonObject item = find(seed.getAsJsonArray(list), "id", value);
        return item == null ? value : str(item, "name");
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        if (array == null) return null;
        for (JsonElement e : array) if (e.isJsonObject() && str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value.deepCopy());
        return o;
    }

    private String json(JsonElement e) {
        return gson.toJson(e);
    }

    private static Reply ok(String message, String data) {
        return new Reply(OK, message, data);
    }

    static JsonObject obj(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int intOf(JsonObject o, String key, int def) {
        try {
            return (int) Double.parseDouble(str(o, key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equalsIgnoreCase(e.getAsString()));
    }

    static Double toDouble(String s) {
        try {
            return s.trim().isEmpty() ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static byte[] placeholderPng(String name) {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(640, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(0x1E5AA8 ^ (name.hashCode() & 0x3F3F3F)));
            g.fillRect(0, 0, 640, 200);
            g.dispose();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
