/*
 * Builds and reads the JSON messages exchanged with the camera using org.json. Requests start from
 * buildJSONbaseRequest and grow through the AddToRequest and AddArrayToRequest overloads, which
 * change the given object in place and return it for chaining. Replies are read one field at a
 * time with parseJSONObject, which DeviceNetwork uses for rval, msg_id, param and type.
 * isJsonCompleted checks a received packet for balanced braces.
 */
package com.braravia.amba.network;

import android.util.Log;

import com.garletra.utils.ALog;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    static InputStream is = null;
    static JSONObject jObj = null;
    static String json = "";
    private static final String TAG = ".JSONParser";

    // function to build up base fur upcoming requests (session start, stop)
    public static JSONObject buildJSONbaseRequest(String actionValue){
        JSONObject base = new JSONObject();
        try {
            base.put("action", actionValue);
            Log.e(TAG, ">>> Build BASE"+ base.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(base);

        return base;
    }

    // adds a key/value pair to the request
    public static JSONObject AddToRequest(JSONObject base, String key, String value) throws JSONException {
        base.put(key, value);
        return base;
    }

    public static JSONObject AddToRequest(JSONObject base, String key, int value) throws JSONException {
        base.put(key, value);
        return base;
    }

    public static JSONObject AddToRequest(JSONObject base, String key, long value) throws JSONException {
        base.put(key, value);
        return base;
    }

    public static JSONObject AddToRequest(JSONObject base, String key, boolean value) throws JSONException {
        base.put(key, value);
        return base;
    }
    
    /**
     * True when test parses as either a JSON object or a JSON array, otherwise false.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    // function to build up array to then add it to the base
    public static JSONObject AddArrayToRequest(JSONObject base, String key, ArrayList<JSONObject> request) throws JSONException {
        JSONArray listArray = new JSONArray();
        Log.e(TAG, "** before put array to base " + base);

        // Logs the keys base holds so far; names() is null for an empty base.
        Log.e(TAG, "** >>>>> "+ base.names());


        base.put(key, listArray);

        Log.e(TAG, "** Build ADD array "+ base);

        for(int i=0 ;i<request.size();i++){
            Log.e(TAG, "** 1Build ADD array cycle i="+ i + " size "+request.size());
            listArray.put(request.get(i));
            Log.e(TAG, "** 2Build ADD array cycle i="+ request.get(i));
        }
        Log.e(TAG, "** 3Build ADD array cycle i" );


        base.put(key, listArray);


        Log.e(TAG, "** Build ADD array "+ base);
        return base;
    }


    // function to parse json object
    public static String parseJSONObject(String json_string, String parameter_name) throws JSONException {
        String value = null;

            JSONObject part = new JSONObject(json_string);
                 value  = part.getString(parameter_name);

        return  value;
    }

    // function to parse json array
    public static JSONObject parseJSONArray(JSONArray jArray, int position) throws JSONException {
        JSONObject json = jArray.getJSONObject(position);
        Log.w(TAG, "parseJSONArray() :"+ json.toString());

        return json;
    }

    /**
     * Returns the "AMBA" string of each object in the named array, in array order; an element
     * without that field throws JSONException.
     */
    public static String[] getJSONArray(JSONObject reply, String list) throws JSONException {
        JSONArray   jArray  = reply.getJSONArray(list);
        String value [] = new String[ jArray.length()];
        for( int j=0; j < jArray.length(); j++) {
            JSONObject jj = jArray.getJSONObject(j);
            value[j]  = jj.getString("AMBA");

        }

        return value;
    }

    /**
     * Counts every brace, including braces inside string values, and reports completion when the
     * two counts match. For example, {"a":{ gives 2 opening against 0 closing and returns false,
     * while {"a":{}} gives 2 and 2 and returns true.
     */
    public static boolean isJsonCompleted(String incomingPacket) {
        int start = 0;
        int end = 0;

        for (char c : incomingPacket.toCharArray()) {
            if (c == '{')
                start++;
            if (c == '}')
                end++;
        }
        ALog.i(TAG, "isJsonCompleted, start: " + start + ", end: " + end);
        return start == end;
    }

}
