/*
 * Drives MainActivity's filter panel, list screen and filtered database queries against the data
 * the test server serves. Each test starts with startAppWithData, opens a panel with click and
 * changes spinners through select. It then checks the values PrefHandler stored, the badge count
 * on tvTotalFilter, and what MainActivity shows. The property set before each test and removed
 * after it makes spinners act as they do on a device, so a selection listener runs only when the
 * looper idles, which select always does.
 */
package com.melnolio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.melnolio.utils.PrefHandler;
import com.melnolio.utils.dbUtils.DbHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilterListTest extends AppTestBase {

    /** As on a device, a Spinner reports a changed selection only, at its next layout. */
    @Before
    public void realSpinners() {
        // JUnit runs this after the base class's @Before but before the test body, so the spinners
        // that startAppWithData builds already see the property.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinners() {
        // Cleared so that test classes without it keep Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void select(MainActivity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // With real spinner selection, setSelection alone notifies no listener; the idle runs the
        // posted layout pass, and the selection handler runs during it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void applyStoresAndCountsTheFilterCloseDropsChangesResetClears() {
        MainActivity activity = startAppWithData();
        TextView badge = activity.findViewById(R.id.tvTotalFilter);
        click(activity, R.id.btnFilter);
        select(activity, R.id.tbOnOffDogsAllowed, 1);
        select(activity, R.id.spinnerGpsRoutes, 1);
        select(activity, R.id.spinDistanceFrom, 2);
        // To at position 1 is below From at position 2, so this choice is refused: the toast
        // appears and To goes back to position 0, which the next line checks.
        select(activity, R.id.spinDistanceTo, 1);
        assertEquals(app.getString(R.string.distance_to_should_not_be_less_than_from), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinDistanceTo)).getSelectedItemPosition());
        select(activity, R.id.spinDistanceTo, 3);
        // Apply stores the panel's choices; the two distance spinners at positions 2 and 3 are
        // stored as 10 and 15 km.
        click(activity, R.id.tv_apply_filters);

        PrefHandler pref = new PrefHandler(app);
        assertEquals("1", pref.getFilterDogsAllowed());
        assertEquals(1, pref.getGpsRoutesFilter());
        assertEquals(10, pref.getFilterFrom());
        assertEquals(15, pref.getFilterTo());
        // The badge counts three active filters (dogs, GPS routes and the distance range), so the
        // range counts once even though it stores two bounds.
        assertEquals("3", badge.getText().toString());

        click(activity, R.id.btnFilter);
        select(activity, R.id.tbOnOffDogsAllowed, 0);
        // The badge follows the open panel before apply: turning dogs off drops it from 3 to 2,
        // while the stored value stays "1".
        assertEquals("2", badge.getText().toString());
        // Cancel drops the unapplied change, so both the stored dog filter and the badge are back
        // to their applied values.
        click(activity, R.id.btnCancelFilter);
        assertEquals("1", pref.getFilterDogsAllowed());
        assertEquals("3", badge.getText().toString());

        click(activity, R.id.btnFilter);
        click(activity, R.id.iv_reset_filters);
        assertEquals("0", pref.getFilterDogsAllowed());
        // Summed so that one assertion covers the GPS filter and both distance bounds after the
        // reset.
        assertEquals(0, pref.getGpsRoutesFilter() + pref.getFilterFrom() + pref.getFilterTo());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void theListNarrowsToTheSearchAndATapShowsThatGroupOnTheMap() {
        MainActivity activity = startAppWithData();
        click(activity, R.id.btnMapOptions);
        // The popup's views aren't part of the activity's layout, so the list item is found in the
        // popup's content view and clicked by hand, then the looper idles.
        activity.popup.getContentView().findViewById(R.id.tvList).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lvDrawer);
        assertEquals(3, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.edtSearch)).setText("veluwe");
        assertEquals(1, list.getAdapter().getCount());
        // A null view and id 0 are enough here; the tap is picked out by position 0 of the
        // narrowed list.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topDown).getVisibility());
        assertEquals("Veluwezoom", ((TextView) activity.findViewById(R.id.tvGroupName)).getText().toString());
    }

    @Test
    public void aGroupShowsOnlyItsRoutesThatPassTheFilter() {
        MainActivity activity = startAppWithData();
        click(activity, R.id.btnFilter);
        // The same GPS and distance choices as the first test (GPS position 1, 10 to 15 km), with
        // dogs left alone.
        select(activity, R.id.spinnerGpsRoutes, 1);
        select(activity, R.id.spinDistanceFrom, 2);
        select(activity, R.id.spinDistanceTo, 3);
        click(activity, R.id.tv_apply_filters);
        GoogleMap map = MapTest.map(activity);
        // Tapping the marker fills rvRoutes with the group's routes that pass the stored filter.
        map.clickMarker(MapTest.markerAt(map, 52.0331));
        // header, R3 (12 km, GPS) and footer: not R4, of unknown length but without GPS
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvRoutes)).getAdapter().getItemCount());
    }

    @Test
    public void aSavedSpecificDateStaysOnApplyAndTheDateWindowsKeepTheirEvents() throws Exception {
        MainActivity activity = startAppWithData();
        PrefHandler pref = new PrefHandler(app);
        DbHelper helper = DbHelper.getInstance(app);
        // The preferences are written directly, before the panel opens, so the test checks that
        // apply keeps a saved specific date instead of replacing it with the panel's defaults.
        pref.setFilterCategoryTypeCode("2");
        pref.setFilterType(PrefHandler.FILTER_SPECIFIC);
        pref.setFilterSpecific("2025-05-17 00:00:00");
        pref.setDateFilter(true);
        click(activity, R.id.btnFilter);
        click(activity, R.id.tv_apply_filters);
        assertEquals(PrefHandler.FILTER_SPECIFIC, pref.getFilterType());
        assertEquals("2025-05-17 00:00:00", pref.getFilterSpecific());
        // G4 lasts from 9:00 to 17:00 that day
        assertEquals(1, helper.getRouteGroupsFilteredAll("").size());

        // an event early on this weekend's Saturday
        Calendar saturday = Calendar.getInstance();
        // Only the weekday and the hour change, so the minutes and seconds of the current time
        // carry over to both the start and the finish, three hours apart; the week that Calendar
        // picks depends on the default locale's first weekday.
        saturday.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        saturday.set(Calendar.HOUR_OF_DAY, 3);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String start = format.format(saturday.getTime());
        saturday.set(Calendar.HOUR_OF_DAY, 6);
        // Written straight into route_groups, so the next query reads the moved event without a
        // reload from the server.
        helper.getWritableDatabase().execSQL("UPDATE route_groups SET eventStartDate=?, eventFinishDate=? WHERE routeGroupCode='G4'",
                new Object[]{start, format.format(saturday.getTime())});
        // The new filter type is read by the next query without going through the panel, so this
        // checks that the weekend window keeps an event that starts early on Saturday.
        pref.setFilterType(PrefHandler.FILTER_WEEK_END);
        assertEquals(1, helper.getRouteGroupsFilteredAll("").size());
    }
}
