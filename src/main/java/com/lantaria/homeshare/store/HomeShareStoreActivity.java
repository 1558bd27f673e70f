/*
 * Shows a grid of products the user can buy, with buttons for the order list and for redeeming a
 * code. onCreate adds the title bar and one of two content layouts, then requests the product
 * list. returnGetProducts flattens the categories in the reply into the static productInfoLists
 * and sends message 0. handleMessage then copies that list into the grid adapter and puts focus
 * back on the grid. A grid click sends only the clicked position to OrderSubmitActivity, and that
 * position matches the order of productInfoLists. When a redemption succeeds, the same product
 * request is sent again.
 */
package com.lantaria.homeshare.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.factorymode.FactoryModeData;
import com.lantaria.homeshare.utils.DensityUtil;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.magpie.module.ProductCategory;
import com.lantaria.magpie.module.ProductDetail;
import com.lantaria.magpie.module.ProductInfo;
import com.lantaria.magpie.module.ResponseGetProducts;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeShareStoreActivity extends BgActivity implements View.OnClickListener{
	
	private static String TAG = "HomeShareStoreActivity";

	/**
	 * RedeemActivity must return this result code for onActivityResult to reload the product list.
	 * The request code is not checked.
	 */
	public static final int REDEEMSUCCESS = 200;
	private GridView goodsGrid = null;
	private TextView selectGoodTx;
	
	private RelativeLayout myOdersBt;//查看我的订单
	private RelativeLayout inputRedeemBt;//兑换码兑换
	

	private ProductCategoryAdapter productCategoryAdapter = null;
	List<Map<String, String>> mGoodsList = new ArrayList<Map<String, String>>();

	private List<ProductCategory> categoryList = null;
	

	/**
	 * Public and static, so the list outlives this activity instance. Each successful product
	 * reply replaces it with a new list, and the adapter keeps its own copy.
	 */
	public  static  List<ProductInfo> productInfoLists = new ArrayList<ProductInfo>();
	private Boolean isAnalyze = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bg_background);
		super.onCreate(savedInstanceState);
		

		title_view = inflater.inflate(R.layout.homeshare_store_titlebar,null);
		bg_title_bar.addView(title_view);
		
		// The factory-mode value picks the content layout: any value other than "off" uses
		// homeshare_store_alterableview0. Both layouts must contain the ids that initChildView
		// looks up.
		if(FactoryModeData.Default_ODVLL_UGL.equals("off")){
			alterable_view = inflater.inflate(R.layout.homeshare_store_alterableview, null);
		}else{
			alterable_view = inflater.inflate(R.layout.homeshare_store_alterableview0, null);
		}
		alterable_box.addView(alterable_view);

	    //获取商品列表
        apiServices.getProducts(MagpieApplication.getSessionID(), 0, 20);
		// Runs after the layout is added to alterable_box, because findViewById only finds views
		// that are already in the hierarchy.
		initChildView();

	}
	
	private void initChildView() {
		
		goodsGrid = (GridView) findViewById(R.id.goods_grid);
		selectGoodTx = (TextView)findViewById(R.id.select_goods_tx);
		productCategoryAdapter  = new ProductCategoryAdapter();
		goodsGrid.setAdapter(productCategoryAdapter);
		
		myOdersBt = (RelativeLayout) findViewById(R.id.my_orders);
		inputRedeemBt = (RelativeLayout)findViewById(R.id.input_redeem_Code);
		myOdersBt.setOnClickListener(this);
		inputRedeemBt.setOnClickListener(this);
	    
	    // Focus is requested here on the empty grid, and again in handleMessage once the grid has
	    // items.
	    goodsGrid.requestFocus();

		goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				HomeShareConfig.debug(TAG,"onItemClick----arg2----="+arg2);
				
				
				// Only the grid position goes in the intent. It indexes the adapter's copy, which
				// has the same order as productInfoLists, so the third cell sends 2.
				Intent intent = new Intent(HomeShareStoreActivity.this,OrderSubmitActivity.class);
				intent.putExtra("proinfo_position",arg2);
				startActivity(intent);

			}
		});
		
	    goodsGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// When the grid loses focus, the last highlighted cell goes back to the normal
				// background, so no cell stays highlighted while focus is elsewhere.
				if (!hasFocus && preView != null) {
					preView.setBackgroundResource(R.drawable.bg52);
				}
			}
		});
		
	    
	    goodsGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The previous cell is reset before the new one gets bg52_a, so at most one cell
				// shows the highlight at a time.
				if (preView != null) {
					preView.setBackgroundResource(R.drawable.bg52);
				}
				view.setBackgroundResource(R.drawable.bg52_a);
				preView = view;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


	}
	
	/**
	 * The grid cell that last got the highlighted background, or null before the first selection.
	 * The selection listener and the focus listener both use it.
	 */
	private View preView;

	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isAnalyze is set to true and never changed here, so the analytics calls in onResume and
		// onPause always come in pairs.
		if(isAnalyze){
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze){
			MobclickAgent.onPause(this);
		}		
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		// One empty intent gets a target for each button. Only the redeem screen is started for a
		// result, so only it can trigger the reload in onActivityResult.
		switch (view.getId()) {
		case R.id.my_orders:				
			intent.setClass(HomeShareStoreActivity.this, MyOrdersActivty.class);
			startActivity(intent);
			break;
		case R.id.input_redeem_Code:
			intent.setClass(HomeShareStoreActivity.this, RedeemActivity.class);
			startActivityForResult(intent,0);
			break;

		}
	}

	
	/**
	 * Adapter over its own copy of the product list. getCount follows that copy, which stays empty
	 * until appendList is called.
	 */
	class ProductCategoryAdapter extends BaseAdapter {

		List<ProductInfo> myProductInfos = new ArrayList<ProductInfo>();
		
		@Override
		public int getCount() {
			return myProductInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		/**
		 * Replaces the contents with a copy of moreList rather than adding to them. A null
		 * argument keeps the current items but still calls notifyDataSetChanged.
		 */
		public void appendList(List<ProductInfo> moreList) {
			if(moreList!=null){
				myProductInfos = new ArrayList<ProductInfo>();
				myProductInfos.addAll(moreList);
			}
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (myProductInfos == null || myProductInfos .size() == 0) {
				return null;
			} else {
				ViewHolder viewHolder;
				// Each cell is inflated once and its child views are cached in a ViewHolder stored
				// as the tag, so a recycled cell skips the findViewById lookups.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(R.layout.goods_item, parent, false);
					viewHolder.good_name = (TextView) convertView.findViewById(R.id.good_name);
					viewHolder.space_volume = (TextView) convertView.findViewById(R.id.space_volume);
					
					viewHolder.space_period = (TextView) convertView.findViewById(R.id.space_period);
					viewHolder.etime_volume =  (TextView) convertView.findViewById(R.id.etime_volume);

					viewHolder.etime_period = (TextView) convertView.findViewById(R.id.etime_period);
					viewHolder.space_image =  (ImageView) convertView.findViewById(R.id.space_image);
					viewHolder.etime_image = (ImageView) convertView.findViewById(R.id.etime_image);
					//设置商品价格
					viewHolder.price = (TextView)convertView.findViewById(R.id.price);
					
					viewHolder.space_box = (RelativeLayout)convertView.findViewById(R.id.space_box);
					viewHolder.etime_box = (RelativeLayout)convertView.findViewById(R.id.etime_box);
					
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder)convertView.getTag();
				}
				
				/*********商品描述*********/
				if(myProductInfos.get(position).detailList != null && myProductInfos.get(position).detailList.size() > 0){

					ProductDetail productDetail = myProductInfos.get(position).detailList.get(0);
					//设置商品空间尺寸
					viewHolder.space_volume.setText(productDetail.amount+productDetail.unit);
					//设置可用期限（个 年/月...）
					String product_validString   = getResources().getString(R.string.product_valid);
					String stringResult;
					// A "月" unit puts the measure word "个" between amount and unit, and any other
					// unit puts an empty string there. For example, validAmount 3 with "月" formats
					// product_valid with 3, "个", "月".
					if(productDetail.validUnit.equals("月")){
						stringResult  = String.format(product_validString, productDetail.validAmount,"个",productDetail.validUnit);
					}else{
						stringResult  = String.format(product_validString, productDetail.validAmount,"",productDetail.validUnit);
					}
					viewHolder.space_period.setText(stringResult);
					//设置空间图标
					if(productDetail.type == 0){
						viewHolder.space_image.setImageResource(R.drawable.space_icon1);
					}else {
						viewHolder.space_image.setImageResource(R.drawable.ehomeshare_icon1);
					}
					viewHolder.space_box.setVisibility(View.VISIBLE);

					//设置时长
					if(myProductInfos.get(position).detailList.size() > 1){
						ProductDetail productDetail2 = myProductInfos.get(position).detailList.get(1);
						//设置商品空间尺寸
						viewHolder.etime_volume.setText(productDetail2.amount+productDetail2.unit);
						//设置可用期限（个 年/月...）
						if(productDetail2.validUnit.equals("月")){
							stringResult =  String.format(product_validString, productDetail2.validAmount,"个", productDetail2.validUnit);;
						}else{
							stringResult =   String.format(product_validString, productDetail2.validAmount,"", productDetail2.validUnit);
						}
						viewHolder.etime_period.setText(stringResult);
						//设置时长图标
						viewHolder.etime_box.setVisibility(View.VISIBLE);

						if(productDetail2.type == 0){
							viewHolder.etime_image.setImageResource(R.drawable.space_icon1);
						}else {
							viewHolder.etime_image.setImageResource(R.drawable.ehomeshare_icon1);
						}
					}

				}

				//设置商品名称
				CharSequence ellipsize = TextUtils.ellipsize(myProductInfos.get(position).name, viewHolder.good_name.getPaint(), DensityUtil.dip2px(HomeShareStoreActivity.this, 150), TextUtils.TruncateAt.END);
				// The name is cut at the end with an ellipsis to fit 150 dp, converted to pixels
				// for this screen's density and measured with the name view's own paint.
				viewHolder.good_name.setText(ellipsize);
				
				//设置商品价格
				viewHolder.price.setText("¥"+myProductInfos.get(position).salePrice);
 
				// Every bound cell gets the normal background, so a recycled cell does not keep
				// the selected look. The selection listener sets bg52_a afterwards.
				convertView.setBackgroundResource(R.drawable.bg52);
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView good_name;//商品名称
			TextView space_volume;//空间尺寸
			TextView space_period;//空间有效期
			TextView etime_volume;//时长时间数量
			TextView etime_period;//时长有效期
			ImageView space_image;//空间的图标
			ImageView etime_image;//时长的图标
			TextView price;//商品价格
			RelativeLayout space_box;
			RelativeLayout etime_box;
		}

	}
	

	/**
	 * 获取商品列表
	 */
	@Override
	public void returnGetProducts(ResponseGetProducts mResponseGetProducts) {
		
		HomeShareConfig.debug(TAG,"ErrorCodeEnum.TypeEnum.NOERROR------="+mResponseGetProducts.errorCode.subCode);
		// Only a reply with subCode 0 and a non-empty category list changes anything. Any other
		// reply leaves the grid as it was.
		if (mResponseGetProducts.errorCode.subCode == 0 ) {
			if (mResponseGetProducts != null && mResponseGetProducts.categoryList!=null && mResponseGetProducts.categoryList.size() !=0) {
				categoryList = mResponseGetProducts.categoryList;
				HomeShareConfig.debug(TAG,"categoryList.size()------="+categoryList.size());
				
				// A new list is built each time, so a reload after redemption replaces the old
				// entries instead of adding to them. Categories are walked in order and their
				// products appended in order: categories with 2 and 3 products give 5 entries,
				// indices 0 to 4.
				productInfoLists = new ArrayList<ProductInfo>();
				for (int c = 0; c <categoryList.size() ; c++) {
					if(categoryList.get(c).productInfoList !=null && categoryList.get(c).productInfoList.size() !=0){
						for (int i = 0; i < categoryList.get(c).productInfoList.size(); i++) {
							productInfoLists.add(categoryList.get(c).productInfoList.get(i));
						}
					}
				}
				// handleMessage handles what 0 by giving productInfoLists to the adapter.
				mHandler.sendEmptyMessage(0);
			}
		}
	}
		

	

	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent) {
		// Only the result code is checked, so any activity that returns REDEEMSUCCESS reloads the
		// products with the same arguments onCreate used.
		switch (resultCode) {
		case REDEEMSUCCESS:
			HomeShareConfig.debug(TAG,"REDEEMSUCCESS-----="+REDEEMSUCCESS);
			apiServices.getProducts(MagpieApplication.getSessionID(), 0, 20);
			break;

		default:
			break;
		}
	}
	
	
	
	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case 0:
			productCategoryAdapter.appendList(HomeShareStoreActivity.productInfoLists);
			// Focus is requested in a posted runnable, so it runs after the grid has taken the new
			// items.
			goodsGrid.post(new Runnable() {
				@Override
				public void run() {
					goodsGrid.requestFocus();
				}
			});
			
			HomeShareConfig.debug(TAG,"appendList---productInfoLists.size()--="+productInfoLists.size());
			
			break;
		}
		
		// Returns false for every message, including 0.
		return false;
	}
	
}
