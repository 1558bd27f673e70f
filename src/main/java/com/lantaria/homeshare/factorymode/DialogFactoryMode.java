/*
 * Factory-mode settings dialog. Its text fields start from the first preset in the FactoryModeData
 * lists, and six spinners either copy the chosen preset into a field or, for the two ODVLL
 * spinners, write it straight into FactoryModeData's static defaults. Confirm reads the fields and
 * writes them through one editor into the "factorymode" preferences. It then updates
 * FactoryModeData.LoginAddress and OpenFireAddress, sets the "access" flag in a second preferences
 * file, dismisses the dialog and calls the listener's confirm. Cancel calls the listener's cancel
 * and dismisses without touching preferences, and networkType is the one value that a spinner
 * event hands on to the confirm handler.
 */
package com.lantaria.homeshare.factorymode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.box.VideoPlayActivity;
import com.lantaria.homeshare.utils.HomeShareConfig;

public class DialogFactoryMode extends AlertDialog implements AdapterView.OnItemSelectedListener{
	
    private final String TAG = "DialogFactoryMode";
    /**
     * Context given to the constructor; used for both preference files, the package manager and
     * every spinner adapter.
     */
    private Context dContext = null;
    
	private Button fmconfirmbtn;  /**确定按钮. */
	private Button fmcancelbtn;   /**取消按钮. */
	private EditText loginIpEditText;   /**登录服务器IP地址 */
	private EditText openFireEditText;    /**聊天服务器IP地址 */
	private EditText HeadImageEditText; /**请求头像的IP地址 */
	private EditText IPAddressEditText; /**IP地址 */
	private EditText macAddressEditText;    /**MAC地址 */
	private EditText iCVEditText;     /**ICV服务器地址 */
	private TextView verName;
	private TextView verCode;
	private Spinner loginSpinner;  /**登录服务器下拉列表 */
	private Spinner openfireSpinner; /**聊天服务器下拉列表 */
	private Spinner HeadImageSpinner;  /**头像服务器下拉列表*/
	private Spinner ICVServerSpinner;   /**ICV服务器下拉列表 */
	private Spinner ODVLLUGCSpinner;   /**ODVLL分享的上下行服务 */
	private Spinner ODVLLBandWidthSpinner;  /**ODVLL的上行请求带宽 */
	/**
	 * One field reused for all six spinners: each block reassigns it, attaches it, then sets its
	 * drop-down layout, so those steps must stay in that order within a block.
	 */
	private ArrayAdapter<String> adapter;
	
	/**
	 * Starts as the stored "BoxAccout" value, falling back to MagpieApplication.getMACAddress(),
	 * and is replaced by the edited field text on confirm.
	 */
	private String macAddress;  /**mac地址内存变量 */
	private String loginIp;     /**登录地址内存变量 */
	private String loginIpEditTextvalue;
	private String openFireEditTextvalue;
	private String HeadImageEditTextvalue;
	private String icvServerEditTextvalue;
	private SharedPreferences.Editor editor;  /**保存数据的接口   */
	private SharedPreferences factoryPreferences;  /**保存数据的xml */
	private FactoryModeListener factoryModeListener;
	/**
	 * 0 until the login spinner picks a position above 1, which makes it 1; written to preferences
	 * as an int on confirm.
	 */
	private int networkType;  /**网络类型内网或外网 */
	
	public DialogFactoryMode(Context context) {
		// This constructor applies the fmdialog style; the other takes any theme.
		super(context,R.style.fmdialog);
		this.dContext = context;
	}
	
	public DialogFactoryMode(Context context, int theme) {
		super(context, theme);
		this.dContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factorymode);
        // Clearing both flags lets the dialog window take focus and lets the soft keyboard appear
        // for its EditTexts.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		this.setCanceledOnTouchOutside(false);  //设置窗口是否在外部点击具有取消功能
		
	    // Same file that FactoryModeData.openFireHost, openFirePort and getHeadImageServer read,
	    // so values saved here are what they return.
	    factoryPreferences = dContext.getSharedPreferences(FactoryModeData.factorymode, Context.MODE_PRIVATE);
		
