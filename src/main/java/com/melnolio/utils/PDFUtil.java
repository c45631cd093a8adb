/*
 * Opens a PDF from a URL: the URL goes through WebClientDevWrapper.serverUrl, a background task
 * reads the file name from the response headers or the URL, and the file is then opened from the
 * app's downloads folder or fetched there with DownloadManager and opened when the download
 * finishes. Opening goes through a chooser with read permission on a FileProvider URI. When no app
 * can view PDFs, Handleiding.pdf in the public downloads folder is opened instead, with a toast if
 * no viewer starts.
 */
package com.melnolio.utils;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.melnolio.R;
import com.melnolio.networkhandler.WebClientDevWrapper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * This class make operations on pdf
 */

public class PDFUtil {

    private static final String PDF_MIME_TYPE = "application/pdf";
    /**
     * Fixed path in the public Downloads folder; nothing in this class writes to it.
     */
    private static final File APP_INSTRUCTION_PATH = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "Handleiding.pdf");

    /**
     * This method makes dpwnload of pdf from the url
     * and open it with the App which can open pdf
     *
     * @param context
     * @param url
     */
    public static void showPDFUrl(Context context, String url) {
        url = WebClientDevWrapper.serverUrl(url);

        // The check runs before any network work, so without a PDF viewer no download is started.
        if (PDFUtil.isPDFSupported(context)) {
            // The file's name is looked up in the background; the task then calls
            // downloadAndOpenPDF.
            new GetFileNameFromUrl(context, url).execute(url);
        } else {
            PDFUtil.openAppInstructionPdfFile(context);
        }
    }

    /**
     * Downlodd pdf and open it
     *
     * @param context
     * @param url
     * @param fName the file's name, null when the lookup failed
     */
    private static void downloadAndOpenPDF(final Context context, String url, String fName) {

        // A null name means the lookup failed, for example no connection or a Content-Disposition
        // header without filename=, so nothing is downloaded.
        if (fName == null) {
            Toast.makeText(context, R.string.check_internet_connection, Toast.LENGTH_LONG).show();
            return;
        }

        // Saved under the app-specific downloads folder by the looked-up name, so the same name on
        // a later call is opened from disk without downloading again.
        final File downloadedFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fName);

        if (downloadedFile.exists()) {
            openPDF(context, FileProvider.getUriForFile(context, "com.melnolio.provider", downloadedFile));
        } else {
            final ProgressDialog progress = ProgressDialog.show(context, "", context.getString(R.string.loading), true);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fName);

            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // Registered before enqueue so the completion broadcast cannot arrive while no
            // receiver is listening.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctxt, Intent intent) {

                    // After the first handled broadcast the dialog is dismissed, so any later call
                    // returns here at once.
                    if (!progress.isShowing()) {
                        return;
                    }


                    // Unregistering first keeps this one-shot receiver from running again.
                    ctxt.unregisterReceiver(this);

                    progress.dismiss();
                    // The id from the broadcast, -1 if absent, selects the row whose status is
                    // checked; only STATUS_SUCCESSFUL opens the file, other outcomes just close
                    // the dialog.
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));


                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            openPDF(ctxt, FileProvider.getUriForFile(ctxt, "com.melnolio.provider", downloadedFile));
                        }
                    }
                    c.close();
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            if (downloadManager != null) {
                // enqueue starts the download; its completion broadcast reaches the receiver
                // above.
                downloadManager.enqueue(request);
            }
        }
    }

    /**
     * Show static pdf that not exists on the net
     *
     * @param context
     */
    public static void openAppInstructionPdfFile(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(context, "com.melnolio.provider", APP_INSTRUCTION_PATH);
            intent.setDataAndType(uri, PDF_MIME_TYPE);
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it; the grant
            // lets it read the file.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_pdf_reader, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Open pdf using installed plugin by user
     *
     * @param context
     * @param localUri
     */
    private static void openPDF(Context context, Uri localUri) {

        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(localUri, PDF_MIME_TYPE);
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser wraps the view intent; the read grant travels with it so the picked app can
        // read the FileProvider URI.
        Intent intent = Intent.createChooser(pdfIntent, context.getString(R.string.open_pdf));
        try {

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.no_application_found_to_open_a_pdf_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks if apps installed on device is sufficient to
     * play pdf
     *
     * @return true if there is app/plugin which can see pdf
     */
    private static boolean isPDFSupported(Context context) {
        // Only asks whether some activity handles ACTION_VIEW for the PDF type; the file URI is a
        // sample and the file need not exist.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Handleiding.pdf");
        intent.setDataAndType(Uri.fromFile(file), PDF_MIME_TYPE);
        PackageManager pm = context.getPackageManager();
        List lst = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return lst.size() > 0;
    }

    /**
     * Just get 'file_name.pdf' form url.
     * It'll be helpful to set downloaded pdf name to 'file_name.pdf'.
     */
    private static class GetFileNameFromUrl extends AsyncTask<String, Integer, String> {

        private final Context context;
        private final String pdfUrl;

        GetFileNameFromUrl(Context context, String pdfUrl) {
            this.context = context;
            this.pdfUrl = pdfUrl;
        }

        @Override
        protected String doInBackground(String... arg0) {
            URL url;
            String str = null;
            try {
                // arg0[0] is the same URL kept in pdfUrl.
                url = new URL(arg0[0]);
                HttpURLConnection c = (HttpURLConnection) url
                        .openConnection();
                c.connect();
                c.setInstanceFollowRedirects(false);
                // Example: attachment; filename="Route 12.pdf" splits to the quoted name, then
                // quotes are stripped and the rest trimmed to Route 12.pdf; a header without
                // filename= throws on [1], is caught, and the result stays null.
                if (c.getHeaderField("Content-Disposition") != null) {
                    str = c.getHeaderField("Content-Disposition").split(
                            "filename=")[1];
                    str = str.replace("filename=", "").replace("\"", "").trim();
                } else {
                    // Without the header the name comes from the URL text treated as a file path;
                    // baseName later keeps the last segment, so .../guides/walk.pdf gives
                    // walk.pdf.
                    File file = new File(arg0[0]);
                    String fileName = file.getAbsolutePath();
                    str = fileName.substring(fileName.lastIndexOf("\\") + 1);

                }
                c.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }

            return baseName(str);

        }

        /**
         * Keeps only the last path segment, with backslashes treated as slashes, so new File(dir,
         * name) lands directly in the downloads folder; empty, "." and ".." give null.
         */
        private static String baseName(String name) {
            if (name == null) {
                return null;
            }
            String base = new File(name.replace('\\', '/')).getName();
            if (base.isEmpty() || base.equals(".") || base.equals("..")) {
                return null;
            }
            return base;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String fName) {
            // Runs on the main thread, where the toast, progress dialog and receiver registration
            // in downloadAndOpenPDF belong.
            downloadAndOpenPDF(context, pdfUrl, fName);
        }

    }
}
