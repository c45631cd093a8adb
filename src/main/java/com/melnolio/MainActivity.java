/*
 * Runs the main screen: a single content frame holds the map options, map list, filter, purchase
 * and info fragments, switched by a five-tab footer, a side drawer, a map-type popup and a share
 * panel. Tab clicks go through onClick to displayView and showHideFrgament, which add or pop
 * fragments on back stack entries named "fragment". onBackStackChanged then copies the top
 * fragment's simple class name into the static fName and restyles the tabs. State is shared
 * through statics here (fName, shareView) and in BMACUtils (FRAGMENT_STATE, SUBJECT, popup,
 * cameFromMap, record_or_walking), which the popup, share and back logic read to decide what to
 * show. loadViews must run before prepareTab and initShareView, because both use the views and the
 * pref it assigns.
 */
package com.melnolio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.melnolio.bean.TabBean;
import com.melnolio.eventbus.model.OnLocationPermissionGrantedEvent;
import com.melnolio.eventbus.model.OnStoragePermissionGrantedEvent;
import com.melnolio.fragment.FragmentFilter;
import com.melnolio.fragment.FragmentInfo;
import com.melnolio.fragment.FragmentMapList;
import com.melnolio.fragment.FragmentMapOptions;
import com.melnolio.fragment.FragmentPurchase;
import com.melnolio.simpleinappbillingv3.ui.base.PurchaseActivity;
import com.melnolio.utils.AppRater;
import com.melnolio.utils.BMACUtils;
import com.melnolio.utils.DialogUtil;
import com.melnolio.utils.FilterValueChangeListener;
import com.melnolio.utils.PrefHandler;
import com.melnolio.utils.dbUtils.DbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Besides the billing base class, the activity is its own click listener for the menu button and
 * the footer tabs, its own drawer listener, its own back stack listener and the filter-count
 * callback target.
 */
