/*
 * Lists the products in the local database in an expandable list and records purchases and
 * promo-code unlocks. onCreateView hides the map panels and shows every product. Checking a code,
 * the redeem request sent by PurchaseAdapter, and a finished passport purchase passed in through
 * purchaseResult each post a request whose JSON reply reaches completeTask with its request code.
 * An ok reply either narrows the list to the products of a code, or marks one product bought and
 * shows the full list again. The checked code is kept in promoCodeChecked and, once the server
 * accepts it, in BMACUtils.promoCode.
 */
package com.melnolio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melnolio.PurchasePassportActivity;
import com.melnolio.R;
import com.melnolio.adapter.PurchaseAdapter;
import com.melnolio.bean.DesignationBean;
import com.melnolio.bean.Products;
import com.melnolio.networkhandler.AsyncHttpsRequest;
import com.melnolio.networkhandler.CompleteTaskListner;
import com.melnolio.simpleinappbillingv3.domain.items.Passport;
import com.melnolio.utils.BMACUtils;
import com.melnolio.utils.MapTypeListener;
import com.melnolio.utils.PrefHandler;
import com.melnolio.utils.RecordOrWalking;
import com.melnolio.utils.dbUtils.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase screen: the products in the database, bought through PurchasePassportActivity or
 * unlocked with a promo code. Server replies arrive in completeTask keyed by request code.
 */
public class FragmentPurchase extends Fragment implements CompleteTaskListner, MapTypeListener {

    /**
     * The request code PurchaseAdapter gives the redeem ("Gebruik Promo") request.
     */
    public static final int PROMOCODE_REDEEM_RESPONSE_CODE = 14;
    /**
     * Request codes 14 to 16 tell completeTask which request a reply belongs to, so they must stay
     * distinct.
     */
    private static final int PROMOCODE_CHECK_RESPONSE_CODE = 15;
    private static final int PURCHASE_RESPONSE_CODE = 16;

