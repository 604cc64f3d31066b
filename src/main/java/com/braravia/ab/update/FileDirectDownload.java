package com.braravia.ab.update;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.braravia.amba.network.JSONParser;
import com.garletra.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Downloads a URL to storage on a background task, with a shared static watchdog that reports a
 * stall when no progress is published for WATCH_DOG_MAX ms.
 */
public class FileDirectDownload {
    private static final String TAG = ".FileDirectDownload";
    private static final boolean LOG = false;
    /**
     * Static, so every download in the process shares one timer and one ticker; concurrent
     * downloads reset each other's stall count.
     */
    private static Timer transferWatchDog;
    private FileUtils fileUtils = new FileUtils();
    private static int index;
    private static int ticker;
    private static final int WAIT_STEP = 1000;
    private static final int WATCH_DOG_MAX = 15000;
    private static final int ATTEMPTS_MAX = 15;

    private static DownloadEvent downloadEvent;

    public static void setOnDownloadListener(DownloadEvent downloadEvent){
        FileDirectDownload.downloadEvent = downloadEvent;
    }

    /**
     * Resets the stall count and schedules a tick every WAIT_STEP ms, starting immediately.
     */
    private static void watchDogInit(){
        clearTicker();
        if (transferWatchDog == null){
            transferWatchDog = new Timer();
        }

        transferWatchDog.schedule(new FileDirectDownload.WatchDogTask(), 0, WAIT_STEP);


    }

    /**
     * Cancel then purge drops the pending ticks; nulling lets the next watchDogInit create a fresh
     * Timer, since a cancelled Timer cannot schedule again.
     */
    private static void closeTimer(){
        Log.w(TAG,"close timer");
        if (transferWatchDog != null) {
            transferWatchDog.cancel();
            transferWatchDog.purge();
            transferWatchDog = null;
        }
        Log.w(TAG,"timer was null");
    }

    /**
     * Posted to the main looper, where the ticks add to ticker, so a reset from the download
     * thread cannot be lost between a tick's read and write.
     */
    private static void clearTicker(){
        new Handler(Looper.getMainLooper()).post(() -> ticker = 0);
    }


    /**
     * Each tick adds WAIT_STEP to ticker on the main thread; with 1000 ms steps and a 15000 ms
     * limit, 15 ticks without a reset raise interrupted().
     */
    static class WatchDogTask extends TimerTask {

        int seconds = 0;
        int minutes = 0;
        int hours = 0;
        private Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void run() {
            // Posting to the main looper keeps ticker updates and the listener call on the UI
            // thread.
            mHandler.post(() -> {

                ticker += WAIT_STEP;
                if (ticker >= WATCH_DOG_MAX) {
                    // With no listener set the timer is not closed, so it keeps ticking after the
                    // limit.
                    if(downloadEvent!=null) {
                        Log.w(TAG,"raise exception code interruption");
                        downloadEvent.interrupted();
                        closeTimer();
                    }
                }
            });

        }
    }
    /**
     * Parameters are url[0] source URL, url[1] directory and url[2] file name; the result is a
     * JSON string with file_size, or null on any failure.
     */
    public  static class DownloadFile extends AsyncTask<String, Integer, String> {
        ProgressDialog mProgressDialog;
        ProgressBar mProgressBar;

        private FragmentActivity parentContext;
        private boolean cancelable = false;
        private int progressBarID = 0;
        private String dialogMessage = "Downloading from server, Kb";





        protected String downloadStatus;
        // Usage: execute(String UrlInput, String pathToSave, String fileName)
        @Override
        protected String doInBackground(String... url) {
            JSONObject status;
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                Log.w(TAG, "doIn.. start, "+url[0]);
                Uri videoCollection;
                URL sourceUrl = new URL(url[0]);
                connection = (HttpURLConnection) sourceUrl.openConnection();

                Log.w(TAG,"before connect");
                // A host that takes longer than the stall limit to connect fails into the catch
                // and returns null.
                connection.setConnectTimeout(WATCH_DOG_MAX);
                connection.connect();
                // Detect the file length
                int fileLength = connection. getContentLength();




                Log.w(TAG,"before input");
                // Download the file

                input = new BufferedInputStream(sourceUrl.openStream());
                ContentValues contentValues;

                Log.w(TAG,"before output "+url[1]+"/"+url[2]);


                // Save the downloaded file
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // IF IS API 30 OR ABOVE

                    // GET MEDIA INFO AND ADD TO WRITE IN
                    contentValues = FileUtils.getContentValue(url[2]);
                    // INSERT AND GET URI STRING
                    videoCollection = FileUtils.getUri(parentContext, contentValues);
                    // On API 30 and above the file goes through MediaStore via the content
                    // resolver, so url[1] is not used for the path.
                    output = parentContext.getContentResolver().openOutputStream(videoCollection);


                } else {

                    // IF THIS IS API < 30 / NOT OPTIMIZED
                    String   filePathAndName = url[1]+"/"+url[2];  // filePath and name
                    output = new FileOutputStream(filePathAndName);
                    contentValues = null;
                    videoCollection = null;
                }

