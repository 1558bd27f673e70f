/*
 * Dialog confirming a successful redemption: an optional group welcome line, then one row per
 * product with its name, amount and unit, and its validity period. The caller builds it with a
 * type and a callback, sets the product list and group info, and then shows it. onCreate builds
 * content only for FEDEEM_CORRECT. Its button dismisses the dialog and then calls confirm() on the
 * callback.
 */
package com.lantaria.homeshare.store;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.homeshare.box.R;
import com.lantaria.magpie.module.ProductDetail;

import java.util.List;

public class RedeemDialog extends AlertDialog {

    public enum RedeemDialogType {
        FEDEEM_CORRECT,
        FEDEEM_ERROR, // no use
        FEDEEM_BEEN_USED, // no use
    }
    private RedeemDailogInterface redeemDailogInterface;
    /**
     * Callback used by the dialog; only confirm() is invoked from this class.
     */
    public static interface RedeemDailogInterface {
        public void confirm();

        public void goAway();

        public void tryAgain();
    }
    private RedeemDialogType fedeemDialogType;
    private String[] groupDetailArray;
    private List<ProductDetail> groupProductDetails;
    private String groupInfo;
    
    
    public void setGroupInfo(String groupInfo) {
        this.groupInfo = groupInfo;
    }
    
    /**
     * Precomputes the row text, e.g. name "Movies", amount 3, unit "GB" gives "Movies:3GB". A null
     * or empty list leaves groupDetailArray unchanged. getCount uses the list size, so the array
     * and list line up only when this method built the array.
     */
    public void setGroupProductDetail(List<ProductDetail> proupProDetails) {
        this.groupProductDetails = proupProDetails;
        if(null != groupProductDetails && 0 != proupProDetails.size()) {
           this.groupDetailArray = new String[proupProDetails.size()];
           for (int i = 0; i < proupProDetails.size(); i++) {
               ProductDetail productDetail = proupProDetails.get(i);
               this.groupDetailArray[i] = productDetail.name+":"+productDetail.amount+productDetail.unit;
           }
        }
    }
    
    /**
     * Applies the fmdialog style and chains to the two-argument constructor, then stores the type
     * and callback.
     */
    protected RedeemDialog(Context context, RedeemDialogType fedeemDialogType,
            RedeemDailogInterface redeemDailogInterface) {
        this(context, R.style.fmdialog);
        this.fedeemDialogType = fedeemDialogType;
        this.redeemDailogInterface = redeemDailogInterface;
    }

    /**
     * No callback is stored, so the confirm button only dismisses.
     */
    protected RedeemDialog(Context context, int theme, RedeemDialogType fedeemDialogType) {
        this(context, theme);
        this.fedeemDialogType = fedeemDialogType;
    }

    protected RedeemDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switch (fedeemDialogType) {
            case FEDEEM_CORRECT:
                setContentView(R.layout.redeem_correct_dialog);
                Button confirmBt = (Button) findViewById(R.id.fedeem_correct_confirm);
                final ListView groupDetailLV = (ListView) findViewById(R.id.redeem_products_list);
                TextView groupInfoTX = (TextView) findViewById(R.id.group_info);
                // onCreate runs when the dialog is first shown, so setGroupInfo and
                // setGroupProductDetail must be called before show(); the group name is formatted
                // into the redeem_group_hint string.
                if(null!=groupInfo) {
                    groupInfoTX.setVisibility(View.VISIBLE);
                    String groupWelcome = getContext().getString(R.string.redeem_group_hint);
                    groupWelcome = String.format(groupWelcome, groupInfo);
                    groupInfoTX.setText(groupWelcome);
                }
                GroupProductsAdapter groupProductsAdapter = new GroupProductsAdapter();
                groupDetailLV.setAdapter(groupProductsAdapter);
                // Runs after onCreate's pending work, so the list stops taking focus.
                groupDetailLV.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        groupDetailLV.setFocusable(false);
                    }
                });
                confirmBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the callback runs; in RedeemActivity that
                        // callback sets the result and leaves the screen.
                        RedeemDialog.this.dismiss();
                        if(null != redeemDailogInterface){
                            redeemDailogInterface.confirm();
                        }
                    }
                });
                break;
            case FEDEEM_ERROR:
                break;
        }
    }
    
    private class GroupProductsAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return null==groupProductDetails ? 0 : groupProductDetails.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, and both text views are overwritten on every call, so no
            // stale text remains.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.redeem_group_detail_item, parent, false);
            }
            
            TextView goods_property = (TextView) convertView
                    .findViewById(R.id.goods_detail);
            
            goods_property.setText(groupDetailArray[position]);
            
            TextView expiry_date = (TextView) convertView.findViewById(R.id.expiry_date);
            
            ProductDetail productDetail = groupProductDetails.get(position);
            String expiryDate;
            // When validUnit equals the localized month string, the unit_for_month text goes
            // between amount and unit, giving amount + unit_for_month + validUnit; otherwise it is
            // amount + validUnit. Either result is wrapped as "(" + expiry_date + ":" + value +
            // ")".
            if(getContext().getString(R.string.month).equals(productDetail.validUnit)) {
                expiryDate = productDetail.validAmount + getContext().getString(R.string.unit_for_month) + productDetail.validUnit;
            }else {
                expiryDate = productDetail.validAmount + productDetail.validUnit;
            }
            expiry_date.setText("("+getContext().getString(R.string.expiry_date)+":"+expiryDate+")");
            
            return convertView;
        }
        
    }
}
