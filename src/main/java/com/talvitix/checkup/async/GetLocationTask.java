/*
 * Reverse-geocodes a latitude/longitude pair into a street address and hands it to an
 * AddressCallback. The constructor fixes the coordinates and callback. doInBackground fetches and
 * parses the JSON response off the main thread. onPostExecute then runs on the main thread, copies
 * city, street and number from the first result into an Address, and calls the callback. The
 * callback gets an Address on every path, even when the request or parsing fails.
 */
package com.talvitix.checkup.async;

import android.os.AsyncTask;

import com.talvitix.checkup.googlegeocoding.AddressComponent;
import com.talvitix.checkup.googlegeocoding.GoogleAddressObject;
import com.talvitix.checkup.objects.Address;
import com.talvitix.checkup.utils.CustomLogger;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetLocationTask extends AsyncTask<Void, Void, GoogleAddressObject> {

    /**
     * Format template whose single %s receives geoLocation, the coordinates joined by a comma.
     */
    public static final String GOOGLE_MAPS_API = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%s&sensor=true&language=iw&key=YOUR_API_KEY";

    String geoLocation;

    AddressCallback callback;

    public GetLocationTask(double lat, double longitude, AddressCallback callback) {
        this.callback = callback;
        // Built with double-to-string concatenation; for example, lat 32.5 and longitude 34.75
        // give "32.5,34.75".
        geoLocation = lat + "," + longitude;
    }

    /**
     * Issues a GET to the filled-in template and joins the response lines into one string, which
     * Gson parses into a GoogleAddressObject. It returns null for any non-200 status or any
     * exception, and the finally block disconnects the connection in every case.
     */
    @Override
    protected GoogleAddressObject doInBackground(Void... voids) {
        String requestUrl = String.format(GOOGLE_MAPS_API, geoLocation);
        Gson gson = new Gson();
        HttpURLConnection httpURLConnection = null;
        try {

            URL url = new URL(requestUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = null;
                String result = "";
                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                try {
                    String inputString = "";
                    while ((inputString = bufferedReader.readLine()) != null) {
                        // readLine drops line terminators, so lines are joined with nothing
                        // between them; whitespace between JSON tokens is not needed for parsing.
                        result += inputString;
                    }
                } finally {
                    bufferedReader.close();
                }

                CustomLogger.log(result);

                GoogleAddressObject addressObject = gson.fromJson(result, GoogleAddressObject.class);
                return addressObject;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }


    /**
     * Receives doInBackground's result, which may be null, and always ends by notifying the
     * callback.
     */
    @Override
    protected void onPostExecute(GoogleAddressObject addressObject) {
        super.onPostExecute(addressObject);
        // Created before any checks so the callback never gets null; its fields stay unset if the
        // result is null, the status is not "OK", there are no results, or parsing throws.
        Address address = new Address();
        // Any exception here, such as a null component list, is swallowed, so the callback below
        // still runs.
        try {
            if (addressObject != null && addressObject.getStatus().equals("OK")) {
                if (addressObject.results != null && addressObject.results.size() > 0) {
                    // Only the first result is read; each component is matched by the first type
                    // found in the order locality, route, street_number, and a later match
                    // overwrites an earlier one.
                    for (AddressComponent addressComponent : addressObject.results.get(0).getAddress_components()) {
                        if (addressComponent.getTypes().contains("locality")) {
                            address.city = addressComponent.getLong_name();
                        } else if (addressComponent.getTypes().contains("route")) {
                            address.street = addressComponent.getLong_name();
                        } else if (addressComponent.getTypes().contains("street_number")) {
                            address.number = addressComponent.getLong_name();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        callback.gotLocation(address);
    }
}