                Log.w(TAG,"bg(): url0:"+url[0]+" url1:"+url[1]+" url2:"+url[2]+" updf: "+url[2]);


                byte data[] = new byte[1024];
                long total = 0;
                int count;
                index = 0;

                Log.w(TAG,"input.read(data) "+url[1]+"/"+url[2]);

                // The watchdog starts only once both streams are open, so connect and open time
                // does not count toward a stall.
                watchDogInit();


                while ((count = input.read(data)) != -1) {
                    total += count;

                    index++;

                    // Publishing the progress....
                    if (index % 10 == 0) {
                        // Example: 51200 of 102400 bytes gives 50. A zero fileLength throws
                        // ArithmeticException here and ends in the catch.
                        publishProgress((int) (total * 100 / fileLength), (int) total);
                        clearTicker();
                    }


                    // Writing each bytes to the opened file
                    output.write(data, 0, count);



                }

                // Publish the final progress

                publishProgress((int) (total * 100 / fileLength), (int) total);
                // The timer is stopped before the pending flag is cleared so a slow finish is not
                // reported as a stall.
                closeTimer();


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Clears the pending state of the MediaStore entry so the file becomes visible
                    // to other apps.
                    ContentValues contentValues2 = FileUtils.setPending(contentValues);
                    parentContext.getContentResolver().update(videoCollection, contentValues2, null, null);

                }


                input.close();

                // Closing connection
                output.flush();
                output.close();
                connection.disconnect();

                status = JSONParser.AddToRequest(new JSONObject(),"file_size",fileLength);
                this.downloadStatus = status.toString();
                return this.downloadStatus;
            } catch (final Exception e) {
                e.printStackTrace();
                this.downloadStatus = null;
                return this.downloadStatus;
            } finally {
                Log.e(TAG, "FINALIZE");
                // Runs on success and failure; on failure the timer is closed here too, so the
                // watchdog neither ticks on nor fires interrupted() for a download that has ended.
                clearTicker();
                closeTimer();
                // On failure the streams and the connection are still open; closing twice is harmless.
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) connection.disconnect();
            }
        }

        public DownloadFile setContext(FragmentActivity callerContext) {
            this.parentContext = callerContext;
            return this;
        }
        public DownloadFile setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
        public DownloadFile setTextDialog(String text) {
            this.dialogMessage = text;
            return this;
        }
        public FragmentActivity getContext(){
            return this.parentContext;
        }

        // Progress Dialog
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (parentContext!=null){
                // progressBarID is never set in this class, so the dialog branch is the one taken.
                if(progressBarID==0) { //depends which progressbar the caller context had initialized, ZERO means progress dialog
                    // Create a progressdialog
                    mProgressDialog = new ProgressDialog(parentContext);
                    // Set progressdialog message
                    mProgressDialog.setCancelable(cancelable);
                    mProgressDialog.setMessage("Please wait..");
                    mProgressDialog.setCancelable(cancelable);
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                } else {
                    // Look up the caller's progress bar
                    mProgressBar = parentContext.findViewById(progressBarID);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }


        }

        // Update the progress
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if(progressBarID==0) {
                // The dialog is shown lazily at the first progress update, and only while the
                // caller's window is attached (the dialog's own attaches only once shown).
                if(!mProgressDialog.isShowing()) {
                    // Show progressdialog
                    if(mProgressDialog.getWindow()!=null) {
                        if (parentContext.getWindow().getDecorView().isAttachedToWindow()) {
                            mProgressDialog.show();
                        }
                    }
                }


                // Set progress percentage
                mProgressDialog.setProgress(progress[0]);
                // progress[1] is total bytes; dividing by 1024 shows whole KB, e.g. 5000 bytes
                // shows [4].
                mProgressDialog.setMessage(dialogMessage+" ["+(progress[1]/1024)+"]");
            } else {
                mProgressBar.setProgress(progress[0]);

            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The same window checks as when showing avoid dismissing a dialog whose activity has
            // gone; the dialog's own window may not be attached yet when the download ends right
            // after its first progress update.
            if(progressBarID==0) {
                if(mProgressDialog!=null) {
                    if (mProgressDialog.isShowing()) {
                        if (mProgressDialog.getWindow() != null) {
                            if (parentContext.getWindow().getDecorView().isAttachedToWindow()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    }
                }
            }
            Log.w(TAG, "result : "+result);
            Log.w(TAG, "DOWNLOAD DONE!");
        }
    }
}
