/*
 * Builds request payloads for the device web service and reads its replies. datasRequest
 * Base64-encodes the JSON request text, and hashRequest then MD5-hashes that encoded text into 32
 * lowercase hex characters, so the hash must be computed after encoding. getResponse
 * Base64-decodes the "data" field of a reply back to JSON text, which getServerAPIError then
 * checks for an error number to map to a localized message.
 */
package com.braravia.web.server;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.braravia.obsidian4K.R;
import com.garletra.utils.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>WebServerAPI</h1>
 * <p>
 * Вспомогательный API класс для взаимодействия с веб сервером
 */
public class WebServerAPI {

    private static final String TAG = ".WebServerApi";
    /**
     * Despite the name, this is the reply field that carries the Base64-encoded payload read by
     * getResponse.
     */
    private static final String KEY_SUCCESS = "data";
    static final String KEY_VERSION = "version";
    static final String KEY_MODEL = "model";
    static final String KEY_URL = "url";
    static final String KEY_FILESIZE = "filesize";
    //-------------------------------

    //задает действие получить все последние версии
    static final String ACTION_GET_ALL_MODELS = "getModels";
    //задает действие получить посл версию заданной модели
    public static final String ACTION_GET_LAST_FIRMWARE = "getLatestFirmware";
    //задает ключ для записи в ДжСОН Объект параметры действия
    public static final String KEY_ACTION = "action";
    //-------------------------------

    static final String ip_host_name = "https://www.vendor.example/";
    static final String ip_host_api = "deviceapi.php";

    /**
     * Pattern for validating e-mail addresses.
     */
    private static final Pattern EMAIL_ADDRESS_PATTERN =
            Pattern
                    .compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    static String datasRequest (String txtRequest)
    {
        txtRequest = jsonToBase64(txtRequest);
        Log.i(".WebServerApi","dataRequest -> makeFrom  " +  txtRequest );
        return txtRequest;
    }

    /**
     * Returns null if MD5 or ISO-8859-1 is unavailable, so callers can receive a null hash.
     */
    static String hashRequest(String req)
    {
        String res = null;
        try {
            res = MD5(req);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;

    }
    private static String jsonToBase64(String json){
        // getBytes() here uses the platform default charset.
        return  Base64.encodeBytes(json.getBytes());
    }
    private static String jsonFromBase64 (String json)
    {
        String res = null;
        try {

            // Returns null when decoding throws IOException, and getResponse passes that null on.
            res = new String (Base64.decode(json));
            Log.i(".WebServerApi","FronBase64 >> " + res);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }
    private static String MD5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        // Create MD5 Hash
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // ISO-8859-1 maps each char to one byte, so str.length() equals the byte count for this
        // encoded ASCII text.
        digest.update(str.getBytes("ISO-8859-1"),0,str.length());
        byte messageDigest[]=digest.digest();

        // Create Hex String
        String result = convertToHex(messageDigest);
        Log.w(".WebServerApi"," >>> >>> >>> >>> md5hash : " +  result + " length is " + result.length());
        return result.toString();
    }
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The mask removes sign-extended bits, so a byte like 0xAF gives the high nibble 10,
            // written as 'a'.
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            // The loop runs twice per byte: first the high nibble, then the low nibble from the
            // assignment below. For 0xAF this yields "af", so 16 digest bytes become 32
            // characters.
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
    //высылается ответ от сервера
    static String getResponse(JSONObject jobject) throws JSONException {
        String strt = jobject.getString(KEY_SUCCESS);

        // A missing "data" key makes getString throw JSONException, which is passed to the caller.
        strt = jsonFromBase64(jobject.getString(KEY_SUCCESS));
        Log.e(".WebServerApi"," getResponse " + strt);
        return strt;
    }

    ///  проверяем возможные ошибки ответа сервера


    static String getServerAPIError(Context context,String response) {
        String result = null;
        // A reply without the substring "error" returns null. Null means no error, which is why
        // callers test for non-null.
        if (response.contains("error")){
            Resources res = context.getResources();
            Log.v(".WebServerApi", "getError " + response);
            int numb = getNumber(response);
            // Only error number 1 maps to a message. For "error 2" the result stays null and is
            // treated as no error.
            if (numb==1)  result = res.getString(R.string.web_server_error1);
            //ToDo If other numbers of errors must be added
            Log.i(".WebServerApi", "getError answer " + result);
        }

        // This line is logged even when an error string was found.
        Log.v(".WebServerApi", "getError: Response contains no errors. Default answer " + result);
        return result;
    }

    private static int getNumber(String number ) {
        int res = 0;
        Log.w(".WebServerApi","isNumeric " +number);
        // Takes the first run of digits. For "error 12 at 3" the result is 12, and with no digits
        // it is 0. A run too long for an int makes parseInt throw NumberFormatException.
        Pattern  regex = Pattern.compile("\\d+");
        Matcher matcher = regex.matcher(number);
        if (matcher.find()) {
            String fnumber = matcher.group();
            Log.w(".WebServerApi","Found numeric mathces " + fnumber);
            res = Integer.parseInt(fnumber);
        }
        else Log.w(".WebServerApi","No mathces found.. ");

        return res;

    }

    /**
     * Check if specified email is valid.
     *
     * @param email specified email
     * @return true if it is valid
     */
    public static boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

}
