/*
 * Uploads a report as a multipart form through OkHttp. The form holds the JSON of request.objData
 * in the "json" part, plus image files that ImageManager adds to the builder. The call runs
 * synchronously on the background thread and produces a ServerResponse. Its message and code are
 * then copied onto the request, and returnResult() is called on the main thread. The three
 * constructors differ only in how images are chosen: by explicit image type, by manager-report
 * flag, or by the flag's false default.
 */
package com.talvitix.checkup.async;

import android.os.AsyncTask;

import com.talvitix.checkup.managers.ImageManager;
import com.talvitix.checkup.objects.ServerRequestData;
import com.talvitix.checkup.objects.ServerResponse;
import com.talvitix.checkup.utils.CustomLogger;
import com.talvitix.checkup.utils.SingletonGson;
import com.google.gson.Gson;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ReportTaskWithImageUpload extends AsyncTask<Void, Void, ServerResponse> {

    String url;
    Object data;

    private OkHttpClient mOkHttpClientclient;

    ServerRequestData request;

    ServerResponse serverResponse;
    boolean isManagerReport;
    /**
     * -1 means no image type was given, which selects the setFilesToSend overload that takes
     * isManagerReport instead.
     */
    int mImageType = -1;

    public ReportTaskWithImageUpload(ServerRequestData requestData) {
        request = requestData;
        url = requestData.getUrl();
        data = requestData.getData();
        mOkHttpClientclient=new OkHttpClient();
    }

    public ReportTaskWithImageUpload(ServerRequestData requestData, int imageType) {
        request = requestData;
        url = requestData.getUrl();
        data = requestData.getData();
        mImageType = imageType;
        mOkHttpClientclient = new OkHttpClient();
    }

    public ReportTaskWithImageUpload(ServerRequestData requestData, boolean isManagerReport) {
        request = requestData;
        url = requestData.getUrl();
        data = requestData.getData();
        this.isManagerReport = isManagerReport;
        mOkHttpClientclient = new OkHttpClient();
    }

    @Override
    protected ServerResponse doInBackground(Void... arg0) {

        serverResponse = new ServerResponse();
        // Starts as 100 and drops to 900 on a non-successful HTTP status, on an empty parse, or on
        // any exception.
        serverResponse.Code = 100;

        try {

            Gson gson = SingletonGson.getInstance();
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            gson.toJson(request.objData);
            builder.addFormDataPart("json", gson.toJson(request.objData));
            if (mImageType == -1){
                ImageManager.getInstance().setFilesToSend(builder, isManagerReport);
            }
            else{
                ImageManager.getInstance().setFilesToSend(builder, mImageType);
            }


            MultipartBody formBody = builder.build();
            Request requestBody = new Request.Builder().header("Authorization", "Client-ID")
                    .url(url)
                    .post(formBody)
                    .build();

            // execute() blocks until the response arrives, which is allowed here because
            // doInBackground runs off the main thread.
            Response response = mOkHttpClientclient.newCall(requestBody).execute();
            ResponseBody responseBody = response.body();

            // OkHttp counts any 2xx status as successful; any other status closes the response
            // without reading the body.
            if (!response.isSuccessful()) {
                response.close();
                serverResponse.Code = 900;
            }
            else{
                String jsonData = responseBody.string();

                CustomLogger.log("the response is " + jsonData);

                // A successful parse replaces the default object entirely, so Code and Message
                // both come from the server's JSON.
                ServerResponse parsed = SingletonGson.getInstance().fromJson(jsonData, ServerResponse.class);
                if (parsed != null) {
                    serverResponse = parsed;
                } else {
                    serverResponse.Code = 900;
                }
            }

        } catch (Exception e) {
            CustomLogger.log("TAG", e.getMessage());
            serverResponse.Code = 900;
        }
        return serverResponse;
    }

    /**
     * Only Message and Code reach the request here; unlike HttpRequestTask, no server data is set.
     */
    @Override
    protected void onPostExecute(ServerResponse serverResponse) {
        super.onPostExecute(serverResponse);
        request.setServerMessage(serverResponse.Message);
        request.setServerCode(serverResponse.Code);

        request.returnResult();
    }

}
