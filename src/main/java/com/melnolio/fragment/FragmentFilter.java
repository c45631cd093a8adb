/*
 * Shows a filter screen for the map and keeps the user's edits in a FilterModel working copy until
 * they are applied. onCreateView loads every saved setting from PrefHandler into that model, then
 * builds the views, listeners and spinners from it; spinner, dialog and checkbox callbacks change
 * only the model, though countTotalFilter also writes the running count of active filters. Apply
 * writes the model back to the preferences and opens FragmentMapOptions. Cancel restores the count
 * captured when the view was created and leaves. While it is resumed, it hides the activity's
 * action layout and popups and disables the drawer, recording popup visibility in BMACUtils flags.
 */
package com.melnolio.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melnolio.MainActivity;
import com.melnolio.R;
import com.melnolio.bean.Categories;
import com.melnolio.models.FilterModel;
import com.melnolio.utils.BMACUtils;
import com.melnolio.utils.PrefHandler;
import com.melnolio.utils.dbUtils.DbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The fragment handles its own clicks and checkbox changes through the two interfaces. PrefHandler
 * is written only by applyChanges, countTotalFilter and the cancel branch of onClick. Every other
 * edit stays in mFilterModel.
 */
public class FragmentFilter extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Shared database singleton, used to look up categories by type code and to list all
     * categories for the dialog and for reset.
     */
    private DbHelper helper;
    private Spinner tbOnOffDogsAllowed;
    private Spinner spinGpsRoutes;
    /**
     * Refilled each time the category dialog opens, so a dialog row index maps straight to an
     * entry here.
     */
    private ArrayList<Categories> listCategory;
    /**
     * layoutAction belongs to the activity and is hidden in onResume and shown again in onPause.
     * layoutSpinDate is the date row, visible only for categories whose SPECIAL is "event".
     */
    private RelativeLayout layoutAction, layoutSpinDate;
    private PrefHandler pref;
    private TextView tvCategory, tvDate;
    private Spinner spinDistanceFrom;
    private Spinner spinDistanceTo;
    private CheckBox cbUnknownDistance;
    private ImageView mIvResetFilters;
    private TextView tvApplyFilters;
    private ImageView btnClose;

    /**
     * Runs on every resume, not just the first, so the action layout is hidden again and the count
     * refreshed after returning from another screen.
     */
    @Override
    public void onResume() {
        hideView();
        countTotalFilter();

        //setting state, "ie changing fragment state"
        BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_FILTER;
        super.onResume();

        // The cast assumes the host is MainActivity; the null check only covers a detached
        // fragment.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setDrawerLayoutEnabled(false);
        }
    }

    /**
     * The spinner position is the stored dogs value: 0 means no choice, and 1 and 2 are the two
     * options. countTotalFilter ignores position 0, and applyChanges stores it as "0".
     */
    private String[] dogsItems = new String[]{"Kies", "Toegestaan",
            "Verboden"};
    private Handler handler = new Handler();

    private String addressis = "";

    /**
     * Working copy of all filter settings. It is replaced by resetAllFilters and set to null by
     * the cancel click.
     */
    private FilterModel mFilterModel = new FilterModel();

    /**
     * Order matters here: helper and pref must exist before initFilterModel, and the model must be
     * filled before initViews and the spinner setup read it. Each spinner's setSelection is
     * delivered to its listener after attachment, writing the same value back into the model.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filter, container, false);

        helper = DbHelper.getInstance(getActivity());
        pref = new PrefHandler(getActivity());

        // Snapshot taken before any countTotalFilter call overwrites the stored total, so cancel
        // can put the previous value back.
        mPrimaryTotalFilterCount = pref.getTotalFilter();

        initFilterModel();
        initViews(v);
        initListeners();
        initDogsSpinner();
        initGpsRoutesSpinner();
        initDistanceFromToSpinner();

        // Tapping any empty part of the screen dismisses the soft keyboard.
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                hideKeyboard(v1);
            }
        });
        countTotalFilter();
        return v;
    }

    /**
     * Copies each persisted setting into the model, one preference per field. A failing category
     * lookup is caught and only printed, so the model's category is not set by this call.
     */
    private void initFilterModel() {
        mFilterModel.setFilterType(pref.getFilterType());
        mFilterModel.setFilterSpecific(pref.getFilterSpecific());
        mFilterModel.setLocationFilter(pref.isLocationFilter());
        mFilterModel.setDateFilter(pref.isDateFilter());
        mFilterModel.setDistanceFilter(pref.isDistanceFilter());
        try {
            mFilterModel.setCatBean(helper.getCategoriesByType(pref.getFilterCategoryTypeCode()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFilterModel.setDateString(pref.getDate());
        mFilterModel.setFilterLocation(pref.getFilterLocation());
        mFilterModel.setRadius(pref.getRadius());
        // applyChanges stores this as "0", "1" or "2", so the parse yields a dogs spinner
        // position; other text would throw NumberFormatException.
        mFilterModel.setDogsAllowed(Integer.parseInt(pref.getFilterDogsAllowed()));
        mFilterModel.setGpsRoutesFilter(pref.getGpsRoutesFilter());
        mFilterModel.setFrom(pref.getFilterFrom());
        mFilterModel.setTo(pref.getFilterTo());
        mFilterModel.setUnknownDistanceIncluded(pref.isUnknownDistanceIncluded());
    }

    /**
     * Hides three activity popups while the filter is open. Each BMACUtils flag records whether
     * that popup was visible at this moment, so another screen can tell which ones to show again.
     */
    private void initViews(View v) {
        //hiding button groups popup
        LinearLayout llPopup=(LinearLayout)getActivity().findViewById(R.id.topDown);
        if(llPopup.getVisibility()==View.VISIBLE) {
            BMACUtils.isGroupRoutesPopupMustBeVisible = true;
            llPopup.setVisibility(View.GONE);
        } else{
            BMACUtils.isGroupRoutesPopupMustBeVisible = false;
        }

        //hiding route detail popup
        RelativeLayout rlDetailPopup=(RelativeLayout)getActivity().findViewById(R.id.topDownDetail);
        if(rlDetailPopup.getVisibility()==View.VISIBLE) {
            BMACUtils.isRoutePopupMustBeVisible=true;
            rlDetailPopup.setVisibility(View.GONE);
        } else{
            BMACUtils.isRoutePopupMustBeVisible=false;
        }

        View melnolioButtonDescriptionPopup = getActivity().findViewById(R.id.popup_melnolio_button_description);
        if(melnolioButtonDescriptionPopup.getVisibility()==View.VISIBLE) {
            BMACUtils.isMelnolioButtonMustBeVisible=true;
            melnolioButtonDescriptionPopup.setVisibility(View.GONE);
        }else{
            BMACUtils.isMelnolioButtonMustBeVisible=false;
        }
        mIvResetFilters = v.findViewById(R.id.iv_reset_filters);
        btnClose = v.findViewById(R.id.btnCancelFilter);
        tvCategory = v.findViewById(R.id.tvCategory);
        layoutSpinDate = v.findViewById(R.id.layoutSpinDate);
        tvDate = v.findViewById(R.id.tvDate);
        tbOnOffDogsAllowed = (Spinner) v.findViewById(R.id.tbOnOffDogsAllowed);
        spinGpsRoutes = (Spinner) v.findViewById(R.id.spinnerGpsRoutes);
        spinDistanceFrom = (Spinner) v.findViewById(R.id.spinDistanceFrom);
        spinDistanceTo = (Spinner) v.findViewById(R.id.spinDistanceTo);
        cbUnknownDistance = (CheckBox) v.findViewById(R.id.cb_unknown_distance);
        tvApplyFilters = (TextView) v.findViewById(R.id.tv_apply_filters);

        if (mFilterModel.getCatBean() != null) {
            tvCategory.setText(mFilterModel.getCatBean().NAME);
        }
        // A specific-date filter shows the stored date string itself as the label instead of a
        // fixed text.
        if (mFilterModel.getFilterType().equalsIgnoreCase(PrefHandler.FILTER_SPECIFIC)) {
            tvDate.setText(mFilterModel.getFilterSpecific());
            // applyChanges stores the date string again under date index 3
            mFilterModel.setDateIndex(3);
            mFilterModel.setDateString(mFilterModel.getFilterSpecific());
        } else {
            setTvDate();
        }

        // With no category loaded, the row keeps its layout visibility and the recording flag is
        // left untouched.
        if (mFilterModel.getCatBean() != null) {
            if (mFilterModel.getCatBean().SPECIAL.equals("event")) {
                layoutSpinDate.setVisibility(View.VISIBLE);
                BMACUtils.isRecordingEnabled=true;
            } else {
                layoutSpinDate.setVisibility(View.GONE);
                BMACUtils.isRecordingEnabled=false;
            }
        }

        // Done before initListeners attaches the checkbox listener, so restoring the saved state
        // does not reach onCheckedChanged.
        cbUnknownDistance.setChecked(mFilterModel.isUnknownDistanceIncluded());
    }

    /**
     * Maps the model's filter type to the date label and to dateIndex 0 to 3, the same numbering
     * applyChanges and the date dialog use. Any other type, FILTER_SPECIFIC included, falls to the
     * default branch: the type text itself becomes the label, with index 3.
     */
    private void setTvDate() {
        switch (mFilterModel.getFilterType()) {
            case PrefHandler.FILTER_SELECT_DATE:
                tvDate.setText(R.string.datum);
                mFilterModel.setDateIndex(0);
                break;
            case PrefHandler.FILTER_COMING_WEEK:
                tvDate.setText(R.string.komende_week);
                mFilterModel.setDateIndex(1);
                break;
            case PrefHandler.FILTER_WEEK_END:
                tvDate.setText(R.string.komend_weekend);
                mFilterModel.setDateIndex(2);
                break;
            default:
                tvDate.setText(mFilterModel.getFilterType());
                mFilterModel.setDateIndex(3);
                break;
        }
    }

    /**
     * All clicks are routed to onClick, which dispatches on the view id.
     */
    private void initListeners() {
        tvDate.setOnClickListener(this);
        mIvResetFilters.setOnClickListener(this);
        tvApplyFilters.setOnClickListener(this);
        cbUnknownDistance.setOnCheckedChangeListener(this);
        tvCategory.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    /**
     * Each selection stores the position as the dogs value and recounts. The closing setSelection
     * restores the saved value, which arrives through this same listener.
     */
    private void initDogsSpinner() {
        ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, dogsItems);
        adpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tbOnOffDogsAllowed.setAdapter(adpt);
        tbOnOffDogsAllowed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mFilterModel.setDogsAllowed(position);
                countTotalFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tbOnOffDogsAllowed.setSelection(mFilterModel.getDogsAllowed());
    }

    /**
     * Same pattern as the dogs spinner, with positions taken from the gps_routes_array resource
     * and stored as an int.
     */
    private void initGpsRoutesSpinner() {
        ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.gps_routes_array));
        adpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinGpsRoutes.setAdapter(adpt);
        spinGpsRoutes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mFilterModel.setGpsRoutesFilter(position);
                countTotalFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinGpsRoutes.setSelection(mFilterModel.getGpsRoutesFilter());
    }

    /**
     * The From listener keeps from below to. Position 0 clears from, resets To to its first item
     * and hides it. Otherwise, if the new value exceeds to while to is 0 (no upper bound yet), it
     * is accepted. If it exceeds a non-zero to, the model keeps the old value and the spinner is
     * reselected to match it. For example, with to 10 a pick of 20 reverts, while a pick of 5 is
     * stored. This listener does not recount.
     */
    private void initDistanceFromToSpinner() {
        spinDistanceFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mFilterModel.setFrom(0);
                    spinDistanceTo.setSelection(0);
                    spinDistanceTo.setVisibility(View.INVISIBLE);
                } else {
                    spinDistanceTo.setVisibility(View.VISIBLE);
                    String fromString = spinDistanceFrom.getSelectedItem().toString();
                    int fromDistance = converRadiusToInt(fromString);
                    if (fromDistance > mFilterModel.getTo()) {
                        if (mFilterModel.getTo() == 0) {
                            mFilterModel.setFrom(fromDistance);
                        }
                        resetPreferenceDistanceFrom();
                    } else {
                        mFilterModel.setFrom(fromDistance);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The To listener accepts a value only when it is strictly greater than from. With from 5,
        // a pick of 5 or 3 is rejected: the spinner goes back to the model's previous to and a
        // toast is shown. The middle branch is reached only when a non-first item parses to 0
        // while from is 0.
        spinDistanceTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mFilterModel.setTo(0);
                } else {
                    String toString = spinDistanceTo.getSelectedItem().toString();
                    int toDistance = converRadiusToInt(toString);
                    if (mFilterModel.getFrom() < toDistance) {
                        mFilterModel.setTo(toDistance);
                    } else if (toDistance == 0 && mFilterModel.getFrom() == 0) {
                        //reset filter
                        mFilterModel.setTo(toDistance);
                    } else {
                        resetPreferenceDistanceTo();
                        Toast.makeText(getActivity(), R.string.distance_to_should_not_be_less_than_from, Toast.LENGTH_LONG).show();
                    }
                }

                // Runs after every To change, including the reset to the first item triggered from
                // the From listener, so the distance flag and count follow both spinners.
                checkDistanceFilter();
                countTotalFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Initial selection comes from the model. Each helper leaves the spinner unchanged when no
        // item's value matches; if several match, the last one wins.
        resetPreferenceDistanceFrom();
        resetPreferenceDistanceTo();
    }

    void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Scans the From resource array and selects the index whose parsed value equals the model's
     * from; for example, a from of 0 selects the "Kies" entry.
     */
    private void resetPreferenceDistanceFrom() {
        for (int j = 0; j < getResources().getStringArray(R.array.arr_distance_from).length; j++) {
            int r = converRadiusToInt(getResources().getStringArray(R.array.arr_distance_from)[j]);
            if (r == mFilterModel.getFrom()) {
                spinDistanceFrom.setSelection(j);
            }
        }
    }

    private void resetPreferenceDistanceTo() {
        for (int k = 0; k < getResources().getStringArray(R.array.arr_distance_to).length; k++) {
            int r = converRadiusToInt(getResources().getStringArray(R.array.arr_distance_to)[k]);
            if (r == mFilterModel.getTo()) {
                spinDistanceTo.setSelection(k);
            }
        }
    }

    /**
     * "Kies" in any case gives 0, and anything else must look like "15 km", giving 15. Text that
     * is not a number after removing " km" throws NumberFormatException.
     */
    private int converRadiusToInt(String str) {
        if (!str.equalsIgnoreCase("kies")) {
            return Integer.parseInt(str.replace(" km", ""));
        } else
            return 0;
    }

    /**
     * The distance filter is on only when both bounds are non-zero; from 5 with to 0 leaves it
     * off.
     */
    private void checkDistanceFilter() {
        if (mFilterModel.getFrom() != 0 && mFilterModel.getTo() != 0) {
            mFilterModel.setDistanceFilter(true);
        } else {
            mFilterModel.setDistanceFilter(false);
        }
    }

    /**
     * Caches layoutAction in the field so onPause can show the same view again.
     */
    private void hideView() {
        layoutAction = (RelativeLayout) getActivity().findViewById(R.id.layoutAction);
        layoutAction.setVisibility(View.GONE);
    }

    /**
     * layoutAction is always set here, because onResume runs before any onPause.
     */
    @Override
    public void onPause() {
        layoutAction.setVisibility(View.VISIBLE);
        super.onPause();

        if (getActivity() != null) {
            ((MainActivity) getActivity()).setDrawerLayoutEnabled(true);
        }
    }

    /**
     * Cancel drops the model and restores the snapshot count without writing other settings. Reset
     * writes the defaults at once but stays on this screen. Apply saves the changes and moves to
     * FragmentMapOptions.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancelFilter:
                // After this, applyChanges returns at its null check if it is reached.
                mFilterModel = null;
                pref.setTotalFilter(mPrimaryTotalFilterCount);
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.iv_reset_filters:
                resetAllFilters();
                applyChanges();
                break;
            case R.id.tvCategory:
                showDialogCategory();
                break;
            case R.id.tvDate:
                showDialogDate();
                break;
            case R.id.tv_apply_filters:
                BMACUtils.isGroupRoutesPopupMustBeVisible = false;
                applyChanges();
				// Pops every entry back to and including the one named "fragment", then adds
				// FragmentMapOptions under that same name, so repeated applies do not stack
				// copies.
				getActivity().getSupportFragmentManager().popBackStack("fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				getActivity().getSupportFragmentManager().beginTransaction()
						.add(R.id.content_frame, new FragmentMapOptions()).addToBackStack("fragment")
						.commit();
				break;

            default:
                break;
        }
    }

    /**
     * The adapter rows are added in list order, so the clicked id indexes listCategory. An event
     * category turns the date filter on and shows the date row only if the row was hidden. Any
     * other category turns it off, hides the row and clears the date fields through
     * resetDateFilter.
     */
    private void showDialogCategory() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setIcon(R.drawable.ic_launcher);
        alertDialogBuilder.setTitle(getString(R.string.select_category));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.select_dialog_singlechoice);

        listCategory = helper.getAllCategories();
        for (int i = 0; i < listCategory.size(); i++) {
            arrayAdapter.add(listCategory.get(i).NAME);
        }
        alertDialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Categories catBean = listCategory.get(id);
                mFilterModel.setCatBean(catBean);
                tvCategory.setText(catBean.NAME);

                // Show datepicker event
                if (catBean != null) {
                    if (catBean.SPECIAL.equals("event")) {
                        if (layoutSpinDate.getVisibility() != View.VISIBLE) {
                            mFilterModel.setDateFilter(true);
                            layoutSpinDate.setVisibility(View.VISIBLE);
                            setTvDate();
                        }
                    } else {
                        mFilterModel.setDateFilter(false);
                        if (layoutSpinDate.getVisibility() != View.GONE) {
                            layoutSpinDate.setVisibility(View.GONE);
                        }
                        resetDateFilter();
                    }
                }
                countTotalFilter();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Returns without writing anything when there is no category or type code. Otherwise it
     * persists the category, then the date, dogs, gps and distance settings, and finally recounts.
     */
    private void applyChanges() {
        if (pref == null || mFilterModel == null || mFilterModel.getCatBean() == null || mFilterModel.getCatBean().TYPE_CODE == null) {
            return;
        }
        pref.setFilterCategoryTypeCode(mFilterModel.getCatBean().TYPE_CODE);

        // Show datepicker event
        if (mFilterModel.getCatBean() != null) {
            // This compares the category against the row's current visibility. An event category
            // with the row hidden disables recording; a non-event category with the row still
            // showing enables it and clears a stored date filter.
            if (mFilterModel.getCatBean().SPECIAL.equals("event")) {
                if (layoutSpinDate.getVisibility() != View.VISIBLE) {
                    BMACUtils.isRecordingEnabled=false;
                }
            } else {
                if (layoutSpinDate.getVisibility() != View.GONE) {
                    BMACUtils.isRecordingEnabled=true;
                    if (pref.isDateFilter()) {
                        pref.setDateFilter(false);
                        pref.setFilterType(getString(R.string.select_date));
                        pref.deleteFilter();
                    }
                }
            }
        }

        // Indexes 1 to 3 store the date string and call addFilter only when the date filter was
        // not already on. Index 0 calls deleteFilter only when it was on.
        switch (mFilterModel.getDateIndex()) {
            case 0:
                pref.setFilterType(PrefHandler.FILTER_SELECT_DATE);
                if (pref.isDateFilter()) {
                    pref.setDateFilter(false);
                    pref.deleteFilter();
                }
                break;
            case 1:
                pref.setFilterComingWeek(mFilterModel.getDateString());
                pref.setFilterType(PrefHandler.FILTER_COMING_WEEK);
                if (!pref.isDateFilter()) {
                    pref.addFilter();
                    pref.setDateFilter(true);
                }
                break;
            case 2:
                pref.setFilterWeekend(mFilterModel.getDateString());
                pref.setFilterType(PrefHandler.FILTER_WEEK_END);
                if (!pref.isDateFilter()) {
                    pref.addFilter();
                    pref.setDateFilter(true);
                }
                break;
            case 3:
                pref.setFilterType(PrefHandler.FILTER_SPECIFIC);
                pref.setFilterSpecific(mFilterModel.getDateString());
                if (!pref.isDateFilter()) {
                    pref.addFilter();
                    pref.setDateFilter(true);
                }
                break;
        }

        // Position 0 always calls deleteFilter. Positions 1 and 2 call deleteFilter first when a
        // non-"0" value was stored, then addFilter, so a switch between 1 and 2 makes one call of
        // each.
        switch (mFilterModel.getDogsAllowed()) {
            case 0:
                pref.setFilterDogsAllowed("0");
                pref.deleteFilter();
                break;
            case 1:
                if (!pref.getFilterDogsAllowed().equals("0")) {
                    pref.deleteFilter();
                }
                pref.setFilterDogsAllowed("1");
                pref.addFilter();
                break;
            case 2:
                if (!pref.getFilterDogsAllowed().equals("0")) {
                    pref.deleteFilter();
                }
                pref.setFilterDogsAllowed("2");
                pref.addFilter();
                break;
            default:
                break;
        }

        pref.setGpsRoutesFilter(mFilterModel.getGpsRoutesFilter());
        pref.setDistanceFilter(mFilterModel.isDistanceFilter());
        pref.setFilterFrom(mFilterModel.getFrom());
        pref.setFilterTo(mFilterModel.getTo());
        pref.setUnknownDistanceIncluded(mFilterModel.isUnknownDistanceIncluded());
        // Runs on every apply, calling addFilter or deleteFilter depending on the distance flag
        // just stored.
        if (pref.isDistanceFilter()) {
            pref.addFilter();
        } else {
            pref.deleteFilter();
        }
        countTotalFilter();
    }

    /**
     * Counts up to four active filters from the current view state rather than the model, except
     * for the date. For example, dogs at position 1 with From at 5 km and To at its first item
     * gives 1. The result is written to the preferences at once, even before apply.
     */
    public void countTotalFilter() {
        int count = 0;
        pref.setTotalFilter(0);

        // This reads tvDate's own visibility flag, which hiding layoutSpinDate does not change.
        // The date also has to differ from the datum label and be enabled in the model.
        if (tvDate.getVisibility() == View.VISIBLE) {
            if (!(tvDate.getText().toString().equalsIgnoreCase(getString(R.string.datum)))) {
                if (mFilterModel.isDateFilter()) {
                    count++;
                }
            }
        }
        if (tbOnOffDogsAllowed.getSelectedItemPosition() != 0) {
            count++;
        }
        if (spinGpsRoutes.getSelectedItemPosition() != 0) {
            count++;
        }
        if (spinDistanceFrom.getSelectedItemPosition() != 0 && spinDistanceTo.getSelectedItemPosition() != 0) {
            count++;
        }

        pref.setTotalFilter(count);
    }

    /**
     * Builds a fresh model with the first database category, if there is one, and a cleared date.
     * The setSelection calls deliver their listeners later, which write position 0 into the new
     * model again. Only the model's unknown-distance value is set to true.
     */
    private void resetAllFilters() {
        mFilterModel = new FilterModel();

        if (!DbHelper.getInstance(getActivity()).getAllCategories().isEmpty()){
            Categories catBean = DbHelper.getInstance(getActivity()).getAllCategories().get(0);
            //reset category
            mFilterModel.setCatBean(catBean);
            tvCategory.setText(catBean.NAME);
        }

        resetDateFilter();
        // reset dogs spinner
        mFilterModel.setDogsAllowed(0);
        tbOnOffDogsAllowed.setSelection(0);
        // reset gps spinner
        spinGpsRoutes.setSelection(0);
        // reset distance spinners

        spinDistanceFrom.setSelection(0);
        spinDistanceTo.setSelection(0);
        spinDistanceTo.setVisibility(View.INVISIBLE);
        mFilterModel.setFrom(0);
        mFilterModel.setTo(0);
        // reset "Onbekende afstand" option
        mFilterModel.setUnknownDistanceIncluded(true);

        // set total filter
        mPrimaryTotalFilterCount = 0;
    }

    /**
     * Returns the date to index 0 with the select-date type and empty strings, and hides the row;
     * setTvDate then shows the datum label.
     */
    private void resetDateFilter() {

        mFilterModel.setDateIndex(0);
        mFilterModel.setFilterType(PrefHandler.FILTER_SELECT_DATE);
        mFilterModel.setFilterSpecific("");
        layoutSpinDate.setVisibility(View.GONE);
        mFilterModel.setDateString("");

        setTvDate();
    }

    /**
     * The four rows are added in the same order as dateIndex 0 to 3, so the clicked id is stored
     * directly as the index. Choosing 0 does not clear an earlier date string.
     */
    private void showDialogDate() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setIcon(R.drawable.ic_launcher);
        alertDialogBuilder.setTitle(getString(R.string.select_date));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getString(R.string.select_date));
        arrayAdapter.add(getString(R.string.comming_week));
        arrayAdapter.add(getString(R.string.weekend));
        arrayAdapter.add(getString(R.string.specific_date));

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                Calendar today = Calendar.getInstance();
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                mFilterModel.setDateIndex(id);
                switch (id) {
                    case 0:
                        mFilterModel.setFilterType(PrefHandler.FILTER_SELECT_DATE);
                        break;
                    case 1:
                        mFilterModel.setFilterType(PrefHandler.FILTER_COMING_WEEK);
                        // The coming week is stored as now plus 7 days, down to the second.
                        today.add(Calendar.DATE, 7);
                        mFilterModel.setDateString(s.format(today.getTime()));
                        break;
                    case 2:
                        mFilterModel.setFilterType(PrefHandler.FILTER_WEEK_END);
                        Calendar cal = Calendar.getInstance();
                        // Calendar.SATURDAY is 7 and DAY_OF_WEEK runs from 1 (Sunday) to 7, so a
                        // Wednesday (4) gives 3 days and a Saturday gives 0.
                        int daysToWeekend = Calendar.SATURDAY - cal.get(Calendar.DAY_OF_WEEK);
                        if (daysToWeekend < 0) {
                            daysToWeekend += 7;
                        }
                        cal.add(Calendar.DAY_OF_YEAR, daysToWeekend);
                        mFilterModel.setDateString(s.format(cal.getTime()));
                        break;
                    case 3:
                        mFilterModel.setFilterType(PrefHandler.FILTER_SPECIFIC);
                        // The picker is asynchronous, so setTvDate below first shows the type
                        // text, and onDateSet replaces it later.
                        showDatePickerDialog();
                        break;

                    default:
                        break;
                }
                setTvDate();
                countTotalFilter();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Preselects the stored specific date when there is one, otherwise today. Calendar months are
     * zero-based, as DatePickerDialog expects.
     */
    private void showDatePickerDialog() {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = 0;
        int month = 0;
        int day = 0;

        if (!mFilterModel.getFilterSpecific().equalsIgnoreCase("")) {
            try {
                // parse reads from the start and ignores trailing text, so a stored "yyyy-MM-dd
                // HH:mm:ss" string also parses.
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(mFilterModel.getFilterSpecific());
                c.setTime(date);

                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        // Create a new instance of DatePickerDialog and show it
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            // Sets the chosen day at midnight in the calendar's time zone. Because monthOfYear is
            // zero-based, picking the third month gives "-03-" in the formatted string.
            // applyChanges stores the result at index 3.
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                s.setTimeZone(c.getTimeZone());
                String finaldate = s.format(c.getTime());
                mFilterModel.setDateString(finaldate);
                tvDate.setText(finaldate);
            }
        };

        new DatePickerDialog(getActivity(), listener, year, month, day).show();
    }

    /**
     * It is -1 until onCreateView reads the stored total, and it is what the cancel click writes
     * back.
     */
    private int mPrimaryTotalFilterCount = -1;

    /**
     * Only the unknown-distance checkbox is handled. The change stays in the model until apply and
     * does not affect the count.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_unknown_distance:
                mFilterModel.setUnknownDistanceIncluded(isChecked);
                break;
            default:
                break;
        }
    }

}
