/*
 * Shows the shared route-group list as a searchable list and, when a row is tapped, opens
 * FragmentMapOptions for that group. onCreateView reads prefs and the database helper, hides the
 * activity's top popups while recording whether each was showing, and then fills the list. Filling
 * uses BMACUtils.routeGroups if it is non-empty, otherwise it loads groups on a background task.
 * Either path keeps only groups inside the saved location radius (when that filter is on), writes
 * the result back to BMACUtils.routeGroups and shows a copy sorted by start date. Typing in the
 * search box rebuilds the adapter from BMACUtils.routeGroups by name.
 */
package com.melnolio.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnolio.MainActivity;
import com.melnolio.R;
import com.melnolio.adapter.TrailsAdapter;
import com.melnolio.bean.RouteGroupsBean;
import com.melnolio.utils.BMACUtils;
import com.melnolio.utils.PrefHandler;
import com.melnolio.utils.RecordOrWalking;
import com.melnolio.utils.dbUtils.DbHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentMapList extends Fragment implements AdapterView.OnItemClickListener, TextWatcher {

    private EditText edtSearch;
    private ImageView btnMenu;
    private ListView lvDrawer;
    private ImageView btnRoute;
    /**
     * Last adapter set on the list. onItemClick reads positions from it, so it must match what is
     * on screen.
     */
    private TrailsAdapter adapter;
    private RouteGroupsBean beanRouteGroup;
    /**
     * Most recent load task, kept so onPause can cancel it while it runs.
     */
    private threadGetRouteGroupsFilteredNew thread;
    private DbHelper helper;
    private RelativeLayout topDetail;
    /**
     * Progress dialog shared by the load task's callbacks. Dismissing it cancels the task.
     */
    private ProgressDialog pDialog;
    private PrefHandler pref;

    /**
     * Orders groups by start date, earliest first. A date that fails to parse counts as 0, so it
     * sorts before every parsed date.
     */
    class RouteGroupStartDateComparator implements Comparator<RouteGroupsBean>
    {
        @Override
        public int compare(RouteGroupsBean left, RouteGroupsBean right)
        {
            long d1 = convertStringToDate(left.EVENT_START_DATE);
            long d2 = convertStringToDate(right.EVENT_START_DATE);

            if(d1>d2){
                return 1;
            }else if(d2>d1){
                return -1;
            }else {
                return 0;
            }
        }
    }

    @Override
    public void onResume() {
        // Marks the list screen as current in shared state and prefs, and onPause switches the
        // state back to map options.
        BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_MAP_LIST;
        pref.setListScreenAtLast(true);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pref = new PrefHandler(getActivity());
        helper = DbHelper.getInstance(getActivity());
        // The views must exist before initViews runs and the listeners are attached, and
        // prepareTrailList needs both pref and helper set on the two lines above.
        View rootView = inflater.inflate(
                R.layout.fragment_trails_listview, container, false);

        initViews(rootView);
        initListeners();
        prepareTrailList();
        return rootView;
    }


    private void initViews(View rootView) {
        edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);

        // The menu and route buttons belong to the activity layout, not to this fragment's view.
        btnMenu = (ImageView) (getActivity()).findViewById(
                R.id.btnMenu);
        btnRoute = (ImageView) (getActivity()).findViewById(
                R.id.btnRoute);
        lvDrawer = (ListView) rootView.findViewById(R.id.lvDrawer);
        LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.topDown);
        // Each activity popup is hidden while the list shows, and its flag records whether it was
        // showing before that.
        if (ll.getVisibility() == View.VISIBLE) {
            BMACUtils.isGroupRoutesPopupMustBeVisible = true;
            ll.setVisibility(View.GONE);
        } else {
            BMACUtils.isGroupRoutesPopupMustBeVisible = false;
        }

        RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.topDownDetail);
        if (rl.getVisibility() == View.VISIBLE) {
            BMACUtils.isRoutePopupMustBeVisible = true;
            rl.setVisibility(View.GONE);
        } else {
            BMACUtils.isRoutePopupMustBeVisible = false;
        }

        View view = getActivity().findViewById(R.id.popup_melnolio_button_description);
        if (view.getVisibility() == View.VISIBLE) {
            BMACUtils.isMelnolioButtonMustBeVisible = true;
            view.setVisibility(View.GONE);
        } else {
            BMACUtils.isMelnolioButtonMustBeVisible = false;
        }

        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setClickable(true);
        checkToShowOrHideTopRightButton();

    }

    private void initListeners() {
        edtSearch.addTextChangedListener(this);
        lvDrawer.setOnItemClickListener(this);
    }

    public void checkToShowOrHideTopRightButton() {
        // The pref can only turn the flag on, never off. If the flag is already true it stays true
        // even when the pref is false.
        if (pref.getIsRecordingOrWalking())
            BMACUtils.record_or_walking = true;

        if (BMACUtils.record_or_walking) {
            try {
                btnRoute.setVisibility(View.VISIBLE);
                // In RECORD mode the icon follows isRecordingPaused. In WALKING mode it uses the not-clicked
                // icon, and any other mode keeps the current icon.
                if (FragmentMapOptions.record == RecordOrWalking.RECORD) {
                    if (BMACUtils.isRecordingPaused) {
                        btnRoute.setImageResource(R.drawable.ic_on_route_clicked);
                    } else {
                        btnRoute.setImageResource(R.drawable.ic_on_route);
                    }
                } else if (FragmentMapOptions.record == RecordOrWalking.WALKING) {
                    btnRoute.setImageResource(R.drawable.ic_on_route_not_clicked);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void prepareTrailList() {
        // A non-empty shared list is filtered at once. An empty one triggers a database load,
        // which filters in onPostExecute.
        if (BMACUtils.routeGroups.size() > 0) {

            ArrayList<RouteGroupsBean> listtmp = new ArrayList<>();
            for (int i = 0; i < BMACUtils.routeGroups.size(); i++) {
                if (pref.isLocationFilter()) {

                    Location myLocation = new Location("");
                    myLocation.setLatitude(Double.valueOf(pref.getLocationFilterLat()));
                    myLocation.setLongitude(Double.valueOf(pref.getLocationFilterLng()));

                    Location routeLocation = new Location("");
                    routeLocation.setLatitude(Double.valueOf(BMACUtils.routeGroups.get(i).LAT));
                    routeLocation.setLongitude(Double.valueOf(BMACUtils.routeGroups.get(i).LONG));
                    // radius in kilometres, distance in metres
                    if (myLocation.distanceTo(routeLocation) < pref.getRadius() * 1000) {
                        listtmp.add(BMACUtils.routeGroups.get(i));
                    }

                } else {
                    listtmp.add(BMACUtils.routeGroups.get(i));
                }
            }

            // Replaces the shared list with the filtered one, so later searches and clicks work
            // only on the kept groups.
            BMACUtils.routeGroups = listtmp;
            setResultListToAdapter();
        } else {
            thread = new threadGetRouteGroupsFilteredNew();
            thread.execute();
        }
    }

    private void setResultListToAdapter() {
        if (BMACUtils.routeGroups.size() > 0) {
            // Only the first group's start date decides whether to sort. If it is the text "null"
            // or empty, the list keeps its stored order.
            if(BMACUtils.routeGroups.get(0).EVENT_START_DATE.equals("null") ||
                    BMACUtils.routeGroups.get(0).EVENT_START_DATE.equals("")){
                adapter = new TrailsAdapter(getActivity(), new ArrayList<>(BMACUtils.routeGroups));
            }else{
                // Sorts a copy, so BMACUtils.routeGroups keeps its original order, and searches
                // built from it come out in that order.
                ArrayList<RouteGroupsBean> listCopy = new ArrayList<>(BMACUtils.routeGroups);
                Collections.sort(listCopy, new RouteGroupStartDateComparator());
                adapter = new TrailsAdapter(getActivity(), listCopy);
            }
            // With an empty list no new adapter is set, and the list view keeps whatever it showed
            // before.
            lvDrawer.setAdapter(adapter);
        }
    }

    private class threadGetRouteGroupsFilteredNew extends AsyncTask<Void, Void, ArrayList<RouteGroupsBean>> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("" + getString(R.string.plz_wait));
            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The dialog is also dismissed in onPostExecute, which runs this again.
                    // Cancelling a task that has already finished has no effect.
                    cancel(true);
                    dialog.dismiss();
                }
            });
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {

            try {
                // The isShowing check avoids a second dismiss when cancellation itself came from
                // dismissing the dialog.
                if (pDialog.isShowing())
                    pDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            super.onCancelled();
        }

        /**
         * Loads the groups for onPostExecute, which puts them in routeGroups on the main thread.
         */
        @Override
        protected ArrayList<RouteGroupsBean> doInBackground(Void... params) {
            // Starts from the current shared list, so any failure below returns it as the result.
            ArrayList<RouteGroupsBean> loaded = BMACUtils.routeGroups;
            try {
                String special = helper.getCategoriesByType(pref.getFilterCategoryTypeCode()).SPECIAL;
                // SPECIAL of the form "owner:<id>" selects routes by owner id, and anything else
                // uses the category filter. With no colon, parts[1] throws, the exception is
                // logged, and routeGroups is left unchanged.
                if (special.startsWith("owner")) {
                    String[] parts = special.split(":");
                    String ownerId = parts[1];
                    loaded = helper.getRouteGroupsForOwner(ownerId);
                } else {
                    // Any SPECIAL value that does not start with "owner" loads every group
                    // matching the saved category type code.
                    loaded = helper.getRouteGroupsFilteredAll(pref.getFilterCategoryTypeCode());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return loaded;
        }

        @Override
        protected void onPostExecute(ArrayList<RouteGroupsBean> result) {

            // Runs on the main thread, so replacing the shared list and touching the views here is
            // allowed.
            if (pDialog.isShowing())
                pDialog.dismiss();

            BMACUtils.routeGroups = result;
            ArrayList<RouteGroupsBean> listtmp = new ArrayList<>();
            // Same radius filter as prepareTrailList, applied to the freshly loaded groups before
            // they are shown.
            if (BMACUtils.routeGroups.size() > 0) {
                for (int i = 0; i < BMACUtils.routeGroups.size(); i++) {
                    if (pref.isLocationFilter()) {

                        Location myLocation = new Location("");
                        myLocation.setLatitude(Double.valueOf(pref.getLocationFilterLat()));
                        myLocation.setLongitude(Double.valueOf(pref.getLocationFilterLng()));

                        Location routeLocation = new Location("");
                        routeLocation.setLatitude(Double.valueOf(BMACUtils.routeGroups.get(i).LAT));
                        routeLocation.setLongitude(Double.valueOf(BMACUtils.routeGroups.get(i).LONG));
                        // radius in kilometres, distance in metres
                        if (myLocation.distanceTo(routeLocation) < pref.getRadius() * 1000) {
                            listtmp.add(BMACUtils.routeGroups.get(i));
                        }

                    } else {
                        listtmp.add(BMACUtils.routeGroups.get(i));
                    }
                }
            }

            BMACUtils.routeGroups = listtmp;
            setResultListToAdapter();

            super.onPostExecute(result);
        }

    }


    @Override
    public void onPause() {
        if (thread != null) {
            // Only a task that is still running is cancelled. A pending or finished one is left
            // alone.
            if (thread.getStatus() == AsyncTask.Status.RUNNING) {
                thread.cancel(true);
            }
        }

        btnMenu.setClickable(true);

        // Hands the screen state back to the map options view, matching what onItemClick sets when
        // it leaves.
        BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_MAP_OPTIONS;
        MainActivity.fName = "FragmentMapOptions";
        super.onPause();
    }

    public void hideKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the search box's window token, so the keyboard is hidden even when another view has
        // focus.
        imm.hideSoftInputFromWindow(
                editText.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyBoard(edtSearch);
        BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_MAP_OPTIONS;
        BMACUtils.cameFromList = true;
        MainActivity.fName = "FragmentMapOptions";
        btnMenu.setClickable(true);
        beanRouteGroup = null;
        // Reads from the adapter's own list, which may be a search result or a sorted copy, so the
        // position matches the row tapped.
        beanRouteGroup = adapter.trailsList.get(position);

        Bundle b = new Bundle();
        b.putSerializable("routeGroup", beanRouteGroup);

        FragmentMapOptions fo = new FragmentMapOptions();
        fo.setArguments(b);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Pops every back stack entry down to and including the one named "fragment" before adding
        // the options fragment on top of content_frame.
        fm.popBackStack("fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.content_frame, fo);
        ft.commit();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ArrayList<RouteGroupsBean> list = new ArrayList<>();
        for (int i = 0; i < BMACUtils.routeGroups.size(); i++) {
            RouteGroupsBean beanRouteGroup = BMACUtils.routeGroups.get(i);

            // Case-insensitive substring match on the name. An empty query matches every group,
            // because every string contains the empty string.
            if (beanRouteGroup.NAME.toUpperCase().contains(
                    s.toString().toUpperCase())) {
                list.add(beanRouteGroup);
            }
        }


        // Matches are shown in shared-list order, not sorted by date.
        if (list.size() > 0) {
            adapter = new TrailsAdapter(getActivity(), list);
        } else {
            // An empty query with no matches only happens when the shared list is empty. A
            // non-empty query with no matches shows an empty list.
            if (s.toString().equals("")) {
                adapter = new TrailsAdapter(getActivity(), new ArrayList<>(BMACUtils.routeGroups));
            } else {
                adapter = new TrailsAdapter(getActivity(), list);
            }
        }
        lvDrawer.setAdapter(adapter);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private long convertStringToDate(String indate) {
        // Expects text such as year-month-day followed by 24-hour time in seconds, read in the
        // default locale and time zone.
        String inDatePattern = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(inDatePattern);
        try {
            return sdf.parse(indate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Logs the failure and returns 0, which places the group first under
            // RouteGroupStartDateComparator.
            return 0L;
        }
    }

}
