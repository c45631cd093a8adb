/*
 * Feeds an expandable list in which each group is a Products entry and its children are the
 * DesignationBean list stored in the map under that product's PRODUCT_ID. Group rows show the
 * name, route and distance figures with German digit grouping, the price, and one action button.
 * The button's role depends on the product's PURCHASED value and the isPromoData mode. In promo
 * mode, an unpurchased product's button sends a promo redeem request over HTTPS; otherwise it
 * opens PurchasePassportActivity for a result on the hosting activity. Rows are recycled through
 * Holder and ChildHolder tags, so every bind resets visibility, text and click listeners.
 */
package com.melnolio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolio.PurchasePassportActivity;
import com.melnolio.R;
import com.melnolio.bean.DesignationBean;
import com.melnolio.bean.Products;
import com.melnolio.fragment.FragmentPurchase;
import com.melnolio.networkhandler.AsyncHttpsRequest;
import com.melnolio.simpleinappbillingv3.domain.items.Passport;
import com.melnolio.utils.BMACUtils;
import com.melnolio.utils.PrefHandler;
import com.melnolio.utils.dbUtils.DbHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PurchaseAdapter extends BaseExpandableListAdapter {

    private DbHelper helper;
    private Activity _context;
    private ArrayList<Products> _listDataHeader;
    private HashMap<String, ArrayList<DesignationBean>> _listDataChild;
    private PrefHandler pref;
    /**
     * Opaque object handed to each promo request together with the response code; the adapter
     * itself never calls it.
     */
    private Object _class;
    /**
     * Set once at construction; true switches unpurchased rows from buying to redeeming a promo
     * code.
     */
    private boolean isPromoData;

    public PurchaseAdapter(Activity context, ArrayList<Products> listDataHeader,
                           HashMap<String, ArrayList<DesignationBean>> listChildData, Object object, boolean isPromoData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        pref = new PrefHandler(context);
        helper = DbHelper.getInstance(_context);
        this._class = object;
        this.isPromoData = isPromoData;
    }

    @Override
    public int getChildTypeCount() {
        return super.getChildTypeCount();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Every group's PRODUCT_ID needs an entry in _listDataChild, because the list returned by
        // get is used without a null check; the same holds in getChildrenCount.
        return this._listDataChild.get(
                this._listDataHeader.get(groupPosition).PRODUCT_ID).get(childPosititon);
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        DesignationBean designationBeans = (DesignationBean) getChild(
                groupPosition, childPosition);
        ChildHolder chHolder;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the root layout params of the row layout.
            convertView = infalInflater.inflate(R.layout.raw_purchase_chield, null);
            chHolder = new ChildHolder();
            chHolder.txtListChild = (TextView) convertView.findViewById(R.id.tvChield);
            // The child text starts GONE and nothing in this adapter makes it visible, so the
            // designation is set but not shown.
            chHolder.txtListChild.setVisibility(View.GONE);
            convertView.setTag(chHolder);
        } else {
            chHolder = (ChildHolder) convertView.getTag();
        }

        // A failure here, such as a null bean, is printed and the row is returned as it is.
        try {
            chHolder.txtListChild.setText(designationBeans.DESIGNATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(_listDataHeader.get(groupPosition).PRODUCT_ID).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public int getGroupTypeCount() {
        // All group rows use one layout, so a single view type is reported.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.raw_purchase_parent, null);
            holder = new Holder();
            holder.tvTrailName = (TextView) convertView.findViewById(R.id.tvTrailName);
            holder.tvRouteName = (TextView) convertView.findViewById(R.id.tvRouteName);
            holder.tvRoute2Name = (TextView) convertView.findViewById(R.id.tvRoute2Name);
            holder.tvNumberOfGPSRoutes = (TextView) convertView.findViewById(R.id.tv_number_of_gps_routes);
            holder.tvKm = (TextView) convertView.findViewById(R.id.tvKm1);
            holder.tvDollar = (TextView) convertView.findViewById(R.id.tvDollar);
            holder.imgPurchase = (TextView) convertView.findViewById(R.id.tvPurchase);
            holder.imgPromocode = (TextView) convertView.findViewById(R.id.btnPromocode);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final Products products = (Products) getGroup(groupPosition);

        // PURCHASED is compared as text, and only "1" in any case counts as bought. Each branch
        // sets all three views, so a recycled row does not keep an earlier row's state.
        if (products.PURCHASED.equalsIgnoreCase("1")) {
            holder.imgPurchase.setVisibility(View.INVISIBLE);
            holder.imgPromocode.setVisibility(View.VISIBLE);
            holder.tvDollar.setVisibility(View.INVISIBLE);
        } else {
            holder.imgPurchase.setVisibility(View.VISIBLE);
            holder.imgPromocode.setVisibility(View.INVISIBLE);
            holder.tvDollar.setVisibility(View.VISIBLE);
            if (isPromoData) {
                holder.tvDollar.setVisibility(View.INVISIBLE);
                holder.imgPromocode.setVisibility(View.GONE);
                // The purchase button doubles as the promo button here, while the separate promo
                // button is removed from the layout.
                holder.imgPurchase.setText("Gebruik Promo");
                performPromocodeClick(_context, holder.imgPurchase, groupPosition, _listDataHeader.get(groupPosition).PROMO_CODE_TYPE, _listDataHeader.get(groupPosition).PRODUCT_ID);
            } else {
                holder.imgPurchase.setText("Kopen");
                holder.tvDollar.setVisibility(View.VISIBLE);
            }
        }

        holder.tvTrailName.setText(_listDataHeader.get(groupPosition).NAME);
        // Counts go through Long.valueOf and the German number format, so 1234 becomes "1.234
        // gebieden"; a value Long.valueOf cannot parse throws.
        holder.tvRouteName.setText(NumberFormat.getNumberInstance(Locale.GERMANY)
                .format(Long.valueOf(_listDataHeader.get(groupPosition).ROUTE_GROUPE_COUNT)) + " gebieden");
        holder.tvRoute2Name.setText(NumberFormat.getNumberInstance(Locale.GERMANY)
                .format(Long.valueOf(_listDataHeader.get(groupPosition).ROUTE_COUNT)) + " wandelingen");
        holder.tvNumberOfGPSRoutes.setText(NumberFormat.getNumberInstance(Locale.GERMANY)
                .format(Long.valueOf(_listDataHeader.get(groupPosition).GPS_ROUTE_COUNT)) + " gps wandelingen");
        holder.tvKm.setText(NumberFormat.getNumberInstance(Locale.GERMANY)
                .format(Long.valueOf(_listDataHeader.get(groupPosition).TOTAL_LENGTH_IN_KM)) + " km");
        holder.tvDollar.setText(products.PRICE);

        // Outside promo mode, bought rows also get the purchase listener, though their button is
        // invisible.
        if (!isPromoData)
            performPurchaseClick(_context, holder.imgPurchase, groupPosition, _listDataHeader.get(groupPosition).PRODUCT_ID);


        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The promo code is read from the static BMACUtils.promoCode at click time, not when the row
     * is bound. The request carries the app secret, the stored device id, that code and the
     * product id, and _class and the redeem response code are passed along with them.
     */
    private void performPromocodeClick(final Context context, TextView imgPromocode, final int position, final String promoCodeType, final String product_id) {

        imgPromocode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BMACUtils.promoCode != null) {
                    List<NameValuePair> param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair(BMACUtils.CONST_APP_SECRET, BMACUtils.VAL_APP_SECRET));
                    param.add(new BasicNameValuePair(BMACUtils.CONST_DEVICE_ID, pref.getDeviceId()));
                    param.add(new BasicNameValuePair(BMACUtils.CONST_PROMOCODE, BMACUtils.promoCode));
                    param.add(new BasicNameValuePair(BMACUtils.CONST_PRODUCT_ID, product_id));
                    AsyncHttpsRequest promoRequest = new AsyncHttpsRequest(BMACUtils.MSG_PROMOCODE, context, param, _class, FragmentPurchase.PROMOCODE_REDEEM_RESPONSE_CODE);
                    promoRequest.execute("https://api.trailapp.example/apiPurchase.php?act=promo");
                } else {
                    // The group position is appended to the message, so group 2 shows "ongeldig
                    // Promocode!2".
                    Toast.makeText(context, "ongeldig Promocode!" + position, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Launches through _context, an Activity, rather than the Context parameter, because
     * startActivityForResult is an Activity method.
     */
    private void performPurchaseClick(final Context context, TextView imgPurchase, final int position, final String product_id) {

        imgPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passport.SKU is static and is set just before the launch, so it holds only the
                // most recently clicked product. REQUEST_PASSPORT_PURCHASE identifies this launch when the
                // result comes back to _context.
                BMACUtils.isGoingToWebView = true;
                Intent intent = new Intent(_context, PurchasePassportActivity.class);
                // Surrounding whitespace is trimmed from the product id before it becomes the SKU.
                Passport.SKU = product_id.trim();
                _context.startActivityForResult(intent, BMACUtils.REQUEST_PASSPORT_PURCHASE);
            }
        });
    }


    /**
     * Caches a group row's views in its tag, so findViewById runs only when the row is inflated.
     */
    class Holder {

        TextView tvTrailName, tvRouteName, tvRoute2Name, tvNumberOfGPSRoutes, tvKm, tvDollar, imgPurchase, imgPromocode;

    }

    class ChildHolder {

        TextView txtListChild;

    }
}
