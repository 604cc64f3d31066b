package com.braravia.supportchat;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * <b>FullPrintHttpLogging</b> class handles full print-out request and response {@link HttpLoggingInterceptor.Body Body}
 * information to the console.
 */
public class FullPrintHttpLogging implements HttpLoggingInterceptor.Logger{

    /**
     * To read additional info that doen't fit to the single log message body
     *
     * @param tag  logger tag
     * @param msg  info to display
     */
    public static void largeLog(String tag, String msg) {
        // Logcat cuts a single entry at about 4 KB, so longer text is sent in 4000-char slices. A
        // 9000-char message logs as 4000, 4000 and 1000, one recursion level per slice.
        if (msg.length() > 4000) {
            Log.d(tag, msg.substring(0, 4000));
            largeLog(tag, msg.substring(4000));
        } else {
            Log.d(tag, msg);
        }
    }

    @Override
    public void log(String message) {

        // Request start lines begin with "-->", and the closing "--> END" marker is left out so
        // the "HttpRequest" tag shows one line per call.
        if (message.startsWith("-->") && !message.startsWith("--> END")) {
            Log.d("HttpRequest", message);
        }

        // Only text that begins with "{" is treated as a JSON body. Header lines and array bodies
        // starting with "[" are logged as they are and never pretty-printed.
        if (!message.startsWith("{")) {
            Log.d("OkHttp", message);
            return;
        }

         // In order to get full body instead of truncated 4kb message
        try{
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(message);
            String prettyJson = gson.toJson(je);
            largeLog("OkHttp", " \n" + prettyJson);
        }catch (JsonSyntaxException syntaxException) {
            largeLog("OkHttp", message);
        }
    }
}
