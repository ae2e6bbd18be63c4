/*
 * Base for per-platform payment adapters: build creates one by reflection from a platform flag.
 * The final onCreate and doCharge merge the caller's map into the adapter's payment map, then call
 * the subclass hooks on the UI thread. Static helpers probe which Platform classes exist in the
 * build and lazily load and cache the payment_res properties and per-platform JSON charge configs.
 * The activity sits in one static field shared by every adapter and must be set, through onCreate
 * or setappContext, before doCharge, getPaymentConfig or getVersion run.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fxlib.util.android.FAJson;
import com.fxlib.util.android.FAProperty;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.Logo.LogoConfig;
import com.obtalor.PaymentSdkV2.Logo.LogoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONObject;

public abstract class PlatformAdapter {
	/**
	 * Each name here is appended to "com.obtalor.PaymentSdkV2.model.Platform". The getters below
	 * keep only the names whose class actually loads.
	 */
	private static final String[] mSupportOperatorPlatform = new String[] {
		"CM", "CM130", "CM150", "CM26007","CM26008",
		"CU", "CU30",
		"CT", "CT424", "CT425",
		"CMMM", "MM", "CTDM",  
		"UUC", "TYDX"
	};
	
	private static final String[] mSupportchannPlatform = new String[]{
		"360","MI","MOT","UC","BAIDU",
		"3609028","ANZHI","LENOVO","JINLI","OPPO","YOUKU","HUAWEI","VIVO",
		"4399","MIWX","PPS","MEIZU","WYYX","LETV","CTTV","SAMSUNG","KUPAI","YSDK","AIBEI","SOGOU"
	};
	private static final String[] mSupportAllPlatform = new String[] {
		"CM", "CM150", "CM130", "CM26007","CM26008",
		"CT", "CT424", "CT425", 
		"CMMM", "MM",
		"CU", "CU30",
		"360", "MI", "MIPUSH", "BAIDU", "MDO", "MOT", "UUC", "SK", "WX",
		"CTDM",  
		"UC", "KUGOU", "EXCT", "EXCU", "AIBEI", "HUAWEIPUSH", "3609028",
		"ANZHI", "LENOVO", "JINLI", "JINLIAD", "EXCU30", "UUCAD",
		"OPPO", "YOUKU", "HUAWEI", "VIVO", "SAMSUNG", "UMPAY", "4399", "MIWX", "PPS",
		"CMVD", "CTMG", "TUMPAY","TYDX",
		"QQH5","MEIZU","WYYX","CTTV","LETV","HA","MIGUDM",
		"HTA","MIGUTV","KUPAI","WS","SF","DANGBEI","YST","HIS","COOCAA","KONKA","TVLE","HUAN","DJDX",
		"WOC","BDST","BSTONG","YSDK","SOGOU"
	};

	/**
	 * Each list is filled once by double-checked locking. The volatile write makes sure other
	 * threads see the finished list.
	 */
	private static volatile ArrayList<String> mSupportPlatform;
	private static volatile ArrayList<String> mOperatorPlatform;
	private static volatile ArrayList<String> mChannPlatform;
	
	/**
	 * Charge configs cached per model name; this map is not synchronized.
	 */
	private static HashMap<String,FAJson> mPaymentConfigMap = new HashMap<String,FAJson>();
	private static final String PAYMENT_CONFIG_INIT = "payment_res/init.txt";
	private static final String PAYMENT_CONFIG = "payment_res/config.txt";
	/**
	 * Both properties files are read on first use. If a load returns null, the field stays null
	 * and the next call retries.
	 */
	private static Properties mDefaultConfigInit;
	private static Properties mDefaultConfig;
	private static JSONObject mChargePrice;
	
	/**
	 * Static, so the last adapter created or the last setappContext call decides the activity that
	 * every adapter uses.
	 */
	private static Activity mActivity;
	private HashMap<String, String> mPaymentMap = new HashMap<String, String>();
	private String mPaymentTxt;
	private FAJson mPaymentConfig;

	/**
	 * The flag names both the class and the config file: "360" gives Platform360 and
	 * payment_res/joy_payment_360.txt. The result is null when the class is missing, is not an
	 * adapter, or cannot be constructed.
	 */
	public static PlatformAdapter build(String plflag) { 
		PlatformAdapter adapter = null;
		try {
			String adapterCN = "com.obtalor.PaymentSdkV2.model.Platform"+plflag;
			Class<?> adapterC = Class.forName(adapterCN);
			Object tmp = adapterC.newInstance();
			if (tmp instanceof PlatformAdapter) {
				adapter = (PlatformAdapter) tmp;
			}
			if (adapter != null) {
				adapter.mPaymentTxt = "payment_res/joy_payment_" + plflag.toLowerCase(Locale.ROOT) + ".txt";
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		
		return adapter;
	}
	
	/**
	 * Only names from the full list whose class loads are kept, so the result depends on which
	 * Platform classes are packaged.
	 */
	public static ArrayList<String> getSupportPlatform() {
		if (mSupportPlatform == null) {
			synchronized (PlatformAdapter.class) {
				if (mSupportPlatform == null) {
					ArrayList<String> platforms = new ArrayList<String>();
					String mcn = "com.obtalor.PaymentSdkV2.model.Platform";
					int len = mSupportAllPlatform.length;
					for (int i=0; i<len; i++) {
						try {
							Class.forName(mcn + mSupportAllPlatform[i]);
							platforms.add(mSupportAllPlatform[i]);
						} catch (ClassNotFoundException e) {
						}
					}
					mSupportPlatform = platforms;
				}
			}
		}
		
		return mSupportPlatform;
	}
	
	public static ArrayList<String> getOperatorPlatform() {
		if (mOperatorPlatform == null) {
			synchronized (PlatformAdapter.class) {
				if (mOperatorPlatform == null) {
					ArrayList<String> platforms = new ArrayList<String>();
					String mcn = "com.obtalor.PaymentSdkV2.model.Platform";
					int len = mSupportOperatorPlatform.length;
					for (int i=0; i<len; i++) {
						try {
							Class.forName(mcn + mSupportOperatorPlatform[i]);
							platforms.add(mSupportOperatorPlatform[i]);
						} catch (ClassNotFoundException e) {
						}
					}
					mOperatorPlatform = platforms;
				}
			}
		}
		
		return mOperatorPlatform;
	}
	
	public static ArrayList<String> getChannelPlatform() {
		if (mChannPlatform == null) {
			synchronized (PlatformAdapter.class) {
				if (mChannPlatform == null) {
					ArrayList<String> platforms = new ArrayList<String>();
					String mcn = "com.obtalor.PaymentSdkV2.model.Platform";
					int len = mSupportchannPlatform.length;
					for (int i=0; i<len; i++) {
						try {
							Class.forName(mcn + mSupportchannPlatform[i]);
							platforms.add(mSupportchannPlatform[i]);
						} catch (ClassNotFoundException e) {
						}
					}
					mChannPlatform = platforms;
				}
			}
		}
		
		return mChannPlatform;
	}
	
	/**
	 * Returns "" both for a missing key and when init.txt could not be loaded.
	 */
	public static String getDefaultConfigInit(Context con, String key) {
		if (mDefaultConfigInit == null) {
			mDefaultConfigInit = FAProperty.getProperty(con, PAYMENT_CONFIG_INIT);
		}
		return mDefaultConfigInit != null ? mDefaultConfigInit.getProperty(key, "") : "";
	}
	
	public static String getDefaultConfig(Context con, String key) {
		return getDefaultConfig(con, key, "");
	}
	
	/**
	 * Returns defvalue both when the key is absent and when config.txt could not be loaded.
	 */
	public static String getDefaultConfig(Context con, String key, String defvalue) {
		if (mDefaultConfig == null) {
			mDefaultConfig = FAProperty.getProperty(con, PAYMENT_CONFIG);
		}
		return mDefaultConfig != null ? mDefaultConfig.getProperty(key, defvalue) : defvalue;
	}
	
	/**
	 * 获取资费，从静态配置读取
	 * @param context
	 * @param chargeIndex
	 * @return 资费
	 */
	public static String getChargePrice(Context context, String chargeIndex) {
		// Parses the charge_price entry of config.txt as a JSON object once. On failure the field
		// stays null and is retried on the next call. An unknown index yields "".
		if (mChargePrice == null) {
			try {
				String jstr = FAProperty.getProperty(context, PAYMENT_CONFIG).getProperty("charge_price", "");
				mChargePrice = new JSONObject(jstr);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		return mChargePrice != null ? mChargePrice.optString(chargeIndex) : "";
	}
	
	/**
	 * Each model's file is read once and then served from the map. The model is lowercased, so
	 * "MI" reads joy_payment_mi.txt.
	 */
	public static JSONObject getPaymentChargeInfo(Context con, String model, String chargeinfo) {
		FAJson json = mPaymentConfigMap.get(model);
		if (json == null) {
			json = new FAJson(con, "payment_res/joy_payment_" + model.toLowerCase(Locale.ROOT) + ".txt");
			mPaymentConfigMap.put(model, json);
		}
		
		return json != null ? json.optJSONObject("charges.chargePoint_" + chargeinfo) : null;
	}
	
	/**
	 * Entries merged here persist in the instance's map. A later doCharge map with the same key
	 * replaces the value.
	 */
	public final void onCreate(Activity activity,
			HashMap<String, String> paymentMap, final PaymentCallback callback) {
		mActivity = activity;
		if (paymentMap != null) {
			mPaymentMap.putAll(paymentMap);
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlatformAdapter.this.onCreate(callback);
			}
		});
	}
	
	/**
	 * pay always runs on the UI thread through the static activity, so onCreate or setappContext
	 * must have set it first.
	 */
	public final void doCharge(HashMap<String, String> paymentMap, final PaymentCallback callback) {
		if (paymentMap != null) {
			mPaymentMap.putAll(paymentMap);
		}
		FALog.i("doCharge:" + mPaymentMap.toString());
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlatformAdapter.this.pay(callback);
			}
		});
	}
	
	/**
	 * Shows the begin_logo only when the loaded logo config defines it. Errors while showing it
	 * are only logged.
	 */
	public static void initLogo(final Activity activity) {
		LogoConfig.getInstance().loadConfigFile("joy_logo.chg", activity);
		LogoManager.initLogos();
		if (LogoManager.getInstance().getLogoMap().containsKey("begin_logo")) {
			try {
				LogoManager.getInstance().getLogoMap().get("begin_logo").
					showLogo(activity);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isMusicOn() {
		return true;
	}
	
	/**
	 * Default init reports success immediately and synchronously.
	 */
	public void onCreate(PaymentCallback callback) {
		callback.onCallback(100, "初始化成功", null);
	}
	
	/**
	 * 子类实现产品需求只需要重写这个，实现相关功能即可
	 * @param callback
	 */
	protected abstract void pay(final PaymentCallback callback);
	
	/**
	 * Code 103 tells the caller the platform has no exit screen and the game must handle exit
	 * itself.
	 */
	public void exitGame(final PaymentCallback callback) {
        //退出游戏
        callback.onCallback(103, "自定义退出", null);
    }
    
    public void moreGame(final PaymentCallback callback) {
        //更多精彩游戏
        callback.onCallback(103, "自定义更多游戏", null);
    }
	
	/**
	 * Support means the platform file has a "charges.chargePoint_<n>" entry. With no config file
	 * the answer is false.
	 */
	@SuppressWarnings("unused")
	public boolean isSupportCharge(Context context, int chargePoint) {
		FAJson json = getPaymentConfig();
				
		return json != null ? 
			json.optJSONObject("charges.chargePoint_" + chargePoint) != null : false;
	}
	
	/**
	 * 设置当前Activity
	 * @param activity
	 */
	public static void setappContext(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * 所有业务类可以在此获取json对象，获取相关配置，避免重复读取
	 * @return
	 */
	final protected FAJson getPaymentConfig() {
		// Built once per instance, and only when build has set mPaymentTxt. An adapter made with
		// new therefore gets null.
		if (mPaymentConfig == null && mPaymentTxt != null) {
			FALog.i("PAYMENT_TXT:" + mPaymentTxt);
			mPaymentConfig = new FAJson(getActivity(), mPaymentTxt);
		}
		return mPaymentConfig;
	}
	
	protected final Activity getActivity() {
		return mActivity;
	}
	
	protected final HashMap<String, String> getPaymentMap() {
		return mPaymentMap;
	}
	
	// 应用版本号
	protected final String getVersion() {
		// Dots are removed from versionName and versionCode is appended, so "1.2" with code 5
		// gives "125". Any failure, including a null versionName, leaves "1000".
		String version = "1000";
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			int versionCode = info.versionCode;
			String versionName = info.versionName;
			version = versionName.replace(".", "") + versionCode;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Loads or reuses the model's cached file and checks for the index's charge entry.
	 */
	public static boolean isSupportPaymentCharge(Context con, String model, int chargeinfo) {
		JSONObject json = getPaymentChargeInfo(con, model, chargeinfo+"");
		
		return json != null;
	}

	/**
	 * Empty lifecycle hooks for subclasses to override as needed.
	 */
	public void onRestart() {
	}
	
	public void onResume() {
	}
	
	public void onNewIntent(Intent intent) {
	}
	
	public void onPause() {
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public void onStart() {
	}
	
	public void onStop() {
	}
	
	public void onDestroy() {
	}

	public void cpda(){
		
	};

	public void bnda(){
		
	};

	public void poda(){
		
	};


}
