/*
 * Shows one submitted order and, once its details come back from the server, builds the Alipay
 * payment URL and hands it to AlipayActivity. onCreate reads the order number from the intent,
 * builds the base payment URL from the server address given by FactoryModeData, and queries
 * apiServices for that order. returnQueryMyOrders keeps the first detail of the first returned
 * order, turns it into display lines and posts a message to mHandler. handleMessage then calls
 * updateOrderInfo, which fills in the price and goods list, builds realPayUrl and enables the
 * payment button. Until that point the button is neither clickable nor focusable.
 */
package com.lantaria.homeshare.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.factorymode.FactoryModeData;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.magpie.module.OrderDetail;
import com.lantaria.magpie.module.OrderInfo;
import com.lantaria.magpie.module.ProductDetail;
import com.lantaria.magpie.module.ResponseQueryMyOrders;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Alipay payment pay activity.
 * 
 */
public class OrderPaymentActivity extends BgActivity
{
    private static String TAG = "OrderPaymentActivity";
    /**
     * Pattern used by getOrderNum; for example 4 Jan 2016 17:50:21 formats as 20160104175021,
     * fourteen digits with no separators.
     */
    public static final String dtLong = "yyyyMMddHHmmss";
    /**
     * Intent extra keys read by AlipayActivity; ORDER_NUMBER is the same literal key that
     * OrderSubmitActivity uses when it starts this page.
     */
    public static final String PURCHASE_STATES = "purchase_states", ORDER_NUMBER = "order_no";
    private TextView productPriceTX;
    private TextView orderNoTX;
    private Button paymentBt;
    private ListView goodsDetailList;
    private GoodsDetailAdapter goodsDetailAdapter;
    private OrderDetail orderDetail;// records current order detail info for purchase state.
    /**
     * Field initializers run before onCreate, which overwrites this value with the intent extra;
     * getStringExtra returns null when that extra is absent.
     */
    private String orderNo = getOrderNum();
    /**
     * Defaults kept only until updateOrderInfo copies the name and price from the fetched order.
     */
    private String goodPrice = "0.01";
    private String goodName = "i享家大礼包";
    private String paymentServer = "203.0.113.10:6060";// The Magpie server address for payment.
    /**
     * Replaced in onCreate before any use.
     */
    private String originalPayUrl = "http://" + paymentServer + "/payplatform/1000/alipay";
    private String realPayUrl = null;// payment url with order details.
    /**
     * Index 0 holds the product name and index i+1 the line for product detail i. It stays null
     * until the query returns, so the adapter reports zero rows.
     */
    private String[] orderDetailArray; // use this array to save order detail.
    private Boolean isAnalyze = true; // true enables analytics reporting.

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        paymentServer = FactoryModeData.getHeadImageServer(this);// server address can change dynamically.
        orderNo = getIntent().getStringExtra(ORDER_NUMBER);// order number from the order submit page.
        originalPayUrl = paymentServer + "/payplatform/1000/alipay";
        HomeShareConfig.debug(TAG, "payment URL == " + originalPayUrl);
        setContentView(R.layout.order_payment_layout);
        initChildView();
        // Requests this single order; the answer arrives asynchronously in returnQueryMyOrders.
        apiServices.TVBoxQueryMyOrder(MagpieApplication.getSessionID(), -1, orderNo, 0, 1);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The analytics session calls in onResume and onPause are gated by the same flag, so they
        // stay paired.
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

    /**
     * Slot 0 gets the product name, then one slot per product detail as name:amount followed by
     * the unit text before the first slash. For example, name Storage, amount 10 and unit GB/month
     * give Storage:10GB. Returns null for a null item and expects productDetailList to be
     * non-null.
     */
    private String[] setOrderInfo(OrderDetail item) {
        String[] orderInfos = null;
        if (item == null) {
            return orderInfos;
        }
        orderInfos = new String[item.productDetailList.size() + 1];
        orderInfos[0] = item.productName;
        for (int i = 0; i < item.productDetailList.size(); i++) {
            ProductDetail productDetail = item.productDetailList.get(i);
            if (productDetail.unit.split("/") != null) {
                orderInfos[i + 1] = productDetail.name + ":" + productDetail.amount + (productDetail.unit.split("/"))[0];
            } else {
                orderInfos[i + 1] = productDetail.name + ":" + productDetail.amount + productDetail.unit;
            }
        }
        return orderInfos;
    }

