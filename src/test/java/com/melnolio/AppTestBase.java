/*
 * Gives every Robolectric test of the app its own ApiServer, loaded from the data file, and points
 * the app's web client at it through a system property before any activity starts. It also fixes
 * the device's Android ID and puts the app's static fields back before each test. The @Before step
 * must finish before a test builds an activity, because the app reads the server setting and those
 * statics as it boots; @After removes the property and stops the server. Subclasses then call
 * startApp or startAppWithData to go from Splash to MainActivity, and use waitFor and click to run
 * the main looper while background requests finish.
 */
package com.melnolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.melnolio.fragment.FragmentMapOptions;
import com.melnolio.gps.LocationTracker;
import com.melnolio.networkhandler.WebClientDevWrapper;
import com.melnolio.utils.BMACUtils;
import com.melnolio.utils.dbUtils.DbHelper;
import com.melnolio.utils.dbUtils.EventDbHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.ApiServer;

/**
 * Runs each test against its own replacement API server (stubs/server), with the app's static
 * state as a new process has it, and starts the app as a user does: Splash, then MainActivity.
 */
public abstract class AppTestBase {

    /**
     * Written into Settings.Secure.ANDROID_ID, so every run reports the same device identifier.
     */
    protected static final String DEVICE_ID = "robolectric-device";
    protected ApiServer server;
    protected Application app;

    @Before
    public void startServerAndResetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new server for each test, so requests recorded by one test never show up in the next
        // test's received lists.
        server = ApiServer.start(new File("stubs/server/data.json"));
        // Set before setUpNewProcess and before any activity exists, so the app's first request
        // already goes to this server's address.
        System.setProperty(WebClientDevWrapper.SERVER_SETTING, server.address());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        setUpNewProcess();
    }

    /** Robolectric keeps static fields from test to test; a new process starts without them. */
    protected void setUpNewProcess() throws Exception {
        // These fields are private, so they are cleared by reflection; the next getInstance then
        // builds a fresh object bound to this test's Application instead of one left over from an
        // earlier test.
        setStatic(DbHelper.class, "sInstance", null);
        setStatic(EventDbHelper.class, "sInstance", null);
        setStatic(LocationTracker.class, "ourInstance", null);
        setStatic(FragmentMapOptions.class, "isDataRequested", false);
        // Clearing EventBus's default instance also drops the subscribers that activities of
        // earlier tests registered.
        setStatic(EventBus.class, "defaultInstance", null);
        // Public statics are set by plain assignment; a route group list left filled, for example,
        // would let startAppWithData's wait return before this test's data has loaded.
        FragmentMapOptions.record = null;
        BMACUtils.routeGroups = new ArrayList<>();
        BMACUtils.listLatLng = new ArrayList<>();
        BMACUtils.arrayRecording = new JSONArray();
        BMACUtils.reloadMap = true;
        BMACUtils.record_or_walking = false;
        BMACUtils.isRecordingPaused = false;
        BMACUtils.cameFromList = false;
        BMACUtils.isRecordingEnabled = true;
        BMACUtils.isGroupRoutesPopupMustBeVisible = false;
        BMACUtils.isRoutePopupMustBeVisible = false;
        BMACUtils.isMelnolioButtonMustBeVisible = false;
        BMACUtils.FRAGMENT_STATE = 0;
        BMACUtils.promoCode = null;
        BMACUtils.clearRecording();
        MainActivity.fName = "FragmentMapOptions";
    }

    @After
    public void stopServer() {
        // Cleared even if the test failed, so a later test can't reach this stopped server through
        // a leftover address.
        System.clearProperty(WebClientDevWrapper.SERVER_SETTING);
        server.stop();
    }

    /**
     * getDeclaredField sees only fields declared on that exact class, and set(null, …) works only
     * for static fields; a renamed field throws NoSuchFieldException and fails the test during
     * setup.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, with background work going on, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is checked only after the condition, so a condition that already holds
        // after one idle always returns, even on a slow run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the tasks already posted to the main looper, such as callbacks from
            // finished background work; the 5 ms sleep then gives those threads time to post more,
            // so a request that finishes after about 30 ms is seen within roughly seven passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The user's start: Splash, which opens MainActivity after 2 s. */
    protected MainActivity startApp() {
        Robolectric.buildActivity(Splash.class).setup();
        Intent[] next = new Intent[1];
        // Each getNextStartedActivity call takes one intent off the queue; the one-element array
        // lets the lambda hand out the intent that ended the wait.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Robolectric doesn't launch started activities by itself, so MainActivity is built from
        // Splash's own intent and gets whatever extras Splash put into it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        return controller.get();
    }

    /** MainActivity after the first data load has placed the markers. */
    protected MainActivity startAppWithData() {
        MainActivity activity = startApp();
        // Requires both the groups in memory and a recorded route-data request, so the wait can't
        // end on data that didn't come from this server.
        waitFor(() -> !BMACUtils.routeGroups.isEmpty() && !server.received("apiRoutedata.get").isEmpty());
        return activity;
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The click handler runs synchronously; the idle that follows runs whatever the handler
        // posted, such as fragment transactions. An id that isn't in the current layout gives a
        // null view and a NullPointerException.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
