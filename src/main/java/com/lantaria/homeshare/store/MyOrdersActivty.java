/*
 * Shows the user's orders in three swipeable tabs: pending payment, paid and refunded, each a list
 * in a ViewPager page. onCreate builds the three pages and fires one order query per status.
 * returnQueryMyOrders stores each result in its own field and posts a message whose what equals
 * the page index. handleMessage then pushes that list into the page's adapter. The adapters are
 * created lazily in instantiateItem, and the tab highlight follows the selected page through
 * MyPageChangeListener.
 */
package com.lantaria.homeshare.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.magpie.module.OrderDetail;
import com.lantaria.magpie.module.OrderInfo;
import com.lantaria.magpie.module.ProductDetail;
import com.lantaria.magpie.module.ResponseQueryMyOrders;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Tab highlight convention used throughout: bg58 marks the selected tab and bg57 the others;
 * pending_button belongs to page 0 and payment_button to page 1.
 */
public class MyOrdersActivty extends BgActivity {

	private static String TAG = "MyOrdersActivty";
	TextView payment_button;
	TextView pending_button;
	TextView drawback_button;
	LayoutInflater inflater;
	/**
	 * Page views in pager order (0 pending, 1 paid, 2 refund); the pager adapter indexes this list
	 * by position.
	 */
	ArrayList<View> viewsList = new ArrayList<View>();
	MyOrderViewPager myOrderViewPager;
	/**
	 * These three lists hold the latest server result per status until handleMessage hands them to
	 * the matching adapter.
	 */
	private List<OrderInfo> unCompleteOrders;
	private List<OrderInfo> completeOrders;
	private List<OrderInfo> drawbackOrders;

	private MyBaseAdapter1 pendingAdapter;
	private MyBaseAdapter2 paidAdapter, drawbackAdapter;

