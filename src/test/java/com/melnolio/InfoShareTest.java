/*
 * Covers the info list (contact form, link-code prompt, privacy page, manual) and the share panel.
 * Requests go to the test server, whose recorded parameters are checked through received. Replies
 * show as dialogs, read through answer, which skips the wait dialog the app shows while a request
 * runs. The manual test changes external storage, the package manager and the server setting step
 * by step, so later steps rely on the ones before them.
 */
package com.melnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.melnolio.fragment.FragmentWebview;
import com.melnolio.networkhandler.WebClientDevWrapper;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoShareTest extends AppTestBase {

    /**
     * Positions as the tests use them: 0 asks for a link code, 2 opens the question dialog, 4
     * starts the privacy page and 5 opens the manual.
     */
    private static void tapInfoItem(MainActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.lvInfo)).performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the first dialog after the request's wait dialog. */
    private static String answer(AlertDialog before) {
        // A new dialog is recognised by identity against before, which is null when no alert
        // dialog has been shown yet. ProgressDialog extends AlertDialog, so it is excluded;
        // otherwise the wait dialog's message would be returned.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aQuestionNeedsAValidEmailToBeSentAndAWrongLinkCodeGetsTheServersError() {
        MainActivity activity = startAppWithData();
        click(activity, R.id.btnInfo);
        tapInfoItem(activity, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvQuestion).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edtEmail)).setText("wandelaar.example.nl");
        ((EditText) form.findViewById(R.id.edtMsg)).setText("Waar start R1?");
        form.findViewById(R.id.btnSend).performClick();
        assertEquals("Enter a valid email address!", ShadowToast.getTextOfLatestToast());
        // The toast plus an empty request list show that the address check happens before anything
        // is sent.
        assertTrue(server.received("apiContact.contactsupport").isEmpty());

        ((EditText) form.findViewById(R.id.edtEmail)).setText("wandelaar@example.nl");
        form.findViewById(R.id.btnSend).performClick();
        // null as before, since no alert dialog has been shown yet in this test.
        assertEquals("Je bericht is verstuurd. Bedankt!", answer(null));
        assertEquals("Waar start R1?", server.received("apiContact.contactsupport").get(0).get("message"));
        // The form closes once the message has been sent.
        assertTrue(!form.isShowing());

        tapInfoItem(activity, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("KOPPEL-0000");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Passing ask makes answer wait past the prompt, which stays the latest alert dialog until
        // the server's reply is shown.
        assertEquals("Deze code is onbekend.", answer(ask));
    }

    @Test
    public void privacyAndTheManualComeFromTheServerOrTheDownloadsFolderWithoutAViewer() throws Exception {
        MainActivity activity = startAppWithData();
        click(activity, R.id.btnInfo);
        tapInfoItem(activity, 4);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The started activity isn't launched by Robolectric, so it is built from the captured
        // intent; its WebView is the first child of the content frame.
        FragmentWebview page = Robolectric.buildActivity(FragmentWebview.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The page is loaded from the address set in setup, so the privacy text comes from this
        // test's server.
        assertEquals(server.address() + "/privacy.html", shadowOf(web).getLastLoadedUrl());

        // without a viewer: public Downloads, which on a device lies in external storage;
        // Robolectric keeps the two apart
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // With no PDF viewer installed, the manual opens at once through the provider's downloads
        // path, with read permission granted to the receiver.
        tapInfoItem(activity, 5);
        Intent pdf = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("content://com.melnolio.provider/downloads/Handleiding.pdf", pdf.getData().toString());
        assertTrue((pdf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // with a viewer: the server's file is downloaded
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        // An activity with a VIEW filter for application/pdf makes the package manager resolve
        // such intents, which switches the app to downloading the manual.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdfFilter = new IntentFilter(Intent.ACTION_VIEW);
        pdfFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pdfFilter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdfFilter);
        tapInfoItem(activity, 5);
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // The download request is queued from background work, so the test polls until the shadow
        // has recorded exactly one request.
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals(server.address() + "/Handleiding.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // a file downloaded before opens through the file provider
        new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Handleiding.pdf").createNewFile();
        tapInfoItem(activity, 5);
        Intent[] chooser = new Intent[1];
        // Each poll takes one started intent off the queue, so intents that are not a chooser are
        // dropped until the chooser shows up.
        waitFor(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.melnolio.provider/app_downloads/Handleiding.pdf", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // offline the file's name can't be looked up; a port where nothing listens, as a stopped
        // server's connection may still be kept alive
        try (ServerSocket closed = new ServerSocket(0)) {
            // The socket is closed when the try block ends, right after its port is read, so
            // connections to that port are refused.
            System.setProperty(WebClientDevWrapper.SERVER_SETTING, "http://127.0.0.1:" + closed.getLocalPort());
        }
        tapInfoItem(activity, 5);
        // The failure is reported from background work, so the test waits for the toast instead of
        // checking it right after the tap.
        waitFor(() -> app.getString(R.string.check_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharingNeedsATextAndAnOptionAndMailsThroughAChooser() {
        MainActivity activity = startAppWithData();
        click(activity, R.id.btnShare);
        EditText text = activity.findViewById(R.id.edtEmailShare);
        // Emptied explicitly, so the first check doesn't depend on what the field holds when the
        // panel opens.
        text.setText("");
        click(activity, R.id.btnSend);
        assertEquals(app.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        text.setText("Kijk eens");
        click(activity, R.id.btnSend);
        // With text but no option chosen, sending is refused with a different toast.
        assertEquals(app.getString(R.string.select_options), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.rbMail);
        click(activity, R.id.btnSend);
        // Read without waiting, so the chooser starts synchronously inside the click.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getData().toString());
        assertEquals("Kijk eens", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