    /**
     * reset the order info. based on the product extra info.
     */
    public void updateOrderInfo()
    {
        // Reads orderDetail directly, so it must run only after returnQueryMyOrders has set that
        // field.
        goodName = orderDetail.productName;
        goodName = orderDetail.productName;
        goodPrice = orderDetail.price + "";
        productPriceTX.setText("¥ " + goodPrice);
        // initChildView leaves the list without an adapter, so the first update attaches one;
        // later updates only refresh the rows.
        if (goodsDetailList.getAdapter() == null)
        {
            goodsDetailList.setAdapter(goodsDetailAdapter);
        }
        else
        {
            goodsDetailAdapter.notifyDataSetChanged();
        }
        // build the real URL for Alipay.
        realPayUrl = getPaymentURL(originalPayUrl, orderNo, goodName, goodPrice);
        // enable button once order info is returned.
        paymentBt.setClickable(true);
        paymentBt.setFocusable(true);
    }

    /**
     * Binds the views, shows the order number and wires the payment button, which starts out
     * disabled.
     */
    public void initChildView()
    {
        paymentBt = (Button)findViewById(R.id.payment_button);
        goodsDetailList = (ListView)findViewById(R.id.goods_detail_list);
        goodsDetailAdapter = new GoodsDetailAdapter();
        goodsDetailList.setAdapter(null);// no adapter until order info arrives.
        productPriceTX = (TextView)findViewById(R.id.product_price_tx);
        orderNoTX = (TextView)findViewById(R.id.order_number);
        orderNoTX.setText(getString(R.string.order_number) + orderNo);

        disableFocus(goodsDetailList);

        paymentBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the prebuilt URL under the key paymentUrl, plus the order number and the
                // purchase-state lines under the shared keys.
                Intent intent = new Intent(OrderPaymentActivity.this, AlipayActivity.class);
                intent.putExtra("paymentUrl", realPayUrl);
                intent.putExtra(ORDER_NUMBER, orderNo);
                intent.putExtra(PURCHASE_STATES,
                        setOrderDetailForPurchaseState(orderDetail));
                startActivity(intent);
            }
        });
        // Set after setOnClickListener, because attaching a click listener makes the view
        // clickable again.
        paymentBt.setFocusable(false);
        paymentBt.setClickable(false);
    }

    /**
     * get order detail lines for the purchase state page: order number, product details with expiry date, amount
     * paid and payment method.
     * 
     * @param orderDetail
     * @return the lines, or null if there is no order detail
     */
    private String[] setOrderDetailForPurchaseState(OrderDetail orderDetail)
    {
        String[] orderDetailStrings = null;
        if (orderDetail == null || orderDetail.productDetailList == null)
        {
            return orderDetailStrings;
        }
        // The size is the detail count plus three: the order-number line, one line per detail, the
        // amount-paid line and the payment-method line. With two details that gives 5 slots: index
        // 0, indexes 1 to 2, index 3 and index 4.
        orderDetailStrings = new String[orderDetail.productDetailList.size() + 3];
        orderDetailStrings[0] = String.format(getString(R.string.order_number_item), orderNo);
        for (int i = 1; i <= orderDetail.productDetailList.size(); i++)
        {
            String product_detailString = getString(R.string.product_detail_and_expire);
            ProductDetail productDetail = orderDetail.productDetailList.get(i - 1);
            String expireDate = productDetail.validAmount + productDetail.validUnit;
            // When the validity unit equals the month string resource, the unit_for_month text is
            // inserted between the number and the unit; any other unit is appended directly after
            // the number.
            if (getString(R.string.month).equals(productDetail.validUnit))
            {
                expireDate = productDetail.validAmount + getString(R.string.unit_for_month) + productDetail.validUnit;
            }
            orderDetailStrings[i] = String.format(product_detailString, productDetail.name, productDetail.amount
                    + productDetail.unit, expireDate);
        }
        // length - 2 and length - 1 are the two trailing slots, left free by the loop, which wrote
        // indexes 1 to the detail count.
        orderDetailStrings[orderDetailStrings.length - 2] = String.format(getString(R.string.Amount_paid),
                orderDetail.price);
        orderDetailStrings[orderDetailStrings.length - 1] = getString(R.string.payment_method_item);
        // Logs each line for debugging only; the returned array is not changed.
        for (int i = 0; i < orderDetailStrings.length; i++)
        {
            HomeShareConfig.debug(TAG,
                    "the order detail for purchase states item is : " + orderDetailStrings[i]);
        }
        return orderDetailStrings;
    }

    /*
     * order detail adapter.
     */
    class GoodsDetailAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // The row count follows orderDetailArray, so the list stays empty until the order
            // arrives.
            return orderDetailArray == null ? 0 : orderDetailArray.length;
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
            // Reuses a recycled row when ListView supplies one and inflates a new row only when
            // none is given.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.goods_detail_item, parent, false);
            }
            TextView goods_property = (TextView)convertView.findViewById(R.id.goods_detail);
            TextView expiry_date = (TextView)convertView.findViewById(R.id.expiry_date);
            // Row 0 shows the product name after the goods_name label and hides the expiry. Row n
            // shows orderDetailArray[n] with the expiry of product detail n-1, the same offset
            // setOrderInfo used.
            if (position > 0)
            {
                goods_property.setText(orderDetailArray[position]);
                ProductDetail productDetail = orderDetail.productDetailList.get(position - 1);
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
    public boolean handleMessage(Message msg)
    {
        // Any message leads to a UI refresh from orderDetail; the message's contents are ignored.
        updateOrderInfo();
        return true;
    }

    /**
     * get the order number by date.
     * 
     * @return
     */
    public static String getOrderNum()
    {
        // Formats the current time in the device's default time zone using dtLong, so two calls
        // within the same second return the same string.
        Date date = new Date();
        DateFormat df = new SimpleDateFormat(dtLong);
        return df.format(date);
    }

    /**
     * to get the payment URL.<br/>
     * eg.:<br/>
     * http://pay.example/payplatform/1000/alipay?jsonStr=
     * {'payway':1000,'parameter':{'context':1000,content:{'WIDout_trade_no':'20160104175021','WIDsubject':
     * 'goods','WIDtotal_fee':0.10}}}
     * 
     * @param url
     * @return
     */
    public static String getPaymentURL(String url, String orderNo, String goodName, String goodPrice)
    {
        // Values are appended as given: orderNo and goodName inside single quotes, and goodPrice
        // unquoted as a bare number.
        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(url);
        sbBuffer.append("?jsonStr=");
        sbBuffer.append("{'payway':1000,'parameter':{'context':1000,content:{'WIDout_trade_no':'");
        sbBuffer.append(orderNo);
        sbBuffer.append("','WIDsubject':'");
        sbBuffer.append(goodName);
        sbBuffer.append("','WIDtotal_fee':");
        sbBuffer.append(goodPrice);
        sbBuffer.append("}}}");
        return sbBuffer.toString();
    }

    @Override
    public void returnQueryMyOrders(ResponseQueryMyOrders mResponseQueryMyOrders, int orderStates)
    {
        // Only a zero subCode counts as success. On success with no orders or no details, the
        // method returns before reaching the superclass call.
        if (mResponseQueryMyOrders.errorCode.subCode == 0)
        {
            List<OrderInfo> OrderInfos = mResponseQueryMyOrders.OrderList;
            if (OrderInfos == null || OrderInfos.size() == 0)
            {
                return;
            }
            // Only the first detail of the first order is used; any further orders or details are
            // ignored.
            List<OrderDetail> orderDetails = OrderInfos.get(0).OrderDetailList;
            if (orderDetails == null || orderDetails.size() == 0)
            {
                return;
            }
            orderDetail = orderDetails.get(0);
            // Both fields are set before the message is posted, so updateOrderInfo and the adapter
            // read the new order.
            orderDetailArray = setOrderInfo(orderDetail);
            // Posts an empty message to mHandler, so the UI update happens when that message is
            // handled rather than inside this callback.
            mHandler.obtainMessage().sendToTarget();
        }
        super.returnQueryMyOrders(mResponseQueryMyOrders, orderStates);
    }

}
