package com.braravia.web.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.braravia.amba.network.JSONParser;
import com.garletra.utils.DateTimeUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the latest firmware entry per model from the vendor API. The list is filled
 * asynchronously, so reads made before the response arrives see an empty list.
 */
public class WebServerUpdates {

    private final String TAG = ".WebServerUpdates";
    private final Context parentContext;
    /**
     * список компонент
     */
    private ArrayList<WebServerInfo> serverUpdatesList;
    private boolean emptyList = true;
    /**
     * Not synchronized. Created on first getInstance(Context) and kept for the process, which also
     * keeps that Context.
     */
    private static WebServerUpdates mInstance;



    private SharedPreferences mStatePrefs;

    /**
     * Constructors auto init fields
     */
    private WebServerUpdates(Context context){
        // The private constructor never loads from the server. Anything built through getInstance
        // stays empty until something fills the list.
        this.parentContext = context;

        if (serverUpdatesList==null){
            serverUpdatesList  = new ArrayList<>();
        }
    }


    /**
     * WebServerUpdates Constructor with initial load of updates from web server
     * @param context Context as parent activity
     * @param needLoad Web server updates request now
     */
    public WebServerUpdates(Context context, Boolean needLoad){
        this.parentContext = context;

        if (serverUpdatesList==null){
            serverUpdatesList  = new ArrayList<>();
        }


        // Only starts the request. The list is still empty when the constructor returns and is
        // filled later on the callback thread.
        if (needLoad) getAllServerVersions();
    }
    /**
     * Complete static WebServerUpdates instance if its absent
     * @param context Context as parent activity
     * @return WebServerUpdates (singleton wrapped)
     */
    public static  WebServerUpdates getInstance( Context context ){
        // The context is used only on first creation. Later calls return the same instance
        // whatever context is passed.
        if (null == mInstance)
        {
            Log.w("WebServer","first init - OK");
            mInstance  = new WebServerUpdates(context);
        }
        return mInstance;
    }

    /**
     * Returns the existing singleton instance
     * @return WebServerUpdates or null if it has not been created yet
     */
    public static  WebServerUpdates getInstance(){
        if (null == mInstance)
        {
            Log.w("WebServer","FATAL - instance should be created again");
        }
        // May return null, so callers must check.
        return mInstance;
    }

    /**
     * Соответствует ли версия указанной модели Обсидиана версии полученной с сервера
     * @param modelObsidian название модели Обсидиана
     * @param version текущая версия модели Обсидиана
     * @return true - есть новая версия на сервере, false - нет
     */
    public boolean isNewUpdate(String modelObsidian, String version)
    {
        boolean res = false;

        Log.i(TAG,"isNewUpdate -> " + "Obsidian Model:"+ modelObsidian +"; " + "version:" +version );
        // The first entry whose model matches decides the result, and later entries for the same
        // model are ignored. An unknown model returns false.
        for (int i=0;i<this.getSize();i++) {
            String modelServer = serverUpdatesList.get(i).getModel();
            // This throws NullPointerException if the server entry has no model.
            if  (modelServer.equals(modelObsidian)) {
                Log.i(TAG,"isNewUpdate ->" + "[" + i + "]"
                        + " WebServer Model:"+ modelObsidian  +"; "
                        + "version:" +version );
                double intVersionWebServer = DateTimeUtils.getNumericVersion(serverUpdatesList.get(i).getVersion());
                double intVersionObsidian = DateTimeUtils.getNumericVersion(version);
                // Compares the numeric form of both versions, so equal versions return false.
                return intVersionWebServer>intVersionObsidian;

            }
        }


        return res;
    }
    /** пуст ли список обновлений
     *
     * @return true, пока список не получен с сервера
     */
    public boolean isEmpty()
    {
        // Becomes false only after one successful parse, even if that parse gave zero entries. It
        // is never set back to true.
        return emptyList;
    }

    public ArrayList<WebServerInfo> getAllUpdatesList()
    {
        // Returns the live list, so changes made by the caller affect this object.
        return this.serverUpdatesList;
    }
    /**
     * вернуть размер списка актуальных обновлений с сервера
     * @return размер списка актуальных обновлений с сервера
     */
    public int getSize()
    {
        return serverUpdatesList.size();
    }


    /**
     * вернуть список актуальных версий с веб сервера
     * @return список актуальных версий прошивок  с веб сервера
     */
    public ArrayList<String> getVersion()
    {
        ArrayList<String> list = new ArrayList<>() ;
        for (int i=0;i<getSize();i++) list.add(serverUpdatesList.get(i).getVersion());
        Log.v(TAG,"getV " + list);
        return list;
    }
    public String getVersionByModel(String model)
    {
        for (WebServerInfo arg :serverUpdatesList)
            if (arg.getModel().equals(model))
                return arg.getVersion();
        // An empty string and not null means the model is unknown, and the same holds for
        // getUrlByModel. getFilesizeByModel uses 0.
        return "";
    }