	/**
	 * Always true here, so the Umeng session tracking in onResume and onPause always runs.
	 */
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_layout);

		inflater = getLayoutInflater();
		payment_button = (TextView) findViewById(R.id.button_payment);
		pending_button = (TextView) findViewById(R.id.button_pending_payment);
		drawback_button = (TextView) findViewById(R.id.button_drawback);
		myOrderViewPager = (MyOrderViewPager) findViewById(R.id.order_pager);

		// All three pages inflate the same layout, and each is told apart only by its position in
		// viewsList.
		View pendingView = inflater.inflate(R.layout.content_each, null);
		View paidView = inflater.inflate(R.layout.content_each, null);
		View drawbackView = inflater.inflate(R.layout.content_each, null);

		viewsList.add(pendingView);
		viewsList.add(paidView);
		viewsList.add(drawbackView);

		// A limit of 2 keeps every page alive alongside the current one, so instantiateItem does
		// not run again for a page. A rerun would swap in a fresh, empty adapter and drop orders
		// already loaded.
		myOrderViewPager.setOffscreenPageLimit(2);
		myOrderViewPager.setOnPageChangeListener(new MyPageChangeListener());
		myOrderViewPager.setAdapter(pagerAdapter);
		myOrderViewPager.setCurrentItem(0);

		// This highlight matches page 0, the page the pager opens on; handleMessage switches to it
		// again once the pending orders arrive.
		payment_button.setBackgroundResource(R.drawable.bg57);
		pending_button.setBackgroundResource(R.drawable.bg58);
		drawback_button.setBackgroundResource(R.drawable.bg57);

		// One query per status: 1 for paid, 0 for pending and -2 for refunds. returnQueryMyOrders
		// routes each reply by that same status value.
		apiServices.TVBoxQueryMyOrder(MagpieApplication.getSessionID(), 1,
				null, 0, 20);
		apiServices.TVBoxQueryMyOrder(MagpieApplication.getSessionID(), 0,
				null, 0, 20);
		apiServices.TVBoxQueryMyOrder(MagpieApplication.getSessionID(), -2,
				null, 0, 20);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze)
			MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze)
			MobclickAgent.onPause(this);
	}

	/**
	 * Results whose subCode is non-zero are ignored, so that tab keeps whatever it showed before.
	 * The message what values 0, 1 and 2 match the page positions in handleMessage.
	 */
	@Override
	public void returnQueryMyOrders(ResponseQueryMyOrders response, int states) {

		if (response.errorCode.subCode == 0) {

			HomeShareConfig.debug(TAG, "states-----------=" + states);

			switch (states) {
			case -2:
				drawbackOrders = response.OrderList;// 退款
				mHandler.sendEmptyMessage(2);
				break;
			case 0:
				unCompleteOrders = response.OrderList;// 待付款
				mHandler.sendEmptyMessage(0);
				break;
			case 1:
				completeOrders = response.OrderList;// 支付完成
				mHandler.sendEmptyMessage(1);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Each page object is its own View, which is why isViewFromObject compares by identity.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewsList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the cached view rather than the object passed in; both are the same instance
			// because instantiateItem returns viewsList entries.
			container.removeView(viewsList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// Keeps the default result, so pages are never repositioned or recreated when
			// notifyDataSetChanged is called on the pager.
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewsList.get(position));

			ListView listView = (ListView) viewsList.get(position)
					.findViewById(R.id.listview_content);
			// Each position gets its own adapter, and only here are pendingAdapter, paidAdapter
			// and drawbackAdapter assigned; handleMessage relies on them being set. Page 0 lets
			// list rows hold focus so the pay button inside each row can be reached.
			if (position == 0) {
				pendingAdapter = new MyBaseAdapter1();
				listView.setAdapter(pendingAdapter);
				listView.setFocusable(false);
				listView.setItemsCanFocus(true);
			} else if (position == 1) {
				paidAdapter = new MyBaseAdapter2(2);
				listView.setAdapter(paidAdapter);
			} else if (position == 2) {
				drawbackAdapter = new MyBaseAdapter2(3);
				listView.setAdapter(drawbackAdapter);
			}

			return viewsList.get(position);
		}
	};

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				payment_button.setBackgroundResource(R.drawable.bg57);
				pending_button.setBackgroundResource(R.drawable.bg58);
				drawback_button.setBackgroundResource(R.drawable.bg57);
			} else if (position == 1) {
				payment_button.setBackgroundResource(R.drawable.bg58);
				pending_button.setBackgroundResource(R.drawable.bg57);
				drawback_button.setBackgroundResource(R.drawable.bg57);
			} else if (position == 2) {
				payment_button.setBackgroundResource(R.drawable.bg57);
				pending_button.setBackgroundResource(R.drawable.bg57);
				drawback_button.setBackgroundResource(R.drawable.bg58);
			}
		}
	}

	/**
	 * Adapter for pending orders; every row carries a pay button that opens the payment screen.
	 */
	class MyBaseAdapter1 extends BaseAdapter {

		private List<OrderInfo> myUnCompleteOrders = new ArrayList<OrderInfo>();

		/**
		 * Despite the name, this replaces the contents with a copy of moreList rather than
		 * appending. A null list keeps the old rows but still triggers a redraw.
		 */
		public void appendList(List<OrderInfo> moreList) {
			if (moreList != null) {
				myUnCompleteOrders = new ArrayList<OrderInfo>();
				myUnCompleteOrders.addAll(moreList);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return myUnCompleteOrders.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (myUnCompleteOrders == null || myUnCompleteOrders.size() == 0) {
			} else {

				// A new row is inflated on every call; convertView is not reused.
				convertView = inflater.inflate(R.layout.listitem, null);

				TextView riqiTextView = (TextView) convertView
						.findViewById(R.id.riqi);
				TextView orderNumTextView = (TextView) convertView
						.findViewById(R.id.order_num);
				TextView goodTextView = (TextView) convertView
						.findViewById(R.id.good);

				riqiTextView.setText(changeToMyDateTime(myUnCompleteOrders.get(
						position).orderDate));
				orderNumTextView.setText(getResources().getString(
						R.string.order_number)
						+ myUnCompleteOrders.get(position).orderId);

				TextView moneyTextView = (TextView) convertView
						.findViewById(R.id.order_money);

				moneyTextView.setText("¥"
						+ myUnCompleteOrders.get(position).totalAmount);

				List<OrderDetail> orderDetail = myUnCompleteOrders
						.get(position).OrderDetailList;
				if (orderDetail == null || orderDetail.size() == 0) {

				} else {

					// Only the first OrderDetail is shown, and at most its first two products.
					List<ProductDetail> productDetails = orderDetail.get(0).productDetailList;

					ProductDetail productDetail0 = productDetails.get(0);
					String endDateString0 = productDetail0.validUnit;
					String orderString;
					String expiry_dateString = getResources().getString(
							R.string.expiry_date);

					// For a "月" unit, "个" is put between the amount and the unit: validAmount 3
					// and validUnit "月" give "3个月". Other units are joined directly, for example
					// "7" and "天" give "7天".
					if (endDateString0.equals("月")) {
						orderString = productDetail0.name + ":"
								+ productDetail0.amount + productDetail0.unit
								+ "(" + expiry_dateString + ":"
								+ productDetail0.validAmount + "个"
								+ productDetail0.validUnit + ")";
					} else {
						orderString = productDetail0.name + ":"
								+ productDetail0.amount + productDetail0.unit
								+ "(" + expiry_dateString + ":"
								+ productDetail0.validAmount
								+ productDetail0.validUnit + ")";
					}

					if (productDetails.size() > 1) {
						ProductDetail productDetail1 = productDetails.get(1);
						String endDateString1 = productDetail1.validUnit;
						if (endDateString1.equals("月")) {
							orderString += "\n" + productDetail1.name + ":"
									+ productDetail1.amount
									+ productDetail1.unit + "("
									+ expiry_dateString + ":"
									+ productDetail1.validAmount + "个"
									+ productDetail1.validUnit + ")";
						} else {

							orderString += "\n" + productDetail1.name + ":"
									+ productDetail1.amount
									+ productDetail1.unit + "("
									+ expiry_dateString + ":"
									+ productDetail1.validAmount
									+ productDetail1.validUnit + ")";
						}
					}
					goodTextView.setText(orderString);
				}

				TextView button = (TextView) convertView
						.findViewById(R.id.fukuan);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Acts only while the pending page is showing.
						if (myOrderViewPager.getCurrentItem() == 0) {
							// 跳转到付款页面。

							if ((System.currentTimeMillis() - changeToMyDateTimeForLong(myUnCompleteOrders
									.get(position).orderDate)) > 24 * 60 * 60 * 1000) {

								Toast.makeText(MyOrdersActivty.this,
										R.string.toast_order_closed,
										Toast.LENGTH_SHORT).show();

							} else {

								Intent intent = new Intent(
										MyOrdersActivty.this,
										OrderPaymentActivity.class);
								// The payment screen receives only the order id, under the
								// "order_no" key.
								intent.putExtra("order_no",
										myUnCompleteOrders.get(position).orderId);
								startActivity(intent);
							}
						}
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Shared adapter for the paid and refund pages; index is 2 for paid and 3 for refund and only
	 * changes the status label.
	 */
	class MyBaseAdapter2 extends BaseAdapter {

		private List<OrderInfo> myCompleteOrders = new ArrayList<OrderInfo>();
		/**
		 * Only the value 3 has an effect: it turns on the refund-status label in getView.
		 */
		private int index;

		public MyBaseAdapter2(int index) {
			this.index = index;
		}

		/**
		 * Same replace-not-append behaviour as MyBaseAdapter1.appendList.
		 */
		public void appendList(List<OrderInfo> moreList) {
			if (moreList != null) {
				myCompleteOrders = new ArrayList<OrderInfo>();
				myCompleteOrders.addAll(moreList);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return myCompleteOrders.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = inflater.inflate(R.layout.uncompleteorder_listitem,
					null);

			if (myCompleteOrders == null || myCompleteOrders.size() == 0) {

			} else {

				TextView riqiTextView = (TextView) view.findViewById(R.id.riqi);
				TextView orderNumTextView = (TextView) view
						.findViewById(R.id.order_num);
				TextView goodTextView = (TextView) view.findViewById(R.id.good);
				TextView status = (TextView) view
						.findViewById(R.id.order_status);

				riqiTextView.setText(changeToMyDateTime(myCompleteOrders.get(
						position).orderDate));
				orderNumTextView.setText(getResources().getString(
						R.string.order_number)
						+ myCompleteOrders.get(position).orderId);

				TextView moneyTextView = (TextView) view
						.findViewById(R.id.order_money);
				moneyTextView.setText("¥"
						+ myCompleteOrders.get(position).totalAmount);

				List<OrderDetail> orderDetail = myCompleteOrders.get(position).OrderDetailList;

				if (orderDetail == null || orderDetail.size() == 0) {

				} else {

					List<ProductDetail> productDetails = orderDetail.get(0).productDetailList;

					ProductDetail productDetail0 = productDetails.get(0);
					String endDateString0 = productDetail0.validUnit;
					String orderString;
					String expiry_dateString = getResources().getString(
							R.string.expiry_date);

					if (endDateString0.equals("月")) {
						orderString = productDetail0.name + ":"
								+ productDetail0.amount + productDetail0.unit
								+ "(" + expiry_dateString + ":"
								+ productDetail0.validAmount + "个"
								+ productDetail0.validUnit + ")";
					} else {
						orderString = productDetail0.name + ":"
								+ productDetail0.amount + productDetail0.unit
								+ "(" + expiry_dateString + ":"
								+ productDetail0.validAmount
								+ productDetail0.validUnit + ")";
					}

					if (productDetails.size() > 1) {
						ProductDetail productDetail1 = productDetails.get(1);
						String endDateString1 = productDetail1.validUnit;
						if (endDateString1.equals("月")) {
							orderString += "\n" + productDetail1.name + ":"
									+ productDetail1.amount
									+ productDetail1.unit + "("
									+ expiry_dateString + ":"
									+ productDetail1.validAmount + "个"
									+ productDetail1.validUnit + ")";
						} else {

							orderString += "\n" + productDetail1.name + ":"
									+ productDetail1.amount
									+ productDetail1.unit + "("
									+ expiry_dateString + ":"
									+ productDetail1.validAmount
									+ productDetail1.validUnit + ")";
						}
					}
					goodTextView.setText(orderString);
				}

				// Only the refund page shows the status label. refundStatus 0 shows the
				// in-progress text and 1 the completed text; any other value leaves the label as
				// the layout defines it.
				if (index == 3) {
					if (myCompleteOrders.get(position).refundStatus == 0) {
						status.setText("退款处理中");
						status.setVisibility(View.VISIBLE);
					} else if (myCompleteOrders.get(position).refundStatus == 1) {
						status.setText("退款已完成 ");
						status.setVisibility(View.VISIBLE);
					}
				}

			}

			return view;
		}
	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into "yyyy/MM/dd" and drops the time of day. If
	 * parsing fails, d keeps the current time, so the row shows today's date.
	 */
	private String changeToMyDateTime(String date) {

		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = new Date();
		simple.format(d);

		try {
			d = simple.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		SimpleDateFormat simple2 = new SimpleDateFormat("yyyy/MM/dd");
		return simple2.format(d);
	}

	/**
	 * Returns epoch milliseconds of a "yyyy-MM-dd HH:mm:ss" timestamp, or 0 when it cannot be
	 * parsed. The formatter uses the device's default time zone.
	 */
	private long changeToMyDateTimeForLong(String date) {

		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long mydate = 0;
		try {
			mydate = simple.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return mydate;
	}

	/**
	 * msg.what is the page index posted by returnQueryMyOrders. Each case assumes instantiateItem
	 * has already created that page's adapter.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 0:
			pendingAdapter.appendList(unCompleteOrders);
			// Returns to the pending tab whenever pending orders arrive, even if the user has
			// swiped elsewhere.
			myOrderViewPager.setCurrentItem(0);
			break;
		case 1:
			paidAdapter.appendList(completeOrders);
			break;
		case 2:
			drawbackAdapter.appendList(drawbackOrders);
			break;
		default:
			break;
		}
		// Returning false reports the message as not consumed to the caller of this callback.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
