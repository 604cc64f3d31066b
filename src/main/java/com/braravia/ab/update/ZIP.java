/*
 * Extracts every entry of a zip archive into a directory on a background thread while a
 * non-cancellable spinner dialog is shown. The caller sets a context, optionally a message, then
 * executes with the archive path and the destination directory. doInBackground walks the entries
 * in archive order, and unzipEntry writes each file or creates each directory. The first exception
 * of any kind stops the walk and yields false, and files already written stay on disk.
 * onPostExecute dismisses the dialog whatever the result.
 */
package com.braravia.ab.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class ZIP {
    private static final String TAG = ".UnzipTask";

    protected void onPostExecute(Boolean result) {}

    public static class UnzipTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mProgressDialog;
        private Context parentContext;
        private String progressMsg = "Unzipping file..";
        /**
         * Must be set before execute, because onPreExecute builds the dialog from this context.
         */
        public void setContext(Context callerContext) {
            this.parentContext = callerContext;
        }
        public Context getContext(){
            return this.parentContext;
        }
        public void setDialogMessage(String msg){
            this.progressMsg = msg;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String zipFilePath = params[0];
            String destDirectory = params[1];

            File zipFile = new File(zipFilePath);

            // Try-with-resources closes the archive on both success and failure.
            try (ZipFile zip = new ZipFile(zipFile)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    unzipEntry(zip, entry, destDirectory);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while extracting file " + zipFile, e);
                return false;
            }

            return true;
        }




        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(parentContext);
            // Set progressdialog message
            mProgressDialog.setMessage(progressMsg);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            // Show progressdialog
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);
        }

        // Update the progress
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Set progress percentage
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mProgressDialog.dismiss();
            Log.v(TAG, "Unzipping done");
        }


        private void unzipEntry(ZipFile zipFile, ZipEntry entry, String destDirectory) throws IOException {
            // reject entries that would land outside the destination directory
            String destPath = new File(destDirectory).getCanonicalPath() + File.separator;
            if (!new File(destDirectory, entry.getName()).getCanonicalPath().startsWith(destPath)) {
                throw new IOException("Entry is outside of the target dir: " + entry.getName());
            }

            // Directory entries only create the directory, and nothing is copied.
            if (entry.isDirectory()) {
                createDir(new File(destDirectory, entry.getName()));
                return;
            }

            File outputFile = new File(destDirectory, entry.getName());
            // Throws if the resolved file has no parent.
            Objects.requireNonNull(outputFile.getParentFile());
            if (!outputFile.getParentFile().exists()) {
                createDir(outputFile.getParentFile());
            }

            Log.v(TAG, "Extracting: " + entry);

            // Any existing file at this path is overwritten. Both streams are closed in reverse
            // order, which flushes the buffered output.
            try (BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                 BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile))) {
                IOUtils.copy(inputStream, outputStream);
            }
        }

        private void createDir(File dir) {
            if (dir.exists()) {
                return;
            }
            Log.v(TAG, "Creating dir " + dir.getName());
            // mkdirs also creates missing parents; if it returns false, the RuntimeException
            // aborts the extraction.
            if (!dir.mkdirs()) {
                throw new RuntimeException("Can not create dir " + dir);
            }
        }
    }
}
