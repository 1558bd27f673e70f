/*
 * Shows the product chosen in the store list and submits it as a one-item order. onCreate takes
 * the product from HomeShareStoreActivity.productInfoLists at the position passed in the intent.
 * It then builds the display lines and a single OrderDetail with quantity 1 before setting up the
 * views. The submit button disables itself and calls apiServices.TVBoxAddOrder.
 * ReturnTVBoxAddOrder then opens OrderPaymentActivity with the returned order number on success,
 * or re-enables the button on failure. The payment grid has one method, and its check icon follows
 * payMethodSelection.
 */
package com.lantaria.homeshare.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.magpie.module.OrderDetail;
import com.lantaria.magpie.module.ProductDetail;
import com.lantaria.magpie.module.ProductInfo;
import com.lantaria.magpie.module.ResponseAddOrder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Order submitting activity.
 * 
 */

public class OrderSubmitActivity extends BgActivity
{
    private static String TAG = "OrderSubmitActivity";

    private Button submitBt;
    private GridView payMethodGrid;
    private PaymentAdapter paymentAdapter;
    private TextView productPriceTX;
    private ListView goodsDetailList;
    private GoodsDetailAdapter goodsDetailAdapter;
    private ProductInfo productInfo;
    private String[] orderDetailArray; // use this array to save order detail.
    /**
     * Index into the payment grid; because the grid has one cell, only 0 can be chosen.
     */
    private int payMethodSelection = 0; // current selection of pay method.
    private List<OrderDetail> orderDetailList; // order detail record.
    private int proinfo_position; // position in product list that was clicked in the activity by user.
    private Boolean isAnalyze = true; // true enables analytics reporting.

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent; the index must be valid in productInfoLists, or
        // get throws.
        proinfo_position = getIntent().getIntExtra("proinfo_position", 0);
        productInfo = HomeShareStoreActivity.productInfoLists.get(proinfo_position);
        // Sized to the detail count plus one: index 0 for the product name and one slot per
        // detail, which is the layout GoodsDetailAdapter expects.
        orderDetailArray = new String[productInfo.detailList.size() + 1];
        // Filled before the views are built, so the adapter set in initChildView reads complete
        // lines.
        setOrderInfo(orderDetailArray, productInfo);
        orderDetailList = initOrderDetailList();
        HomeShareConfig.debug(TAG, "proinfo_position----=" + proinfo_position);
        setContentView(R.layout.order_submit_layout);
        initChildView();

    }

    /**
     * Builds one OrderDetail at quantity 1 and the sale price. It shares the product's detail list
     * by reference rather than holding its own list.
     */
    private List<OrderDetail> initOrderDetailList()
    {
        List<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.price = productInfo.salePrice;
        orderDetail.productid = productInfo.productid;
        orderDetail.quantity = 1;
        orderDetail.productName = productInfo.name;
        orderDetail.productDetailList = productInfo.detailList;
        orderDetailList.add(orderDetail);
        return orderDetailList;
    }

    /**
     * Writes through the orderDetailArray field rather than the orderInfos parameter; onCreate
     * passes that same array, so the result is identical. Lines use the same
     * name:amount-plus-unit-before-slash format as OrderPaymentActivity.
     */
    private void setOrderInfo(String[] orderInfos, ProductInfo item)
    {

        orderDetailArray[0] = item.name;
        for (int i = 0; i < item.detailList.size(); i++)
        {
            ProductDetail productDetail = item.detailList.get(i);
            if (productDetail.unit.split("/") != null)
            {
                orderDetailArray[i + 1] = productDetail.name + ":" + productDetail.amount
                        + (productDetail.unit.split("/"))[0];
            }
            else
            {
                orderDetailArray[i + 1] = productDetail.name + ":" + productDetail.amount + productDetail.unit;
            }

        }
    }

    public void initChildView()
    {
        submitBt = (Button)findViewById(R.id.submit_order);
        payMethodGrid = (GridView)findViewById(R.id.payment_method);
        goodsDetailList = (ListView)findViewById(R.id.goods_detail_list);
        productPriceTX = (TextView)findViewById(R.id.product_price_tx);
        productPriceTX.setText("¥ " + productInfo.salePrice);

        disableFocus(goodsDetailList);
        goodsDetailAdapter = new GoodsDetailAdapter();
        paymentAdapter = new PaymentAdapter();
        payMethodGrid.setAdapter(paymentAdapter);
        // Clicking a different position records it and redraws the grid, so only the selected cell
        // shows the checked icon.
        payMethodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (position != payMethodSelection)
                {
                    payMethodSelection = position;
                    paymentAdapter.notifyDataSetChanged();
                }

            }

        });
        goodsDetailList.setAdapter(goodsDetailAdapter);
        submitBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabled before the request goes out to block repeated submissions;
                // ReturnTVBoxAddOrder re-enables it only when the order fails.
                submitBt.setClickable(false);
                // The total sent is the single product's salePrice, matching the one OrderDetail
                // at quantity 1.
                apiServices.TVBoxAddOrder(MagpieApplication.getSessionID(), MagpieApplication.getShareCode(),
                        productInfo.salePrice, orderDetailList);
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        // Moves focus to the submit button each time the activity resumes.
        if (submitBt != null)
        {
            submitBt.requestFocus();
        }
        super.onResume();
        if (isAnalyze)
        {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (isAnalyze)
        {
            MobclickAgent.onPause(this);
        }
    }

    /*
     * payment adapter.
     */
    class PaymentAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // One payment method is offered, so the grid always has exactly one cell.
            return 1;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.payment_method, parent, false);
            }
            ImageView selectIcon = (ImageView)convertView.findViewById(R.id.payment_checker);
            // Shows the checked drawable for the selected position and the unchecked one
            // otherwise; notifyDataSetChanged triggers the redraw after a selection.
            if (payMethodSelection == position)
            {
                selectIcon.setImageResource(R.drawable.choose3_a);
            }
            else
            {
                selectIcon.setImageResource(R.drawable.choose3);
            }

            return convertView;
        }

    }

    /*
     * order detail adapter.
     */
    class GoodsDetailAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // The row count comes from productInfo rather than orderDetailArray; both equal the
            // detail count plus one.
            return productInfo.detailList.size() + 1;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.goods_detail_item, parent, false);
            }
            TextView goods_property = (TextView)convertView.findViewById(R.id.goods_detail);
            TextView expiry_date = (TextView)convertView.findViewById(R.id.expiry_date);
            // Row 0 is the labelled product name; row n pairs orderDetailArray[n] with product
            // detail n-1.
            if (position > 0)
            {
                goods_property.setText(orderDetailArray[position]);
                ProductDetail productDetail = productInfo.detailList.get(position - 1);
                String expireDate = productDetail.validAmount + productDetail.validUnit;
                if (getString(R.string.month).equals(productDetail.validUnit))
                {
                    expireDate = productDetail.validAmount + getString(R.string.unit_for_month) + productDetail.validUnit;
                }
                expiry_date.setText("(" + getString(R.string.expiry_date) + ":" + expireDate + ")");
                expiry_date.setVisibility(View.VISIBLE);
            }
            else
            {
                goods_property.setText(getString(R.string.goods_name) + orderDetailArray[position]);
                expiry_date.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Override
    public void ReturnTVBoxAddOrder(ResponseAddOrder mResponseAddOrder)
    {
        // A zero subCode means the order was created, and the server's order number is passed on
        // under the order_no key that OrderPaymentActivity reads.
        if (mResponseAddOrder.errorCode.subCode == 0)
        {
            String orderNo = "";
            orderNo = mResponseAddOrder.orderno;
            Intent intent = new Intent(OrderSubmitActivity.this, OrderPaymentActivity.class);
            intent.putExtra("order_no", orderNo);
            // When isActivityExist is false the result is only logged and no payment page opens.
            // Otherwise this activity finishes after starting the payment page, so back navigation
            // skips the submit page.
            if (!isActivityExist)
            {
                HomeShareConfig.debug(TAG, "isActivityExist is " + isActivityExist);
            }
            else
            {
                startActivity(intent);
                finish(); // close current activity.
            }
        }
        else
        {
            // Focusability is restored as well as clickability, so the button can be reached
            // again.
            submitBt.setFocusable(true);
            // allow submitting again after a failed order
            submitBt.setClickable(true);
        }
    }

}