public class MainActivity extends PurchaseActivity implements DrawerLayout.DrawerListener, OnClickListener,
		FragmentManager.OnBackStackChangedListener, FilterValueChangeListener, IabHelper.OnIabSetupFinishedListener {
	private DrawerLayout mDrawerLayout;
	Fragment fragmentMap;
	LinearLayout mDrawerList;
	ListView lvDrawer;
	ArrayList<String> listDrawer;
	LinearLayout topDown;
	/**
	 * Request code passed to requestPermissions by requestLocationPermission and matched again in
	 * onRequestPermissionsResult.
	 */
	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
	/**
	 * Matched in onRequestPermissionsResult, where a storage result also triggers the location
	 * request.
	 */
	public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1901;
	LinearLayout btnMapOptions, btnFilter, btnPurchase, btnInfo, btnShare;
	View layout;
	PopupWindow popup;
	DbHelper helper;
	SQLiteDatabase mydb;
	FrameLayout content_frame;
	ImageView btnMenu, icPurchase, icFilter, icMapOptions, icShare, icInfo;
	TextView tvPurchase, tvFilter, tvMapOptions, tvShare, tvInfo, tvTotalFilter;
	/**
	 * Set to true by the radio group listener once any share target is picked; nothing in this
	 * class sets it back to false, so share() shows the "select options" toast only until the
	 * first pick.
	 */
	boolean rgChecked;
	FragmentMapOptions mapOpt;
	FragmentMapList mapList;
	/**
	 * Static so that hideShareView can reach it. loadViews points it at calculateShare1, then
	 * initShareView (from onCreate and from every showPopupShare) points it at R.id.shareView,
	 * which is the view the share buttons and back handling act on afterwards.
	 */
	public static LinearLayout shareView;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private String shareText;
	/**
	 * Used only for the TWITTER and WHATS_APP intents; onActivityResult closes the share panel
	 * when a result with this code comes back.
	 */
	private static final int REQUEST_CODE_SHARE = 0x48;
    /**
     * Values stored in SHARE_TO by the radio listener and switched on in share(); they are not
     * Android constants.
     */
    private final int FACEBOOK = 1, TWITTER = 2, WHATS_APP=3,EMAIL = 4;
    /**
     * Zero means no target has been chosen, so share() matches no case and launches nothing.
     */
    private int SHARE_TO = 0;
    private RelativeLayout layoutAction;
    /**
     * Holds the simple class name of the fragment treated as current. showPopupMapOptions compares
     * it against "FragmentMapOptions" and "FragmentMapList" to decide which click handlers to
     * install.
     */
    public static String fName="FragmentMapOptions";
    EditText edtEmailShare;
    float lastTranslate = 1.0f;
    /**
     * True while the map-type popup built by showPopupMapOptions is open; its dismiss listener
     * clears it. resetTab reads it to keep the map tab highlighted while the popup is up.
     */
    boolean isPopupShowing = false;
    /**
     * Set only by the pop-then-add branch of showHideFrgament, so the back stack callback from
     * that pop does not restyle the screen as the map. showHideFrgament and onBackPressed clear
     * it.
     */
    boolean isBackStackAdded = false;
    int marginBottom, height;
    /**
     * Written on each drawer slide event: the drawer's visible width minus 15 pixels, used as the
     * menu button's X translation.
     */
    float moveFactor;
    boolean showKey = false;
    LinearLayout linearLayout1;
    LinearLayout popupMelnolioButtonPopup;
    RelativeLayout top,topDownDetail;
    PrefHandler pref;

	@Override   // Refresh the pop-up window when the activity window is attached.
    public void onAttachedToWindow(){
        if(popup != null && popup.isShowing()){
            popup.update(0,0);
        }
        super.onAttachedToWindow();
    }
	
	/**
	 * Requires onCreate to have run in some instance, because shareView is assigned there and is
	 * read here without a null check.
	 */
	public static void hideShareView() {
		if (shareView.getVisibility() == LinearLayout.VISIBLE)
			shareView.setVisibility(View.GONE);
	}
	
	/**
	 * LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open, but openDrawer from the
	 * menu button still works; loadViews starts in this mode and onDrawerOpened unlocks.
	 */
	public void setDrawerLayoutEnabled(boolean flag)
	{
		if(flag)
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		else
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	//=================================================

	/**
	 * Sets up the share panel: the social radio buttons, the share text and the cancel and send buttons.
	 */
	private void initShareView()
	{
		//header share view
		shareView = (LinearLayout) findViewById(R.id.shareView);
		layoutAction = (RelativeLayout) findViewById(R.id.layoutAction);
		RadioGroup  rbSocialShare = (RadioGroup) findViewById(R.id.rbSocialShare);
		rbSocialShare.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Walks the group to find the checked child and maps its id to a SHARE_TO value.
				// Every child is cast to RadioButton, so the group layout must hold only radio
				// buttons.
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton rb = (RadioButton) group.getChildAt(i);
					if (rb.getId() == checkedId) {
						rgChecked = true;
						switch (rb.getId()) {
							case R.id.rbFb:
								SHARE_TO = FACEBOOK;
								break;
							case R.id.rbTwit:
								SHARE_TO = TWITTER;
								break;
							case R.id.rbWhatsApp:
								SHARE_TO = WHATS_APP;
								break;
							case R.id.rbMail:
								SHARE_TO = EMAIL;
								break;
						}
					}
				}
			}
		});

		edtEmailShare = (EditText)findViewById(R.id.edtEmailShare);

		String value;

		// A non-empty BMACUtils.SUBJECT is used once and then cleared. Example: SUBJECT "Route A"
		// makes the text "Route A" and resets SUBJECT to "", so the next opening falls back to
		// shareText.
		if(BMACUtils.SUBJECT.equals(""))
			value =shareText;
		else
		{
			value=BMACUtils.SUBJECT;
			BMACUtils.SUBJECT ="";
		}

		// When either route panel is visible or a recording or walk is running, the route message
		// replaces both sources chosen above.
		if(topDown.getVisibility() == View.VISIBLE || topDownDetail.getVisibility() == View.VISIBLE || BMACUtils.record_or_walking){
			value = BMACUtils.routeNameNDMSG;
		}

		final SpannableString spannable = new SpannableString(value);
		// Turns web URLs in the text into clickable spans; TextUtils.concat keeps those spans when
		// the extra character is appended.
		Linkify.addLinks(spannable, Linkify.WEB_URLS);
		CharSequence t2 = TextUtils.concat(spannable, "\u200b"); // adding
																	// another
																	// character
										  
		edtEmailShare.setMovementMethod(LinkMovementMethod.getInstance());

		// LinkMovementMethod, set just before, is what makes the linkified URLs in the field
		// respond to taps.
		edtEmailShare.setText(t2);
		edtEmailShare.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The soft keyboard is hidden every time the field gains focus.
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtEmailShare.getWindowToken(), 0);
				}
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						//hide keyboard and close the share view
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edtEmailShare.getWindowToken(), 0);
						// checkShareViewVisibility hides the panel and resets the tabs only if the
						// panel is showing; the following resetTab also covers the case where it
						// was already hidden.
						checkShareViewVisibility();
						resetTab(2);
					}
				});

		findViewById(R.id.btnSend).setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// An empty field only shows a toast and nothing is sent. Otherwise the
						// typed text becomes shareText, so the next opening of the panel, with no
						// SUBJECT or route message, shows the last sent text.
						if (edtEmailShare.getText().toString().equalsIgnoreCase("")) {
							Toast.makeText(MainActivity.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
						} else {
							shareText = edtEmailShare.getText().toString();
							share(SHARE_TO);
						}
						resetTab(2);
					}

				});

	}

	/**
	 * Returns true only when it actually hid the panel; onBackPressed relies on this to use one
	 * back press just for closing the panel.
	 */
	public boolean checkShareViewVisibility()
	{
		if (shareView.getVisibility() == LinearLayout.VISIBLE) {
			resetTab(2);
			shareView.setVisibility(View.GONE);
			return true;
		}

		return false;
	}
	//=====================================================
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// shareText must hold the default link text before initShareView runs, since it is the
		// fallback text for the panel.
		shareText= getString(R.string.link_share);
		// Sets up the Facebook SDK, callback manager and share dialog before any share click can
		// reach shareDialog.
		initFacebook();

		AppRater.app_launched(this);

		helper =DbHelper.getInstance(this);

		// Creates pref, so it has to come before the device id check on the next line.
		loadViews();
		if (pref.getDeviceId() == null)
			pref.setDeviceId(BMACUtils.getDeviceID(this));
		// Needs the tab views found by loadViews; resetTab and makeAllDefaultState index into the
		// list built here.
		prepareTab();

		// Adds a fragment only on a fresh start; after a restore the fragment manager restores its
		// own fragments.
		replaceInitialFragment(savedInstanceState);

		 content_frame = (FrameLayout) findViewById(R.id.content_frame);

	// Runs after loadViews because the panel text depends on topDown and topDownDetail being
	// assigned.
	initShareView();


	}


	private void initFacebook()
	{
		// The SDK is initialised before the callback manager and the share dialog are created on
		// the next lines.
		FacebookSdk.sdkInitialize(getApplicationContext());

		callbackManager = CallbackManager.Factory.create();

		shareDialog = new ShareDialog(this);
		// The dialog's result reaches this callback only because onActivityResult forwards every
		// result to callbackManager. Success closes the share panel; cancel only logs.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.d("HIKINGG", "Sharer onSuccess");
				closeShareDialog();

			}

			@Override
			public void onCancel() {
				Log.d("HIKINGG", "Sharer onCancel");
			}

			@Override
			public void onError(FacebookException error) {
				Log.d("HIKINGG", "Sharer onError:" + error.getMessage());
				error.printStackTrace();
				Toast.makeText(MainActivity.this, "Facebook onError " + error, Toast.LENGTH_SHORT).show();
			}
		});

	}
	//////////////////////////CHECK DATA FROM PREV DATABASE/////////////////////////////////////////
	public void checkForOldData(){
		// getDatabasePath only builds the path, so the exists check does not create the database.
		File database=getApplicationContext().getDatabasePath("melnolio-db");
		if (!database.exists()) {
			Log.i("Database" , "Database Not Found");
		}
		else{

			Log.i("Database" , "Database Found");
			// isTableExists opens and closes the database itself, so it is opened again below
			// before the query.
			boolean isTable = isTableExists("PRODUCT");
			if(isTable){
				Log.i("Table" , "Table Found");
			    mydb=openOrCreateDatabase("melnolio-db", Context.MODE_PRIVATE, null); 

			    String sqlCommand="SELECT * FROM PRODUCT";
			    Cursor c2 = mydb.rawQuery(sqlCommand, null);
			    // Each PRODUCT row is logged with its product id, while the sales key is logged
			    // only as present or null.
			    if(c2.getCount() > 0){
					if (c2.moveToFirst()) {
					    do {
					         String SALES_KEY=c2.getString(c2.getColumnIndex("SALES_KEY"));
					         String PRODUCT_ID=c2.getString(c2.getColumnIndex("PRODUCT_ID"));

					         // the key itself is not written to the log
					         Log.i("SALES_KEY" , "SALES_KEY = " + (SALES_KEY != null ? "[present]" : null));
					         Log.i("PRODUCT_ID" , "PRODUCT_ID = " + PRODUCT_ID);

					    } while (c2.moveToNext());
					}
					else
					    Toast.makeText(getApplicationContext(), "SALES_KEY NOT AVAILABLE", Toast.LENGTH_SHORT).show();
			    }
				else{
					Toast.makeText(getApplicationContext(), "DATA NOT AVAILABLE", Toast.LENGTH_SHORT).show();
				}
	 
				
				// Both the cursor and the database are closed on every path that gets past the
				// table check.
				c2.close();
				if (mydb!=null) {
					mydb.close();
				}

			}
			else
				Toast.makeText(getApplicationContext(), "Table NOT FOUNDDDDD", Toast.LENGTH_SHORT).show();
													  
		}
	}

	/**
	 * Returns true when sqlite_master lists a table of that name. The name is bound through the ?
	 * placeholder; a null name becomes the text "null" through String.valueOf.
	 */
	public boolean isTableExists(String tableName) {
		// Calling this directly creates "melnolio-db" if it is missing. The database is closed
		// before returning.
		mydb=openOrCreateDatabase("melnolio-db", Context.MODE_PRIVATE, null); 

		Cursor cursor = mydb.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
		
	    if(cursor!=null) {
	        if(cursor.getCount()>0) {
	        	cursor.close();
	        	if (mydb!=null) {
					mydb.close();
				}
	            return true;
	        }
	        cursor.close();
	        if (mydb!=null) {
				mydb.close();
			}
	    }

	    return false;
	}


	private void replaceInitialFragment(Bundle savedInstanceState) {
		// When the list screen was the last one shown, the map and then the list are both put on
		// the back stack, so back from the list reveals the map. Otherwise the map is added
		// without a back stack entry and stays at the bottom.
		if (savedInstanceState == null) {
			if (pref.isListScreenAtLast()) {
				FragmentManager fm = getSupportFragmentManager();
				fm.beginTransaction().add(R.id.content_frame, new FragmentMapOptions()).addToBackStack("fragment").commitAllowingStateLoss();
				fm.beginTransaction().add(R.id.content_frame, new FragmentMapList()).addToBackStack("fragment").commitAllowingStateLoss();
				fName = "FragmentMapList";
				BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_MAP_LIST;
			} else {
				getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new FragmentMapOptions())
						.commitAllowingStateLoss();
			}
		}
	}

	@SuppressLint("NewApi")
	private void loadViews() {
		Log.d("In-App Log","App started");

		// pref must exist before onFilterValueChange runs a few lines below, since that method
		// reads the filter count from it.
		pref = new PrefHandler(this);

		tvTotalFilter = (TextView) findViewById(R.id.tvTotalFilter);
		onFilterValueChange();
		btnMenu = (ImageView) findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(this);

		shareView = (LinearLayout) findViewById(R.id.calculateShare1);
		topDown = (LinearLayout) findViewById(R.id.topDown);
		topDownDetail = (RelativeLayout) findViewById(R.id.topDownDetail);
		popupMelnolioButtonPopup = (LinearLayout) findViewById(R.id.popup_melnolio_button_description);
		top = (RelativeLayout) findViewById(R.id.rightDrawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer starts locked closed; it is opened only through the menu button.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerLayout.setDrawerListener(this);
		mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);

		mDrawerLayout.setScrimColor(Color.parseColor("#88676767"));
		layoutAction = (RelativeLayout) findViewById(R.id.layoutAction);

		btnPurchase = (LinearLayout) findViewById(R.id.btnPurchase);
		btnPurchase.setOnClickListener(this);
		btnFilter = (LinearLayout) findViewById(R.id.btnFilter);
		btnFilter.setOnClickListener(this);
		btnMapOptions = (LinearLayout) findViewById(R.id.btnMapOptions);
		btnMapOptions.setOnClickListener(this);
		btnInfo = (LinearLayout) findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(this);

		btnShare = (LinearLayout) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
		linearLayout1 = (LinearLayout) findViewById(R.id.ll_footer);

		icPurchase = (ImageView) findViewById(R.id.icPurchase);
		icFilter = (ImageView) findViewById(R.id.icFilter);
		icMapOptions = (ImageView) findViewById(R.id.icMapOptions);
		icShare = (ImageView) findViewById(R.id.icShare);
		icInfo = (ImageView) findViewById(R.id.icInfo);

		tvPurchase = (TextView) findViewById(R.id.tvPurchase);
		tvFilter = (TextView) findViewById(R.id.tvFilter);
		tvMapOptions = (TextView) findViewById(R.id.tvMapOptions);
		tvShare = (TextView) findViewById(R.id.tvShare);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
	}

	ArrayList<TabBean> listTab;
	/**
	 * The order fixes the indices used by resetTab everywhere: 0 purchase, 1 filter, 2 map
	 * options, 3 share, 4 info.
	 */
	private void prepareTab() {
		listTab = new ArrayList<TabBean>();
		listTab.add(new TabBean(btnPurchase, icPurchase, tvPurchase));
		listTab.add(new TabBean(btnFilter, icFilter, tvFilter));
		listTab.add(new TabBean(btnMapOptions, icMapOptions, tvMapOptions));
		listTab.add(new TabBean(btnShare, icShare, tvShare));
		listTab.add(new TabBean(btnInfo, icInfo, tvInfo));

	}

	/**
	 * Puts every tab back to white background, gray text and its unselected icon, chosen by the
	 * icon view's id.
	 */
	public void makeAllDefaultState() {
		for (int i = 0; i < listTab.size(); i++) {
			TabBean bean = listTab.get(i);
			bean.layout.setBackgroundColor(Color.WHITE);
			bean.text.setTextColor(getResources().getColor(R.color.gray_one));
			switch (bean.img.getId()) {
			case R.id.icFilter:
				bean.img.setImageResource(R.drawable.tab_filter);
				break;
			case R.id.icInfo:
				bean.img.setImageResource(R.drawable.tab_info);
				break;
			case R.id.icMapOptions:
				bean.img.setImageResource(R.drawable.ic_map_options);
				break;
			case R.id.icPurchase:
				bean.img.setImageResource(R.drawable.tab_purchase);
				break;
			case R.id.icShare:
				bean.img.setImageResource(R.drawable.tab_share);
				break;
			}

		}
	}

	/**
	 * Clears all tabs, then highlights the one at pos. Map options (pos 2) gets the green look and
	 * clicked icon only while the map-type popup is open. Example: resetTab(0) gives purchase a
	 * green background, white text and the clicked icon; resetTab(2) with no popup leaves every
	 * tab in its default look.
	 */
	private void resetTab(int pos) {
		final TabBean bean = listTab.get(pos);
		makeAllDefaultState();
		if (pos != 2) {
			bean.layout.setBackgroundColor(getResources().getColor(R.color.green_tab));
			bean.text.setTextColor(Color.WHITE);

		}
		switch (bean.img.getId()) {
		case R.id.icFilter:
			bean.img.setImageResource(R.drawable.tab_filter_clicked);
			break;
		case R.id.icInfo:
			bean.img.setImageResource(R.drawable.tab_info_clicked);
			break;
		case R.id.icMapOptions:
			if (isPopupShowing) {
				bean.img.setImageResource(R.drawable.tab_map_option_clicked);
				bean.layout.setBackgroundColor(getResources().getColor(R.color.green_tab));
				bean.text.setTextColor(Color.WHITE);
			}

			break;
		case R.id.icPurchase:
			bean.img.setImageResource(R.drawable.tab_purchase_clicked);
			break;
		case R.id.icShare:
			bean.img.setImageResource(R.drawable.tab_share_clicked);
			break;
		default:
			break;
		}

	}

	@Override
	@SuppressLint("NewApi")
	public void onDrawerClosed(View view) {
		// Picture updates on the map fragment are stopped when the drawer closes and started again
		// in onDrawerOpened, and only when the map fragment is on top.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (f instanceof FragmentMapOptions) {
			((FragmentMapOptions) f).stopUpdateAdPicture();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onDrawerOpened(View drawerView) {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (f instanceof FragmentMapOptions) {
			((FragmentMapOptions) f).startUpdateAdPicture();
		}
		if(mDrawerList.getVisibility() == View.INVISIBLE){
			mDrawerLayout.setVisibility(View.VISIBLE);
		}
		// The menu button is shown again unless the stored preference says a recording or walk is
		// active.
		if(btnMenu.getVisibility() == View.INVISIBLE && !pref.getIsRecordingOrWalking()){
			btnMenu.setVisibility(View.VISIBLE);
		}
		// Unlocked while open so the user can swipe the drawer closed; loadViews locked it closed.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	
	/**
	 * Example: drawer width 300 and slideOffset 0.5 give slideDistance 150 and moveFactor 135, so
	 * the button shifts 135 pixels and shows the clicked icon. Below 15 pixels it returns to
	 * layoutAction's left edge with the normal icon.
	 */
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// move the menu button along with the drawer
		float slideDistance = moveFactor = mDrawerList.getWidth() * slideOffset;
		moveFactor -= 15;
		if(slideDistance >= 15) {
			btnMenu.setImageResource(R.drawable.ic_menu_clicked);
			btnMenu.setTranslationX(moveFactor);
		} else {
			btnMenu.setTranslationX(layoutAction.getLeft());
			btnMenu.setImageResource(R.drawable.ic_menu);
		}

	}
	
	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnMenu:
				// While a recording or walk is active the drawer is not opened; a dialog is shown
				// instead.
				if(BMACUtils.record_or_walking){
					BMACUtils.displayDialogOk(this, "Oops", BMACUtils.disableMsgWandeling);
				}
				else {
					checkShareViewVisibility();
					mDrawerLayout.openDrawer(mDrawerList);
				}
				break;

			case R.id.btnPurchase:
				checkShareViewVisibility();
				if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
					mDrawerLayout.closeDrawer(mDrawerList);
				}

				if(BMACUtils.popup!=null && BMACUtils.popup.isShowing())
				{
					BMACUtils.popup.dismiss();

				}

				// Tab indices and displayView positions are numbered differently: tab 0 (purchase)
				// maps to displayView(2), which creates FragmentPurchase.
				resetTab(0);
				displayView(2);
				break;

			case R.id.btnMapOptions:
				checkShareViewVisibility();
				// Outside the map and list states, this tab returns to the map by removing
				// whatever non-map fragment sits on top. Inside them it opens the map-type popup.
				// The local mapOpt here shadows the field of the same name.
				if (!(BMACUtils.FRAGMENT_STATE == BMACUtils.STATE_MAP_OPTIONS || BMACUtils.FRAGMENT_STATE == BMACUtils.STATE_MAP_LIST)) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					Fragment mapOpt = getSupportFragmentManager().findFragmentById(R.id.content_frame);
					if (mapOpt != null && !(mapOpt instanceof FragmentMapOptions)) {
						ft.remove(mapOpt);
						ft.commit();
					}
					BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_MAP_OPTIONS;
					fName = "FragmentMapOptions";
					btnMenu.setVisibility(View.VISIBLE);

					resetTab(2);
				} else {
					btnMenu.setVisibility(View.VISIBLE);
					// The tab's measured height is passed so the popup sits just above the footer.
					showPopupMapOptions(this, v.getMeasuredHeight());
					// The highlight is set directly because isPopupShowing is already true after
					// the popup opens.
					final TabBean bean = listTab.get(2);
					bean.layout.setBackgroundColor(getResources().getColor(R.color.green_tab));
					bean.text.setTextColor(Color.WHITE);
					bean.img.setImageResource(R.drawable.tab_map_option_clicked);
				}
				break;

			case R.id.btnFilter:
				checkShareViewVisibility();
				if (BMACUtils.popup != null && BMACUtils.popup.isShowing()) {
					BMACUtils.popup.dismiss();
				}
				resetTab(1);
				displayView(1);
				break;

			case R.id.btnInfo:
				checkShareViewVisibility();
				if (BMACUtils.popup != null && BMACUtils.popup.isShowing()) {
					BMACUtils.popup.dismiss();
				}
				resetTab(4);
				displayView(4);
				break;
			case R.id.btnShare:
				shareView.requestFocus();
				shareView.bringToFront();
				try {
					// Outside the map state, checkShareFromInfo first removes the top fragment so
					// the panel opens over the map.
					if(BMACUtils.FRAGMENT_STATE == BMACUtils.STATE_MAP_OPTIONS) {
						showPopupShare(this);
					}else {
						checkShareFromInfo();
						showPopupShare(this);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Removes the top fragment with a plain remove, not a back stack pop, and then marks the map
	 * options state as current.
	 */
	public void checkShareFromInfo() {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			Fragment f = fm.findFragmentById(R.id.content_frame);
			if (f != null) {
				ft.remove(f);
				ft.commitAllowingStateLoss();
			}
			BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_MAP_OPTIONS;
			fName = "FragmentMapOptions";
			btnMenu.setVisibility(View.VISIBLE);
			resetTab(2);

	}

	/**
	 * Accepts 0, 1, 2, 4 and 5; any other position, including 3, matches no case and does nothing.
	 * Position 0 clears the "fragment" back stack entries and adds a fresh map on a new entry; the
	 * other positions go through showHideFrgament.
	 */
	private void displayView(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = null;
		switch (position) {

		case 0:
			// go back to a fresh map fragment
			fragmentManager.popBackStack("fragment",
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fragment = new FragmentMapOptions();
			fragmentManager.beginTransaction().add(R.id.content_frame, fragment).addToBackStack("fragment").commitAllowingStateLoss();
			btnMenu.setVisibility(View.VISIBLE);
			resetTab(2);
			break;
		case 1:
			fragment = new FragmentFilter();
			break;
		case 2:
			fragment = new FragmentPurchase();
			break;
		case 4:
			fragment = new FragmentInfo();
			break;
		case 5:
			fragment = new FragmentMapList();
			break;

		}

		if (fragment != null && position != 0) {
			showHideFrgament(fragment);
		}

	}

	/**
	 * Compares the simple class names of the requested and the current fragment. The same name
	 * works as a toggle and pops back to the map. A different fragment over the map is added on
	 * top. Anything else is popped first and then replaced. Example: pressing Filter twice adds
	 * FragmentFilter and then pops it off again. Nothing happens when the frame is empty.
	 */
	public void showHideFrgament(Fragment fragment){
		isBackStackAdded = false;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		Fragment existedFragment = fm.findFragmentById(R.id.content_frame);

		if(existedFragment != null){
			String exitedFragment = existedFragment.getClass().getSimpleName();
			String currentFragment = fragment.getClass().getSimpleName();

			if(currentFragment.equalsIgnoreCase(exitedFragment)){
				fm.popBackStack("fragment",
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_MAP_OPTIONS;
				fName = "FragmentMapOptions";
				btnMenu.setVisibility(View.VISIBLE);
				resetTab(2);
				// When the screen was reached from the map, the stack is cleared again and
				// displayView(0) puts a fresh map on top.
				if(BMACUtils.cameFromMap == true){
					BMACUtils.cameFromMap =false;
					fm.popBackStack("fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
					displayView(0);
				}
			}else if(exitedFragment.equals("FragmentMapOptions")){
				fm.beginTransaction().add(R.id.content_frame, fragment).addToBackStack("fragment").commitAllowingStateLoss();
				// The listener is removed first so that this add leaves a single registration.
				getSupportFragmentManager().removeOnBackStackChangedListener(this);
				getSupportFragmentManager().addOnBackStackChangedListener(this);
				btnMenu.setVisibility(View.VISIBLE);
				ft.commitAllowingStateLoss();
				try{
					if(BMACUtils.popup != null && BMACUtils.popup.isShowing()) {
						BMACUtils.popup.dismiss();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			} else {
				fm.popBackStack("fragment",
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				// Marks the pop above as part of a replacement, so onBackStackChanged does not
				// treat the map that shows briefly as the destination.
				isBackStackAdded = true;
				fm.beginTransaction().add(R.id.content_frame, fragment).addToBackStack("fragment").commitAllowingStateLoss();
				getSupportFragmentManager().removeOnBackStackChangedListener(this);
				getSupportFragmentManager().addOnBackStackChangedListener(this);
				btnMenu.setVisibility(View.VISIBLE);
				ft.commitAllowingStateLoss();
				try{
					if(BMACUtils.popup != null && BMACUtils.popup.isShowing()) {
						BMACUtils.popup.dismiss();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}

		}
	}

	private void showPopupMapOptions(final Activity context,
			int viewHeightBottom){
		// A new popup and layout are built on every call; the dismiss listener below undoes this
		// flag and resets the tabs.
		isPopupShowing = true;

		RelativeLayout viewGroup = (RelativeLayout) context.findViewById(R.id.calculateMapOptions);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popup_map_options, viewGroup, false);

        // Creating the PopupWindow
        popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(LayoutParams.WRAP_CONTENT);
        popup.setHeight(LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable closes on an outside touch or a back press,
        // which fires the dismiss listener.
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final TextView normalMap = (TextView) layout.findViewById(R.id.tvNormalMap);
		final TextView sateliteMap = (TextView) layout.findViewById(R.id.tvSateliteMap);
		final TextView lineSatelite = (TextView) layout.findViewById(R.id.tvLineSatelite);
		final TextView hybridMap = (TextView) layout.findViewById(R.id.tvHybridMap);
		final TextView lineNormalMap = (TextView) layout.findViewById(R.id.tvLineNormalMap);
		final TextView lineHybridMap = (TextView) layout.findViewById(R.id.tvLineHybridMap);
		final TextView list = (TextView) layout.findViewById(R.id.tvList);
         popup.setOnDismissListener(new PopupWindow.OnDismissListener(){
        	 @Override
        	 public void onDismiss(){
        		 isPopupShowing = false ;
				 resetTab(2);
        	 }
         });

		// Hides the entry for the map type already in use, along with one separator. Example:
		// MAP_TYPE_HYBRID hides the hybrid entry and lineSatelite, leaving normal and satellite.
		int mapType = pref.getMapType();
		if (mapType == BMACUtils.MAP_TYPE_NORMAL) {
			normalMap.setVisibility(View.GONE);
			sateliteMap.setVisibility(View.VISIBLE);
			hybridMap.setVisibility(View.VISIBLE);
			lineNormalMap.setVisibility(View.GONE);
		} else if (mapType == BMACUtils.MAP_TYPE_HYBRID) {
			normalMap.setVisibility(View.VISIBLE);
			sateliteMap.setVisibility(View.VISIBLE);
			hybridMap.setVisibility(View.GONE);
			lineSatelite.setVisibility(View.GONE);
		} else if (mapType == BMACUtils.MAP_TYPE_SATELITE) {
			normalMap.setVisibility(View.VISIBLE);
			sateliteMap.setVisibility(View.GONE);
			hybridMap.setVisibility(View.VISIBLE);
			lineSatelite.setVisibility(View.GONE);
		}

		// In the list state all three types are offered, and the list entry is hidden because the
		// list is already on screen.
		if(BMACUtils.FRAGMENT_STATE == BMACUtils.STATE_MAP_LIST)
		{
			normalMap.setVisibility(View.VISIBLE);
			sateliteMap.setVisibility(View.VISIBLE);
			hybridMap.setVisibility(View.VISIBLE);
			lineSatelite.setVisibility(View.VISIBLE);
			lineNormalMap.setVisibility(View.VISIBLE);
			lineHybridMap.setVisibility(View.GONE);
			list.setVisibility(View.GONE);
		}
		// Cleared so that a popup opened from the list leaves nothing cached; only the map branch
		// below fills it.
		mapOpt = null;
		if (fName.equalsIgnoreCase("FragmentMapOptions")) {
			lineHybridMap.setVisibility(View.VISIBLE);
			// The list entry is offered only when neither route panel is visible.
			if(topDown.getVisibility() != View.VISIBLE && topDownDetail.getVisibility() != View.VISIBLE) {
				list.setVisibility(View.VISIBLE);
			} else {
				list.setVisibility(View.GONE);
			}
			try {
				// The cast throws when the top fragment is not the map, and a missing fragment
				// leaves mapOpt null for the click handlers. In both cases the catch falls back to
				// fillNullFrame.
				mapOpt = (FragmentMapOptions) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			}catch (Exception e){
				fillNullFrame();
				e.printStackTrace();
			}

			normalMap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The preference is written before mapTypeChange is called.
					pref.setMapType(BMACUtils.MAP_TYPE_NORMAL);
					Log.i("Normal", "Normal map clicked");
					try {
						mapOpt.mapTypeChange();
					}catch (Exception e){
						fillNullFrame();
						e.printStackTrace();
					}
					popup.dismiss();
					resetTab(2);
				}
			});

			sateliteMap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pref.setMapType(BMACUtils.MAP_TYPE_SATELITE);
					try {
						mapOpt.mapTypeChange();
					}catch (Exception e){
						fillNullFrame();
						e.printStackTrace();
					}
					popup.dismiss();
					resetTab(2);
				}
			});

			hybridMap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pref.setMapType(BMACUtils.MAP_TYPE_HYBRID);
					try {
						mapOpt.mapTypeChange();
					}catch (Exception e){
						fillNullFrame();
						e.printStackTrace();
					}
					popup.dismiss();
					resetTab(2);
				}
			});

			// During a recording or walk the list entry is hidden and gets no click handler.
			if(BMACUtils.record_or_walking == true) {
				lineHybridMap.setVisibility(View.GONE);
				list.setVisibility(View.GONE);
			} else {
				// displayView(5) goes through showHideFrgament, which adds the list on top of the
				// map.
				list.setOnClickListener(v -> {
					displayView(5);
					lineHybridMap.setVisibility(View.GONE);
					list.setVisibility(View.GONE);
					popup.dismiss();
					resetTab(2);
				});
			}
		}else if(fName.equals("FragmentMapList"))
		{
			lineHybridMap.setVisibility(View.GONE);
			list.setVisibility(View.GONE);

			// Opened from the list, picking a type stores it and pops the list through goBack, so
			// the map underneath comes back.
			normalMap.setOnClickListener(v -> {
                pref.setMapType(BMACUtils.MAP_TYPE_NORMAL);
                popup.dismiss();
                goBack();
                resetTab(2);

            });

			sateliteMap.setOnClickListener(v -> {
                pref.setMapType(BMACUtils.MAP_TYPE_SATELITE);
                popup.dismiss();
                goBack();
                resetTab(2);

            });

			hybridMap.setOnClickListener(v -> {
                pref.setMapType(BMACUtils.MAP_TYPE_HYBRID);
				popup.dismiss();
                goBack();
                resetTab(2);

            });

		}
			// Example: a 120-pixel tab and a 96-pixel navigation bar give an offset of 216 pixels
			// up from the bottom of the window.
			int navBarHeight = DialogUtil.getNavBarHeight(this);
			viewHeightBottom = viewHeightBottom + navBarHeight;

         popup.showAtLocation((View) findViewById(R.id.btnMapOptions), Gravity.BOTTOM, 0,viewHeightBottom);
	}

	/**
	 * Runs only when the frame already holds a fragment. It shows the fragment tagged
	 * "mapoptions.fragment" if one exists, otherwise adds a new map under that tag on a
	 * "fragmentMap" entry, then records the map state.
	 */
	public void fillNullFrame(){
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment mapOptionsFragment = fragmentManager.findFragmentByTag("mapoptions.fragment");

			if(mapOptionsFragment != null){
				fragmentManager.beginTransaction().show(mapOptionsFragment).commitAllowingStateLoss();
			}else {
				fragmentManager.beginTransaction().add(R.id.content_frame, new FragmentMapOptions(), "mapoptions.fragment").addToBackStack("fragmentMap").commitAllowingStateLoss();
			}
			BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_MAP_OPTIONS;
			fName = "FragmentMapOptions";
			btnMenu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * mapOpt is the one cached by the last map options popup. The list's popup leaves it null: the
	 * map that comes back takes the stored type itself.
	 */
	public void goBack(){
		BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_MAP_OPTIONS;
		btnMenu.setClickable(true);
		if (BMACUtils.popup != null && BMACUtils.popup.isShowing()) {
			BMACUtils.popup.dismiss();
		}
		// Route panels are hidden so that the map comes back without them.
		if (findViewById(R.id.topDown).getVisibility() == View.VISIBLE) {
			findViewById(R.id.topDown).setVisibility(View.GONE);
		}

		if (findViewById(R.id.topDownDetail).getVisibility() == View.VISIBLE) {
			findViewById(R.id.topDownDetail).setVisibility(View.GONE);
			findViewById(R.id.popup_melnolio_button_description).setVisibility(View.GONE);
		}

		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != null) {
			// After a trip from the map the whole "fragment" stack is cleared and a fresh map is
			// shown; otherwise only the top entry is popped.
			if(BMACUtils.cameFromMap == true) {
				BMACUtils.cameFromMap = false;
				getSupportFragmentManager().popBackStack("fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				displayView(0);
			} else {
				getSupportFragmentManager().popBackStack();
			}

		} else {

			FragmentMapOptions mapFragment = new FragmentMapOptions();
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mapFragment).addToBackStack("fragment")
					.commitAllowingStateLoss();
			BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_MAP_OPTIONS;
			fName = "FragmentMapOptions";
			btnMenu.setVisibility(View.VISIBLE);
		}
		try {
			if (mapOpt != null) {
				mapOpt.mapTypeChange();
			}
		}catch (Exception e){
			fillNullFrame();
			e.printStackTrace();
		}
	}

	public void showPopupShare(final Activity context) {
		// The panel is rebuilt on every call, so its text is chosen again and the listeners are
		// set again. A second call while the panel is open closes it.
		initShareView();
		if (shareView.getVisibility() == LinearLayout.VISIBLE) {
			closeShareDialog();
		} else {
			shareView.setVisibility(LinearLayout.VISIBLE);
			resetTab(3);

		}
	}

	private void share(int option) {
			String title;

			if (BMACUtils.SUBJECT.equals(""))
				title = getString(R.string.link_share);
			else
				{
				title = BMACUtils.SUBJECT;
				BMACUtils.SUBJECT ="";
			}

			boolean doesExist = false;
			Intent mailto = null;

			// Only EMAIL and FACEBOOK set doesExist without checking for an app. FACEBOOK shares a
			// fixed link through the share dialog rather than the typed text, and its result comes
			// back through callbackManager.
			switch (option) {
				case EMAIL:
					// ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle
					// mail.
					mailto = new Intent(Intent.ACTION_SENDTO);
					mailto.setData(Uri.parse("mailto:"));
					mailto.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.link_subject));
					mailto.putExtra(Intent.EXTRA_TEXT, edtEmailShare.getText().toString());

					startActivity(Intent.createChooser(mailto, ""));
					doesExist = true;
					break;
				case FACEBOOK:
					ShareLinkContent content = new ShareLinkContent.Builder()
							.setContentTitle("Facebook share")
							.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.melnolio"))
							.build();
					shareDialog.show(content);
					doesExist = true;
					break;

				case TWITTER:
					Intent tweetIntent = new Intent(Intent.ACTION_SEND);
					tweetIntent.setType("text/plain");
					tweetIntent.putExtra(Intent.EXTRA_TEXT, edtEmailShare.getText().toString());

					// The first resolved activity whose class name contains "twitter" is targeted
					// explicitly; if none matches, doesExist stays false.
					List<ResolveInfo> twitterShareLists = getPackageManager().queryIntentActivities(tweetIntent, 0);
					for (ResolveInfo resInfo : twitterShareLists) {
						if (resInfo.activityInfo.name.contains("twitter")) {
							ActivityInfo twitter = resInfo.activityInfo;
							ComponentName twitterComp =
									new ComponentName(twitter.applicationInfo.packageName, twitter.name);
							tweetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							tweetIntent.setComponent(twitterComp);
							doesExist = true;
							startActivityForResult(tweetIntent, REQUEST_CODE_SHARE);
							break;
						}

					}
					break;

				case WHATS_APP:
					Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
					whatsappIntent.setType("text/plain");
					whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.link_subject));
					whatsappIntent.putExtra(Intent.EXTRA_TEXT, edtEmailShare.getText().toString());

					List<ResolveInfo> resolveInfoList =
							getApplicationContext().getPackageManager().queryIntentActivities(whatsappIntent, 0);
					ResolveInfo matched = null;
					// Takes the first activity whose class name contains "com.whatsapp" and aims
					// the intent straight at it.
					for (ResolveInfo resolveInfo : resolveInfoList) {
						if (resolveInfo.activityInfo.name.contains("com.whatsapp"))
						{
							matched = resolveInfo;
							break;
						}

					}
					if (matched != null) {
						ActivityInfo activity = matched.activityInfo;
						ComponentName componentName =
								new ComponentName(activity.applicationInfo.packageName, activity.name);
						whatsappIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						whatsappIntent.setComponent(componentName);
						doesExist = true;
						startActivityForResult(whatsappIntent, REQUEST_CODE_SHARE);
					}

					break;

			}

			// No pick yet gives the "select options" toast; a pick with no matching app gives
			// "Application not found". Example: WHATS_APP chosen and no activity matches, so
			// matched stays null and doesExist stays false.
			if(!rgChecked)
				Toast.makeText(this,getString(R.string.select_options),Toast.LENGTH_LONG).show();
			else if(!doesExist)
				Toast.makeText(this, "Application not found", Toast.LENGTH_LONG).show();
	}

	/**
	 * Posts shareText as a feed message through the Graph API with the current access token. On
	 * success it stores dialogMsg as the next shareText and closes the panel; other errors are
	 * shown in a toast.
	 */
	private
	void facebookShare(String dialogMsg)
	{

		Bundle params = new Bundle();
		params.putBoolean("fb:explicitly_shared", true);
		if(!TextUtils.isEmpty(shareText))
		{
			params.putString("message", shareText);
		}

		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/feed", params, HttpMethod.POST,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						if (response.getError() == null) {
							Log.d("HIKINGG", "Success: " + response);
							shareText = dialogMsg;
							closeShareDialog();
						} else {

							FacebookRequestError error = response.getError();
							if (error.getErrorCode() == 200) {
								// permission was not granted, log out of facebook
								LoginManager.getInstance().logOut();

								Log.d("HIKINGG", "Cancelled while asking permission");
							} else {
								Toast.makeText(MainActivity.this, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
								Log.d("HIKINGG", "Error occurred while posting message: " + error.getErrorMessage());
							}
						}
					}
		});

		request.executeAsync();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d("*** TAG ***", "onRequestPermissionsResult");

		switch (requestCode) {
		// The event is posted only when the first grant result is positive and a fresh permission
		// check also reports granted.
		case MY_PERMISSIONS_REQUEST_LOCATION:
			// If request is cancelled, the result arrays are empty.

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

					EventBus.getDefault().post(new OnLocationPermissionGrantedEvent());

				}


			}
			return;

		case MY_PERMISSIONS_REQUEST_WRITE_STORAGE:
			Log.d("*** TAG ***", "granted");
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			}

			// The storage event is posted whatever the grant result, and a location request
			// follows.
			EventBus.getDefault().post(new OnStoragePermissionGrantedEvent());
			requestLocationPermission();
			return;
		}
	}

	// =====================================================
	@Override
	public void onBackPressed() {
		// Back is handled in this order: close the share panel, close the drawer, hand the press
		// to the map fragment while a route panel shows, and otherwise use the default back
		// handling.
		if (checkShareViewVisibility()) {
			return;
		}

		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {

			isBackStackAdded = false;
			
			if(topDown.getVisibility() == View.VISIBLE || topDownDetail.getVisibility() == View.VISIBLE){
				Fragment activeFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if(activeFragment instanceof FragmentMapOptions) {
					((FragmentMapOptions) activeFragment).backButtonPressed();
				}
			}else {
				try{
					// The default handling pops the fragment back stack when it has entries and
					// otherwise finishes the activity; any exception is only printed.
					super.onBackPressed();
				}catch (Exception e){
					e.printStackTrace();
				}
			}


			// The listener is removed before it is added again, so it is registered only once.
			try {
				getSupportFragmentManager().removeOnBackStackChangedListener(this);
				getSupportFragmentManager().addOnBackStackChangedListener(this);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs after every back stack change, including pops done inside showHideFrgament. It updates
	 * fName from the top fragment's class and picks the tab and action bar state. The map is
	 * restyled and resumed only when isBackStackAdded is false.
	 */
	@Override
	public void onBackStackChanged() {
		checkShareViewVisibility();
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (f != null)
		{
			fName = f.getClass().getSimpleName();

			if (fName.equals("FragmentFilter")) {
				resetTab(1);
				hideLayoutAction();
			} else if (fName.equals("FragmentMapOptions")) {
					if(!isBackStackAdded){
						btnMenu.setVisibility(View.VISIBLE);
						resetTab(2);
						showLayoutAction();
						((FragmentMapOptions) f).myOnResume();
					}
			} else if (fName.equals("FragmentPurchase")) {
				resetTab(0);
				hideLayoutAction();
			} else if (fName.equals("FragmentMapList")) {
				fName = "FragmentMapList";
				// Only the list branch updates FRAGMENT_STATE here; the other branches change only
				// the tabs and the action bar.
				BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_MAP_LIST;
				resetTab(2);
			} else if (fName.equals("FragmentInfo")) {
				resetTab(4);
				hideLayoutAction();
			} else if(fName.equals("FragmentWebview")){
				resetTab(4);
				hideLayoutAction();
			}

		}
	}

	/**
	 * Asks only when fine location is not yet granted; the answer arrives in
	 * onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_LOCATION.
	 */
	private void requestLocationPermission(){
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					MY_PERMISSIONS_REQUEST_LOCATION);
		}
	}

	private void hideLayoutAction() {
		layoutAction.setVisibility(View.GONE);
	}

	private void showLayoutAction() {
		layoutAction.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFilterValueChange() {

		// A count of zero hides the badge; for example, 3 shows the badge with the text "3".
		int totalFilter = pref.getTotalFilter();
		if (totalFilter == 0) {
			tvTotalFilter.setVisibility(View.GONE);
		} else {
			tvTotalFilter.setVisibility(View.VISIBLE);
			tvTotalFilter.setText(Integer.toString(totalFilter));
		}
	}

	@Override
	public void onIabSetupFinished(IabResult result)
	{
		// Sends the billing setup result to the two handlers below, which only log.
		if (result.isSuccess()) {
			Log.d("In-App Log","In-app Billing set up" + result);
			dealWithIabSetupSuccess();
		} else {
			Log.d("In-App Log","Problem setting up In-app Billing: " + result);
			dealWithIabSetupFailure();
		}
	}

	@Override
	protected void dealWithIabSetupSuccess() {
		Log.d("In-App Log","Iab Success");
	}

	@Override
	protected void dealWithIabSetupFailure() {
		Log.d("In-App Log", "Sorry In App Billing isn't available on your device");
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding to callbackManager is what delivers the Facebook share dialog's result to the
		// callback set up in initFacebook.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// Purchase results are passed on only when FragmentPurchase is the fragment in the content
		// frame.
		if(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentPurchase)((FragmentPurchase)getSupportFragmentManager().findFragmentById(R.id.content_frame)).purchaseResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_SHARE){
			closeShareDialog();
		}
	}

	/**
	 * Shared by the Facebook success callbacks, the send-intent results and the share toggle: it
	 * hides the panel, restores the map tab look and drops the keyboard.
	 */
	private void closeShareDialog(){
		shareView.setVisibility(View.GONE);
		resetTab(2);
		hideKeyboard();
	}

	private void hideKeyboard() {
		// Does nothing when no view has focus, because the keyboard is hidden through the focused
		// view's window token.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}


}
