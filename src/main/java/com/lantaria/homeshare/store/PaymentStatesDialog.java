/*
 * Dialog listing purchased product lines, where the text of each line from its first "(" onward is
 * drawn smaller and grey. The details array comes from the two-argument constructor or from
 * setProductDetails. The adapter reads the field whenever it builds rows, so the list shows what
 * the field holds at that moment. The button opens HomeShareStoreActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.lantaria.homeshare.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.homeshare.box.R;

public class PaymentStatesDialog extends AlertDialog {
    private static final String TAG = "PaymentStatesDialog";
    private Button backToStoreBt;
    private ListView productDetailsLV;
    private DetailsAdapter detailsAdapter;
    /**
     * Three of the constructors leave this null; getCount then returns 0, so the list is empty
     * instead of failing.
     */
    private String[] productDetail;
    public void setProductDetails(String[] productDetails) {
        productDetail = productDetails;
    }
    protected PaymentStatesDialog(Context context) {
        super(context);
    }
    public PaymentStatesDialog(Context context,String[] pruductDetails) {
        super(context);
        productDetail = pruductDetails;
    }

    public PaymentStatesDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PaymentStatesDialog(Context context, int theme) {
        super(context, theme);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_states_dialog);
        backToStoreBt = (Button) findViewById(R.id.back_to_store_bt);
        productDetailsLV = (ListView) findViewById(R.id.purchased_details);
        detailsAdapter = new DetailsAdapter();
        productDetailsLV.setAdapter(detailsAdapter);
        
        // Posted to the list's message queue, so this runs after the current onCreate work
        // finishes and the list stops taking focus.
        productDetailsLV.post(new Runnable() {
            
            @Override
            public void run() {
                productDetailsLV.setFocusable(false);
            }
        });
        backToStoreBt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),
                        HomeShareStoreActivity.class);
                // With CLEAR_TOP, if the store activity is already in the task, the activities
                // above it are finished and it is brought forward instead of a new copy being
                // stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
            }
        });
    }

    private class DetailsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return productDetail ==null?0:productDetail.length;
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
            // A new row is inflated on every call and convertView is never reused.
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.purchased_details_item, parent, false);
            TextView textView = (TextView)convertView.findViewById(R.id.textView_item);
            final String detailString = productDetail[position];
            // Example: "Movie pack(30 days)" gives startPosition 10, so characters 10 to the end
            // get 0.8 relative size and colour 0xff666666, an opaque grey. A line with no "(" is
            // set as plain text.
            final int startPosition = detailString.indexOf("(");
            if(startPosition!=-1)
            {
                Spannable WordtoSpan = new SpannableString(detailString);
                WordtoSpan.setSpan(new RelativeSizeSpan(0.8f), startPosition, detailString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                WordtoSpan.setSpan(new ForegroundColorSpan(0xff666666), startPosition, detailString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                textView.setText(WordtoSpan);
            }else
            {
                textView.setText(detailString);
            }
            return convertView;
        }
        
    }
    
}