		// A single editor lives for the whole dialog; nothing is saved until the confirm handler
		// commits it.
		editor = factoryPreferences.edit();
		
		//确定按钮
		fmconfirmbtn = (Button) this.findViewById(R.id.fmconfirm);
		fmconfirmbtn.setFocusable(true);
		// Initial focus goes to the confirm button rather than a text field.
		fmconfirmbtn.requestFocus();
		//取消按钮
		fmcancelbtn = (Button)this.findViewById(R.id.fmcancel);
		//MAC地址
		macAddress = factoryPreferences.getString("BoxAccout", MagpieApplication.getMACAddress());
		
		//登录地址
		loginIpEditText = (EditText)this.findViewById(R.id.LoginIP);
		//聊天地址
		openFireEditText = (EditText)this.findViewById(R.id.OpenFireServerIP);
		//头像地址
		HeadImageEditText = (EditText)this.findViewById(R.id.HeadImageIP);
		//ip地址
		IPAddressEditText= (EditText)this.findViewById(R.id.ip_address);
		//MAC地址
		macAddressEditText = (EditText)this.findViewById(R.id.MakeAddressIP);
		// Shows the stored account value or the device MAC when none is stored.
		macAddressEditText.setText(macAddress);
		//版本名称和版本代码
		getVerMessage();
		//ICV地址
		iCVEditText = (EditText)findViewById(R.id.ICV_EditText);
		// The ICV, login and chat fields start from index 0 of their lists, not from saved
		// preferences; a spinner also reports its first selection, position 0, once laid out,
		// which fills the fields the same way.
		iCVEditText.setText(FactoryModeData.ICVServer[0]);
		
		
		//设置默认显示登录测试地址
		loginIpEditText.setText(FactoryModeData.LoginIp[0]);
		//设置默认显示聊天地址
		openFireEditText.setText(FactoryModeData.OpenFireIP[0]);
		
		//下拉列表框操作
		loginSpinner = (Spinner)findViewById(R.id.LoginIPspinner);
		// The spinner shows this array, so the position it reports is an index into it.
		adapter = new ArrayAdapter<String>(dContext, R.layout.myspinner, FactoryModeData.LoginIp);
		if(loginSpinner!=null&&adapter!=null) loginSpinner.setAdapter(adapter);
		adapter.setDropDownViewResource(R.layout.drop_item_down);
		loginSpinner.setOnItemSelectedListener(this);  //添加选择事件
		
