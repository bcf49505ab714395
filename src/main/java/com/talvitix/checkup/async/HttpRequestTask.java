/*
 * Sends one ServerRequestData to the server as a JSON POST off the main thread, trying up to three
 * times. The reply envelope is parsed, and its code, message and data are written back onto the
 * request. When the code is 100, the payload is also stored according to the request's method id:
 * in the application object, in SharedData, or through UserManager. onPostExecute then calls
 * request.returnResult() on the main thread, so the request already carries the server's outcome
 * when its owner is notified.
 */
package com.talvitix.checkup.async;

import android.content.Context;
import android.os.AsyncTask;

import com.talvitix.checkup.CarLeasingApplication;
import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.managers.UserManager;
import com.talvitix.checkup.objects.CareDays;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.objects.SearchNavigateResponse;
import com.talvitix.checkup.objects.ServerRequestData;
import com.talvitix.checkup.objects.ServerResponse;
import com.talvitix.checkup.objects.TicketMessage;
import com.talvitix.checkup.utils.CustomLogger;
import com.talvitix.checkup.utils.JSONParser;
import com.talvitix.checkup.utils.SharedData;
import com.talvitix.checkup.utils.SingletonGson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestTask extends AsyncTask<Void, Void, Void> {

    /**
     * url and data are read from the request once, in the constructor; later changes to the
     * request's URL or data do not reach sendRequest.
     */
    private String url;
    private String data;
    private Context context;

    private ServerRequestData request;

    @Override
    protected Void doInBackground(Void... arg0) {
        ServerResponse response = new ServerResponse();
        response.Code = 900;

        // "0" is the value sendRequest returns on an exception. Only that value causes a retry; a
        // non-200 status returns an empty string, which ends the loop.
        String responseString = "0";
        try {
            // up to three attempts while the request fails
            for (int i = 0; i < 3; i++) {
                responseString = sendRequest();
                if (!responseString.equals("0")) {
                    break;
                }
            }
            // Whatever the last attempt returned is parsed. An exception from here on is caught
            // below, and the request is marked with code 900.
            ServerResponse servResponse = JSONParser.parseResponse(responseString);
            request.setServerCode(servResponse.Code);
            request.setServerMessage(servResponse.Message);
            request.setServerMessageData(servResponse.Data);

            // Code 100 is the only case that triggers payload handling; for other codes, only the
            // code, message and data set above reach the request.
            if (servResponse.Code == 100) {
                CarLeasingApplication carLeasingApplication = (CarLeasingApplication) context
                        .getApplicationContext();
                // Method ids without a case store nothing beyond the fields already set on the
                // request.
                switch (request.getMethodId()) {
                    case 11: // ticket messages
                        carLeasingApplication
                                .setTicketMessageResponse(
                                        (TicketMessage) SingletonGson
                                                .getInstance().fromJson(
                                                servResponse.Data,
                                                TicketMessage.class));
                        break;
                    // The parsed InitResponse is shared under the key "initData", and its user
                    // details are persisted.
                    case 2: // init data after login
                        InitResponse initResponse = SingletonGson.getInstance().fromJson(servResponse.Data, InitResponse.class);
                        SharedData.getInstance().setObject("initData", initResponse);
                        UserManager.storeUser(initResponse.vwUserDetail);
                        break;
                    case 10: // search and navigate
                        carLeasingApplication
                                .setSearchNavigateResponse(
                                        (SearchNavigateResponse) SingletonGson
                                                .getInstance().fromJson(
                                                servResponse.Data,
                                                SearchNavigateResponse.class));
                        break;
                    case 14: // care days
                        carLeasingApplication
                                .setCareDaysResponse(
                                        (CareDays) SingletonGson
                                                .getInstance().fromJson(
                                                servResponse.Data,
                                                CareDays.class));

                        break;
                    case 9: // refreshed token
                        // The Data string is stored as the token without further parsing.
                        UserManager.storeToken(servResponse.Data);
                        break;
                }
                // Image files are deleted only after a code-100 reply, so they remain after a
                // failed request.
                if (request.hasImages) {
                    ImageManager.getInstance().deleteAllFiles();
                }
            }
        } catch (Exception e) {
            // This also overrides a 100 already set above if a later step, such as payload
            // parsing, throws.
            request.setServerCode(900);
        }
        return null;
    }

    /**
     * Must be given a request whose getUrl and getData are ready, because both are read here and
     * not again.
     */
    public HttpRequestTask(ServerRequestData requestData, Context _context) {
        context = _context;
        request = requestData;
        url = requestData.getUrl();
        data = requestData.getData();
    }

    /**
     * Runs on the main thread after doInBackground has filled in the request's server fields.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        request.returnResult();
    }

    /**
     * POSTs data as UTF-8 JSON. It returns the body lines joined without separators on HTTP 200,
     * an empty string on any other status, and "0" on any exception.
     */
    private String sendRequest() {
        CustomLogger.log("the url is " + url);
        String json = "";
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestProperty("Content-Type", "application/json");
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);

            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(data);

            writer.flush();
            writer.close();
            os.close();

            // The request body is already written and closed, so this call sends the request and
            // waits for the status line.
            int responseCode = con.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    json = json + inputLine;
                }
                in.close();
                con.disconnect();

            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

}