    public int getFilesizeByModel(String model)
    {
        for (WebServerInfo arg :serverUpdatesList)
            if (arg.getModel().equals(model))
                return arg.getFileSize();
        return 0;
    }

    public String getUrlByModel(String model)
    {
        for (WebServerInfo arg :serverUpdatesList)
            if (arg.getModel().equals(model))
                return arg.getUrl();
        return "";
    }

    /**
     * select item in list
     * @param item
     *             номер в списке
     * @return update с сервера
     */
    public WebServerInfo  getUpdate(int item){
        WebServerInfo result=null;
        if (serverUpdatesList!=null) {
            // A negative index is not guarded and throws.
            if (item<this.serverUpdatesList.size()) result=this.serverUpdatesList.get(item);
        }
        return  result;
    }

    public boolean isUpdated(){
        Log.e(TAG,"is..." + (this.serverUpdatesList!=null));
        // The list is always created in the constructors, so this returns true and does not mean
        // data has arrived.
        return (this.serverUpdatesList!=null);
    }
    /**
     * отправить запрос к веб сервису на получение всех последних версий с сервера
     */
    private void getAllServerVersions()
    {
        JSONObject dataJson = new JSONObject();
        String json_str = null;

        try {
            //set json content
            JSONParser.AddToRequest(dataJson, WebServerAPI.KEY_ACTION, WebServerAPI.ACTION_GET_ALL_MODELS);

            //get last data
            json_str = dataJson.toString();

        } catch (JSONException e) { e.printStackTrace(); }

        // The Base64 data and its MD5 are posted together. The hash is taken over the encoded
        // string and not over the raw JSON.
        String dataRequest =  WebServerAPI.datasRequest(json_str);

        String hashRequest =  WebServerAPI.hashRequest(dataRequest);

        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Log.w(TAG, " >> hash: " + hashRequest);
        Log.w(TAG, " >> data: " + dataRequest);
        params.put("hash", hashRequest);
        params.put("data", dataRequest);

        Log.w(TAG,">> getAllServerVersions >> ..Before post..");
        client.post("https://www.vendor.example/deviceapi.php", params, new JsonHttpResponseHandler() {

            /**
             * result of request
             * @param response JSON object with the base64-encoded "data" field
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String strResponse  = WebServerAPI.getResponse(response);
                    Log.v(TAG,"Response: " + strResponse);
                    if (strResponse != null) {
                        if  ( (WebServerAPI.getServerAPIError(parentContext,strResponse))!=null) {
                            Log.e(TAG,"WebServerAPI error: " + strResponse);
                        }
                        else
                        {
                            //recieved answer
                            JSONArray jsonArray = new JSONArray(strResponse);
                            int len = jsonArray.length();
                            // The old entries are cleared only after a good, error-free response,
                            // so a failed call keeps the previous list.
                            serverUpdatesList.clear();
                            for (int i = 0; i < len; i++) {
                                String str = jsonArray.get(i).toString();
                                Log.d(TAG, "json-->str " + str);

                                //получить размер файла прошивки;
                                int fsize = 0;
                                String fsize_s =  JSONParser.parseJSONObject(str,WebServerAPI.KEY_FILESIZE);
                                // A filesize of JSON null reads as the text "null" and stays 0.
                                // Any other non-numeric text throws and stops the loop.
                                if (!fsize_s.equals("null")) fsize = Integer.parseInt(fsize_s);
                                // If a later entry throws, the list keeps the entries parsed so
                                // far and emptyList stays true.
                                serverUpdatesList.add(new WebServerInfo(
                                        JSONParser.parseJSONObject(str,WebServerAPI.KEY_MODEL),
                                        JSONParser.parseJSONObject(str,WebServerAPI.KEY_VERSION),
                                        JSONParser.parseJSONObject(str,WebServerAPI.KEY_URL),
                                        fsize));

                                Log.v(TAG, "WebServerInfo\n" + serverUpdatesList.get(serverUpdatesList.size()-1));

                            }
                            emptyList = false;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Wrong JSON");
                    e.printStackTrace();
                    Log.e(TAG, "Wrong JSON---------------------");
                }
                catch (NumberFormatException numberformatException)
                {
                    Log.w(TAG,"File size wrong value");
                    numberformatException.printStackTrace();
                }
            }

            // Network and HTTP failures leave the list and emptyList as they were, and the caller
            // gets no signal.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // failures are ignored
            }
        });

    }

    @Override
    public String toString()
    {
        StringBuilder res = new StringBuilder();

        if (this.serverUpdatesList!=null) {

            for (int i = 0; i < this.getSize(); i++) {
                res.append(serverUpdatesList.get(i).toString());
                res.append("\n");
                res.append("-------\n");
                }
            return res.toString();
        }
        else return "empty list of models";
    }

    /**
     * can be used both local updates list or web server updates list (when last is updated)
     */
    private void saveLocally(){
        // Writes the keys "<model>_version", "<model>_url" and "<model>_filesize". For example,
        // model "H" gives "H_version". Keys for models no longer in the list are left in place.
        mStatePrefs = PreferenceManager.getDefaultSharedPreferences(this.parentContext);
        SharedPreferences.Editor ed = mStatePrefs.edit();
        StringBuilder preferenceKey = new StringBuilder();
        Log.v(TAG, "save locally last server's info");
        for (int i = 0; i<serverUpdatesList.size(); i++) {
            preferenceKey.setLength(0);
            preferenceKey.append(serverUpdatesList.get(i).getModel());
            preferenceKey.append("_");
            preferenceKey.append(WebServerAPI.KEY_VERSION);
            Log.d(TAG, i + " >>> model&version_key (save) >>> " + preferenceKey.toString() + " value:" + serverUpdatesList.get(i).getVersion());
            ed.putString(preferenceKey.toString(), serverUpdatesList.get(i).getVersion());

            preferenceKey.setLength(0);
            preferenceKey.append(serverUpdatesList.get(i).getModel());
            preferenceKey.append("_");
            preferenceKey.append(WebServerAPI.KEY_URL);
            Log.d(TAG, i + " >>> model&url_key (save) >>> " + preferenceKey.toString() + " value:" + serverUpdatesList.get(i).getUrl());
            ed.putString(preferenceKey.toString(), serverUpdatesList.get(i).getUrl());

            preferenceKey.setLength(0);
            preferenceKey.append(serverUpdatesList.get(i).getModel());
            preferenceKey.append("_");
            preferenceKey.append(WebServerAPI.KEY_FILESIZE);
            Log.d(TAG, i + " >>> model&filesize_key (save) >>> " + preferenceKey.toString() + " value:" + serverUpdatesList.get(i).getFileSize());
            ed.putInt(preferenceKey.toString(), serverUpdatesList.get(i).getFileSize());

        }
        // apply() writes to disk asynchronously, so a reader right after this may still see old
        // values on disk.
        ed.apply();
    }

    /**
     * load one set of info locally stored for one required model
     * @param model model whose stored info is loaded
     * @return <b>true</b> if model info (version & url) successful loaded
     */
    private boolean loadLocally(String model){
        StringBuilder preferenceKey = new StringBuilder();

        mStatePrefs = PreferenceManager.getDefaultSharedPreferences(this.parentContext);
        //load locally stored last data and add it to updates anonymous array list
        Log.v(TAG, "load locally stored data for model (" + model +")");
        preferenceKey.setLength(0);
        preferenceKey.append(model);
        preferenceKey.append("_");
        preferenceKey.append(WebServerAPI.KEY_VERSION);
        Log.d(TAG,   " >>> model&version_key(load) >>> " + preferenceKey.toString());
        // A null default here lets a missing key be told apart from a stored empty string.
        String version = mStatePrefs.getString(preferenceKey.toString(),null);
        Log.d(TAG,   " >>> model&version_value(load) >>> " + version);

        preferenceKey.setLength(0);
        preferenceKey.append(model);
        preferenceKey.append("_");
        preferenceKey.append(WebServerAPI.KEY_URL);
        Log.d(TAG,   " >>> model&version_key(load) >>> " + preferenceKey.toString());
        String url = mStatePrefs.getString(preferenceKey.toString(),null);
        Log.d(TAG,   " >>> model&version_value(load) >>> " + url);

        preferenceKey.setLength(0);
        preferenceKey.append(model);
        preferenceKey.append("_");
        preferenceKey.append(WebServerAPI.KEY_FILESIZE);
        Log.d(TAG,   " >>> model&version_key(load) >>> " + preferenceKey.toString());
        int filesize = mStatePrefs.getInt(preferenceKey.toString(),0);
        Log.d(TAG,   " >>> model&version_value(load) >>> " + filesize);

        // Both version and url must be present. A missing filesize alone is accepted and reads as
        // 0.
        if ((version==null) || (url==null)) {
            Log.w(TAG, "Data for model \"" + model + "\" is corrupted or does not exist");
            return false;
        } else {
            // Appends without removing an existing entry for the model, so repeated loads add
            // duplicates unless reset is used.
            serverUpdatesList.add(new WebServerInfo(model,version,url,filesize));
            Log.i(TAG,serverUpdatesList.toString());
        }
        return true;

    }

    /**
     * load set of info locally stored
     * Overload of loadLocally(String model)
     * @param model model whose stored info is loaded
     * @param reset <b>true</b> if list should be restarted
     * @return <b>false</b> - if no local stored data
     */
    private boolean loadLocally(String model, boolean reset)
    {
        // With reset the list is cleared even when loading then fails, which leaves it empty.
        if (reset) serverUpdatesList.clear();
        return loadLocally(model);
    }

}
