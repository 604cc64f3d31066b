/*
 * Sends a local file over a raw TCP socket on a background thread and shows its progress on the UI
 * thread. The caller builds a FileTransfer with the host, port and file path, calls setContext,
 * then executes it; the execute arguments are not read. Each chunk read from the file is written
 * to the socket, and the running percentage and byte count are published. The UI shows them in a
 * ProgressDialog or in the caller's own progress bar. The result is the byte count as a string, or
 * null on failure.
 */
package com.braravia.ab.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketFileTransfer {
    private static final String TAG = ".SocketFileTransfer";
    /**
     * Each read takes up to 64 KiB, and progress is published once per chunk.
     */
    private static final int BUFFER_SIZE = 65536;

    public static class FileTransfer extends AsyncTask<String, Integer, String> {
        ProgressDialog mProgressDialog;
        ProgressBar mProgressBar;

        private Context parentContext;
        /**
         * Zero selects the built-in ProgressDialog; any other value is taken as the id of a
         * ProgressBar in the caller's layout.
         */
        private int progressBarID = 0;

        String dstAddress;
        int dstPort;
        String dstFile;

        public FileTransfer(String addr, int port, String file) {
            dstAddress = addr;
            dstPort = port;
            dstFile = file;
        }

        /**
         * Call this before execute, because onPreExecute uses the context; with a nonzero id the
         * context must be an Activity, since it is cast to one.
         */
        public void setContext(Context callerContext, int progressBarID) {
            this.parentContext = callerContext;
            this.progressBarID = progressBarID;


        }

        @Override
        protected String doInBackground(String... args) {
            int bytesRead;

            Socket socket = null;
            BufferedInputStream bis = null;

            try {
                // Connects at once; an unresolvable host throws UnknownHostException, and both
                // failure paths end in the null return.
                socket = new Socket(dstAddress, dstPort);
                bis = new BufferedInputStream(new FileInputStream(dstFile));
                BufferedOutputStream bos = new BufferedOutputStream(socket.getOutputStream());
                byte[] buffer = new byte[BUFFER_SIZE];

                // Get total bytes to read
                File file = new File(dstFile);
                // An empty file makes the first read return -1, so the loop never runs and the
                // division by fileSize is never reached.
                long fileSize = file.length();

                // Keep reading and sending data
                long totalBytesRead = 0;
                // read returns -1 at end of file and never 0 here, because the buffer is not
                // empty.
                while ((bytesRead = bis.read(buffer)) > 0) {
                    totalBytesRead += bytesRead;
                    bos.write(buffer, 0, bytesRead);
                    System.out.println("# " + totalBytesRead + " bytes");

                    // Update current progress
                    publishProgress((int) (totalBytesRead * 100 / fileSize),(int) totalBytesRead);

                }

                bis.close();
                // Flushing first pushes any buffered bytes to the socket before the streams and
                // socket close.
                bos.flush();
                bos.close();
                socket.close();
                System.out.println("\nDone!");
                return String.valueOf(totalBytesRead);

            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // On failure the file and the socket are still open; closing twice is harmless.
                try {
                    if (bis != null) bis.close();
                    if (socket != null) socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Null marks a failure; a finished transfer returns the bytes sent.
            return null;

        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if(progressBarID==0) {

                // Set progress percentage
                mProgressDialog.setProgress(progress[0]);
                // Integer division gives whole KiB; 200,000 bytes shows as 195.
                mProgressDialog.setMessage("Downloading from server [" +(progress[1]/1024)+"] kb");


            } else {
                mProgressBar.setProgress(progress[0]);
                Log.i(TAG, progress[0]+ " %");

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // The dialog is shown right away and cannot be cancelled, so the user waits until
            // onPostExecute dismisses it.
            if(progressBarID==0) {
                // Create a progressdialog
                mProgressDialog = new ProgressDialog(parentContext);
                // Set progressdialog message
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage("Please wait..");
                mProgressDialog.setCancelable(false);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Show progressdialog
                mProgressDialog.show();
            } else {
                // Look up the caller's progress bar

                mProgressBar = ((Activity) parentContext).findViewById(progressBarID);
                mProgressBar.setVisibility(View.VISIBLE);
            }


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only the dialog is dismissed; in progress-bar mode the bar stays visible at its last
            // value.
            if(progressBarID==0)
                mProgressDialog.dismiss();
            Log.w(TAG, "result : "+result);
            Log.w(TAG, result != null ? "TRANSFER DONE!" : "TRANSFER FAILED!");
        }
    }
}