		openfireSpinner = (Spinner)findViewById(R.id.OpenFireServerIPspinner);
		adapter = new ArrayAdapter<String>(dContext, R.layout.myspinner, FactoryModeData.OpenFireIP);
        if(openfireSpinner!=null&&adapter!=null) openfireSpinner.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.drop_item_down);
        openfireSpinner.setOnItemSelectedListener(this);
        
        HeadImageSpinner = (Spinner)findViewById(R.id.HeadImageIPspinner);
        adapter = new ArrayAdapter<String>(dContext, R.layout.myspinner, FactoryModeData.HeadImageIP);
        if(HeadImageSpinner!=null&&adapter!=null) HeadImageSpinner.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.drop_item_down);
        HeadImageSpinner.setOnItemSelectedListener(this);
 
        ICVServerSpinner = (Spinner)findViewById(R.id.ICV_Server_Spinner);
        adapter = new ArrayAdapter<String>(dContext, R.layout.myspinner, FactoryModeData.ICVServer);
        if(ICVServerSpinner!=null&&adapter!=null) ICVServerSpinner.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.drop_item_down);
        ICVServerSpinner.setOnItemSelectedListener(this);
        // This spinner and the two ODVLL spinners below are forced visible whatever the layout
        // sets.
        ICVServerSpinner.setVisibility(View.VISIBLE);
        
        ODVLLUGCSpinner = (Spinner)findViewById(R.id.ODVLL_UGC_Spinner);
        adapter = new ArrayAdapter<String>(dContext, R.layout.myspinner, FactoryModeData.ODVLLUGCSwitch);
        if(ODVLLUGCSpinner!=null&&adapter!=null) ODVLLUGCSpinner.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.drop_item_down);
        ODVLLUGCSpinner.setOnItemSelectedListener(this);
        ODVLLUGCSpinner.setVisibility(View.VISIBLE);
        
        ODVLLBandWidthSpinner = (Spinner)findViewById(R.id.ODVLL_Bandwidth_Spinner);
        adapter = new ArrayAdapter<String>(dContext, R.layout.myspinner, FactoryModeData.ODVLLBandwidth);
        if(ODVLLBandWidthSpinner!=null&&adapter!=null) ODVLLBandWidthSpinner.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.drop_item_down);
        ODVLLBandWidthSpinner.setOnItemSelectedListener(this);
        ODVLLBandWidthSpinner.setVisibility(View.VISIBLE);
		
        
        
        //设置监听事件
        fmconfirmbtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			// Takes every value from the fields at click time; text typed by hand is saved just as
			// spinner choices are.
			@Override
			public void onClick(View v) {
				// 保存到内存变量
				macAddress = macAddressEditText.getText().toString();
				// Split on ':' below, and the IP and port are saved only when that gives two or
				// more pieces: "host:7008" stores "host" and "7008", while "host" or "host:" gives
				// one piece and leaves both keys unchanged.
				loginIp = loginIpEditText.getText().toString();
				loginIpEditTextvalue = loginIpEditText.getText().toString();
				openFireEditTextvalue = openFireEditText.getText().toString();
				icvServerEditTextvalue = iCVEditText.getText().toString();
				HeadImageEditTextvalue = HeadImageEditText.getText().toString();
				
				// 保存到SharedPreferences
				if(loginIp.split(":").length > 1) {
					//保存IP
					editor.putString("loginServerIP", loginIp.split(":")[0]);
					//保存端口号
					editor.putString("loginServerPort", loginIp.split(":")[1]);
				}
				// Saved under the same key that onCreate reads, so the edited value shows the next
				// time the dialog opens.
				editor.putString("BoxAccout", macAddress);
				editor.putString("ip", IPAddressEditText.getText().toString());
				// Holds whatever the last login spinner event set, not a value read from any
				// field.
				editor.putInt("networkType", networkType);
				editor.putString("ICVServer", icvServerEditTextvalue);
				editor.putString("HeadImageIP", HeadImageEditTextvalue);
                // The ODVLL settings come from FactoryModeData's static defaults, which the ODVLL
                // spinners set directly.
                editor.putString("ODVLLUGC", FactoryModeData.Default_ODVLL_UGC);
                editor.putString("ODVLLBandWidth", FactoryModeData.Default_ODVLL_BANDWIDTH);
				//保存地址
				FactoryModeData.LoginAddress = loginIpEditTextvalue;
				
				//保存openfire地址端口号
				FactoryModeData.OpenFireAddress = openFireEditTextvalue;
				// The chat address is saved only as host:port with a numeric port; otherwise the
				// stored chat server stays as it was.
				if(openFireEditTextvalue.matches("[^:]*:\\d{1,5}")) {
					// The pattern allows exactly one colon followed by 1 to 5 digits, so parseInt
					// below cannot fail or overflow: "host:7012" stores "host" and 7012.
					editor.putString("openFireServer", openFireEditTextvalue.split(":")[0]);
					editor.putInt("openfirport", Integer.parseInt(openFireEditTextvalue.split(":")[1]));
					HomeShareConfig.debug(TAG, "----------openFireEditTextvalue.split"+openFireEditTextvalue.split(":")[0]);
					HomeShareConfig.debug(TAG, "----------openFireEditTextvalue.split1  "+openFireEditTextvalue.split(":")[1]);
				}
				// Every put above takes effect together only at this commit.
				editor.commit();
				// Runs after the commit, so the "access" flag is set only once the new settings
				// are written.
				resetFirstAccessFlag();
				
				// The dialog is dismissed before the listener's confirm runs.
				dismiss();
				
				if(factoryModeListener != null) {
					factoryModeListener.confirm();
				}
			}
		});
        
        fmcancelbtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is written to preferences, but ODVLL and network-type values already
				// changed by spinner events stay changed.
				if(factoryModeListener != null) {
					factoryModeListener.cancel();
				}
				dismiss();
			}
		});
        
	}
	
	/**
	 * 获取版本名字和代码
	 */
	private void getVerMessage() {
		// Reads this app's own package info and shows its versionName and versionCode as text.
		verName = (TextView)findViewById(R.id.fm_vername);
		verCode = (TextView)findViewById(R.id.fm_vercode);
		PackageManager pm = dContext.getPackageManager();
		PackageInfo packInfo = null;
		try {
			// Flag 0 asks for the basic package info only, which includes both version fields.
			packInfo = pm.getPackageInfo(dContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//获取版本名称
		verName.setText(packInfo.versionName+"");
		//获取版本代码
		verCode.setText(packInfo.versionCode+"");
	}
	/**
	 * Dispatches on the id of the spinner that fired, so one listener serves all six spinners.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	    // position indexes the same array that backs this spinner's adapter, so it stays in range.
	    switch(parent.getId()) 
	    {
	       case R.id.LoginIPspinner:
	    	   //获取下拉列表当前位置的数据
	    	   loginIpEditText.setText(FactoryModeData.LoginIp[position]);
	    	   // 获取网络类型
	    	   // 从0开始排列，大于1为外网
	    	   VideoPlayActivity.networkType = (position>1)?1:0;
	    	   // Position 0 or 1 gives 0 and position 2 or higher gives 1; the same value goes
	    	   // into VideoPlayActivity.networkType at once and into this field for the confirm
	    	   // handler.
	    	   networkType = (position>1)?1:0;
	    	   HomeShareConfig.debug("wwxwwq", "networkType is : "+networkType);
		  	   break;
	       case R.id.OpenFireServerIPspinner:
	    	   openFireEditText.setText(FactoryModeData.OpenFireIP[position]);
	    	   break;
	       case R.id.HeadImageIPspinner:
	    	   HeadImageEditText.setText(FactoryModeData.HeadImageIP[position]);
	           break;
	       case R.id.ICV_Server_Spinner:
	    	   iCVEditText.setText(FactoryModeData.ICVServer[position]);
	    	   break;
	       case R.id.ODVLL_UGC_Spinner:
	    	   // Writes the static default at once rather than a field, so the choice is in effect
	    	   // before confirm and even if the dialog is cancelled.
	    	   FactoryModeData.Default_ODVLL_UGC = FactoryModeData.ODVLLUGCSwitch[position];
	    	   break;
	       case R.id.ODVLL_Bandwidth_Spinner:
	    	   // Bandwidth choice goes straight to the shared static default, which confirm then
	    	   // saves under "ODVLLBandWidth".
	    	   FactoryModeData.Default_ODVLL_BANDWIDTH = FactoryModeData.ODVLLBandwidth[position];
	    	   break;
	       default:
	  	       break;	   	         
	      }

	}
	/**
	 * Empty, so when nothing is selected every field and default keeps its value.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * 弹出框结果监听器
	 * @param fModeListener
	 */
	public void setFactoryModeListener(FactoryModeListener fModeListener) {
		// Optional: when it is null, the buttons still save or discard and dismiss, with no
		// callback.
		this.factoryModeListener = fModeListener;
	}

	/**
	 * 重置
	 */
	private void resetFirstAccessFlag() {
	    // A separate preferences file from "factorymode"; only its "access" key is set to true
	    // here.
	    SharedPreferences loginPreferences = dContext.getSharedPreferences("com.lantaria.homeshare.box", Context.MODE_PRIVATE);
        SharedPreferences.Editor loginPrefEditor = loginPreferences.edit();
        loginPrefEditor.putBoolean("access", true);
        loginPrefEditor.commit();
	}
}