    private ExpandableListView lvPurchase;
    private EditText edtPromocode;
    private PrefHandler pref;
    private DbHelper helper;
    /**
     * The code last sent for checking; completeTask copies it into BMACUtils.promoCode only when
     * the server accepts it. A second check sent before the first reply arrives overwrites it.
     */
    private String promoCodeChecked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purchase, container, false);
        pref = new PrefHandler(getActivity());
        helper = DbHelper.getInstance(getActivity());
        // Runs before the list is built and reads the visibility of the activity's map panels, so
        // those views must already exist in the activity.
        hidePopups();
        lvPurchase = (ExpandableListView) rootView.findViewById(R.id.lvPurchase);
        edtPromocode = (EditText) rootView.findViewById(R.id.edtPromocode);
        rootView.findViewById(R.id.tvCheckPromocode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPromocode(edtPromocode.getText().toString().trim());
            }
        });
        // Starts with every product and isPromoData false; an accepted promo check later replaces
        // the adapter.
        showProducts(helper.getProducts(), false);
        return rootView;
    }

    @Override
    public void onResume() {
        // Records this screen as the current one in the shared BMACUtils state.
        BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_PURCHASE;
        super.onResume();
    }

    /**
     * Like the other screens, hides the map's panels and remembers which ones were shown.
     */
    private void hidePopups() {
        View groupPopup = getActivity().findViewById(R.id.topDown);
        // Each flag records whether its panel was visible before it is hidden, so the earlier
        // state survives in BMACUtils.
        BMACUtils.isGroupRoutesPopupMustBeVisible = groupPopup.getVisibility() == View.VISIBLE;
        groupPopup.setVisibility(View.GONE);
        View routePopup = getActivity().findViewById(R.id.topDownDetail);
        BMACUtils.isRoutePopupMustBeVisible = routePopup.getVisibility() == View.VISIBLE;
        routePopup.setVisibility(View.GONE);
        View melnolioPopup = getActivity().findViewById(R.id.popup_melnolio_button_description);
        BMACUtils.isMelnolioButtonMustBeVisible = melnolioPopup.getVisibility() == View.VISIBLE;
        melnolioPopup.setVisibility(View.GONE);
    }

    /**
     * Each product is a group whose one child holds its description.
     */
    private void showProducts(ArrayList<Products> products, boolean isPromoData) {
        // Maps each PRODUCT_ID to a one-item child list; products sharing an id keep only the last
        // description.
        HashMap<String, ArrayList<DesignationBean>> children = new HashMap<String, ArrayList<DesignationBean>>();
        for (Products product : products) {
            DesignationBean bean = new DesignationBean();
            bean.DESIGNATION = product.DESC;
            ArrayList<DesignationBean> list = new ArrayList<DesignationBean>();
            list.add(bean);
            children.put(product.PRODUCT_ID, list);
        }
        // A new adapter replaces the old one on every call, so the list shows exactly the given
        // products; an empty list shows no groups.
        lvPurchase.setAdapter(new PurchaseAdapter(getActivity(), products, children, this, isPromoData));
    }

    /**
     * Returns a new list on every call, so each caller can append its own fields without touching
     * another request.
     */
    private List<NameValuePair> deviceParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(BMACUtils.CONST_APP_SECRET, BMACUtils.VAL_APP_SECRET));
        params.add(new BasicNameValuePair(BMACUtils.CONST_DEVICE_ID, pref.getDeviceId()));
        return params;
    }

    private void checkPromocode(String code) {
        // An empty or all-space code (the click handler trims it) only shows a toast: no request
        // is sent and promoCodeChecked stays unchanged.
        if (code.equals("")) {
            Toast.makeText(getActivity(), "Vul een promocode in", Toast.LENGTH_SHORT).show();
            return;
        }
        promoCodeChecked = code;
        List<NameValuePair> params = deviceParams();
        params.add(new BasicNameValuePair(BMACUtils.CONST_PROMOCODE, code));
        new AsyncHttpsRequest(BMACUtils.MSG_PROMOCODE, getActivity(), params, this, PROMOCODE_CHECK_RESPONSE_CODE)
                .execute(BMACUtils.URL_API_CHECK_PROMOCODE);
    }

    /**
     * Called by MainActivity with every activity result while this screen shows. Only the passport
     * purchase (2012) is handled: a paid one is registered with the server.
     */
    public void purchaseResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to other screens and are ignored.
        if (requestCode != BMACUtils.REQUEST_PASSPORT_PURCHASE) {
            return;
        }
        // A cancelled or failed purchase, or one that returns no Intent, sends nothing and shows
        // the failure dialog.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String purchaseData = data.getStringExtra(PurchasePassportActivity.EXTRA_PURCHASE_DATA);
            List<NameValuePair> params = deviceParams();
            // The product id is the SKU placed in Passport before the purchase activity started;
            // the same purchase data string is sent both as the purchase data and as the receipt.
            params.add(new BasicNameValuePair(BMACUtils.CONST_PRODUCT_ID, Passport.SKU));
            params.add(new BasicNameValuePair(BMACUtils.CONST_PURCHASE_DATA, purchaseData));
            params.add(new BasicNameValuePair(BMACUtils.CONST_SIGNATURE,
                    data.getStringExtra(PurchasePassportActivity.EXTRA_SIGNATURE)));
            params.add(new BasicNameValuePair(BMACUtils.CONST_RECEIPT, purchaseData));
            new AsyncHttpsRequest(BMACUtils.MSG_PURCHASE, getActivity(), params, this, PURCHASE_RESPONSE_CODE)
                    .execute(BMACUtils.URL_API_PURCHASE);
        } else {
            BMACUtils.displayDialogOk(getActivity(), "Melnolio", "De aankoop is niet gelukt. Er is niets gekocht.");
        }
    }

    @Override
    public void completeTask(String result, int requestCode) {
        try {
            JSONObject json = new JSONObject(result);
            // optString gives an empty string for a missing key, so a reply without "response"
            // also counts as failed and shows its "error" text.
            if (!json.optString("response").equals("ok")) {
                BMACUtils.displayDialogOk(getActivity(), "Melnolio", json.optString("error"));
                return;
            }
            switch (requestCode) {
                case PROMOCODE_CHECK_RESPONSE_CODE:
                    // Only a code the server accepted is stored globally.
                    BMACUtils.promoCode = promoCodeChecked;
                    // Example: a reply listing products ["a","b"] when only "a" is in the database
                    // shows a one-product list; ids unknown on the device are skipped.
                    JSONArray ids = json.getJSONObject("data").getJSONArray("products");
                    ArrayList<Products> promoProducts = new ArrayList<Products>();
                    for (int i = 0; i < ids.length(); i++) {
                        Products product = helper.getSingleProducts(ids.getString(i));
                        if (product != null) {
                            promoProducts.add(product);
                        }
                    }
                    showProducts(promoProducts, true);
                    break;
                case PROMOCODE_REDEEM_RESPONSE_CODE:
                case PURCHASE_RESPONSE_CODE:
                    // Marks the product named in the reply as purchased with the flag "1", clears
                    // the stored code and shows the full list again with that product bought.
                    helper.updateProductsPurchased(json.getJSONObject("data").getString("productid"), "1");
                    BMACUtils.promoCode = null;
                    showProducts(helper.getProducts(), false);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The remaining listener callbacks do nothing on this screen.
     */
    @Override
    public void completeTaskFile(String result, int requestCode, String fileName) {
    }

    @Override
    public void setupScreenWhenAsyncNotComplete() {
    }

    @Override
    public void mapTypeChange() {
    }

    @Override
    public void onDialogEarnDismissed(String routeCode, RecordOrWalking recordOrWalking) {
    }

    @Override
    public void onDialogInfoDismissed() {
    }
}
