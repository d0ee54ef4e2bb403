/*
 * Receives broadcasts and writes each intent's action, with a summary of its extras, to the debug
 * log. A private helper parses a message string as JSON and maps a "type" field of "1" to a
 * notification title.
 */
package com.solvino.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras returns null when the intent carries no extras, and that null is passed
        // straight to printBundle.
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
    }
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    /**
     * Returns null for a null or empty message, for text that is not a JSON object, and for a
     * missing "type" (getString then throws JSONException, which is caught). It also returns null
     * for any type other than "1".
     */
    private String getNotification(String message) {
        String notification = null;
        if (TextUtils.isEmpty(message)) {
            Log.i(TAG, "This message has no Extra data");
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            String type = jsonObject.getString("type");
            if(type.equals("1")){
                notification ="系统通知";
            }
        } catch (JSONException e) {
            Log.e(TAG, "Get message extra JSON error!");
        }
        return notification;
    }
}
