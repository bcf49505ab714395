/*
 * Holds one server call's state: URL, string body, method ID and callback on the way out, then
 * server code, message and message data on the way back. returnResult hands the stored code,
 * message and data to the callback, so their three setters need to run before it.
 */
package com.talvitix.checkup.objects;

import com.talvitix.checkup.async.HttpCallback;
import com.talvitix.checkup.utils.CustomLogger;

public class ServerRequestData {


    String url;


    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    /**
     * Drops data, callback and url only; serverCode, messages, extraData, methodId and objData
     * stay, and returnResult after this only logs since callback is null.
     */
    public void clear() {
        data = null;
        callback = null;
        url = null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    Object extraData;
    int serverCode;
    String msg;

    public int getServerCode() {
        return serverCode;
    }

    public void setServerMessage(String msg) {
        this.msg = msg;
    }

    String msgData;

    public void setServerMessageData(String msgData) {
        this.msgData = msgData;
    }

    public String getServerMessage() {
        return msg;
    }

    public String getServerMessageData() {
        return msgData;
    }

    public void setServerCode(int serverCode) {
        CustomLogger.log("the code is "+serverCode);
        this.serverCode = serverCode;
    }

    HttpCallback callback;

    public HttpCallback getCallback() {
        return callback;
    }
    /**
     * Logs the code, then calls back with code, msg and msgData; with no callback set it just
     * logs.
     */
    public void returnResult() {
        CustomLogger.log("the code is "+serverCode);
        if(callback!=null)
            callback.callback(serverCode,msg,msgData);
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }
    public boolean hasImages;

    int methodId;

    public int getMethodId() {
        return methodId;
    }

    public void setMethodId(int methodId) {
        this.methodId = methodId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    String data;
    public Object objData;
}
