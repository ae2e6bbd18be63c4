/*
 * Records payment results and reports successful orders to a server. setappContext must supply the
 * Activity first, because the network check, the property getters and getkey all read mActivity.
 * InnerResult adds each successful payment to the monthly and daily totals kept by
 * PaymentLimitBiz. It then posts the order on a background thread and passes the result to the
 * callback registered with setCallBack. The reported operator name comes from values read from the
 * cha.chg asset and cached, chosen by SIM prefix and platform. Other helpers read the channel from
 * the APK, the version code, dates and a device-based UUID.
 */
package com.obtalor.PaymentSdkV2.Logic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;

import com.fxlib.util.android.FAUtil;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.PaymentCb;
import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.obtalor.PaymentSdkV2.biz.PaymentLimitBiz;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * There is one lazily created instance, but most fields and methods are static, so cached values
 * are shared across the whole process.
 */
public class PaymentConfig {
	
	private static PaymentConfig mInstance = null;
	private static Activity mActivity = null;
	private  static PaymentCb mCallbk = null;
	private boolean isPostData = false;
	/**
	 * Holds the month total as it was just before the latest successful payment was added.
	 */
	private static int totalPrice;
	/**
	 * These five cache values read from the cha.chg asset; the getters reload a value whenever it
	 * is null or empty.
	 */
	public static String cmmm ;
	public static String cm;
	public static String ct;
	public static String ctdm;
	public static String cu;
	/**
	 * Channel found by unZip; once non-empty it is returned without reading the APK again.
	 */
	public static String chann = null;
	/**
	 * Returned by getVersion when the package lookup fails.
	 */
	public static int version = 1;
	/**
	 * These three defaults stay in place until GetUuid or parseSignature succeed.
	 */
	public static String DEFAULT_UUID = "00000000-0000-0000-ffff-000000000000";
	public static String pubKey = "000000";
	public static String signNumber = "00000000000000000000";
	
	private static String TAG = "PaymentConfig";
	
	private String mCurrentChgPt = null;
	
	public class ChargeTypeIdKey{
		public String mKey;
		public String mId;
	}
	
	/**
	 * Builds the instance on first use, with no locking.
	 */
	static public PaymentConfig getInstance(){
		if( mInstance == null){
			mInstance = new PaymentConfig();
		}
		return mInstance;
	}
	
	private PaymentConfig(){
		
	}
	

	/**
	 * cbParam.get(0) must be an integer charge index and cbParam.get(1) a numeric price; the
	 * listed operations read both.
	 */
	static public void InnerResult(int result, ArrayList<String> cbParam){
		
		FALog.e(TAG, "payment result " + result);
		FALog.e(TAG, "payment param len " + cbParam.size());
		// The callback takes a String array, so the list is copied in order.
		String[] outParamString = new String[cbParam.size()];
		
		for(int i = 0; i < cbParam.size(); i++){
			outParamString[i] = cbParam.get(i);
		}
		// Only result 1 with a network available updates totals and posts a report; every result
		// still reaches the callback below.
		if(FAUtil.isNetworkAvailable(mActivity)&&result==1){
			String yysname=PaymentLimitBiz.getName();
			 totalPrice=PaymentLimitBiz.getInstance(mActivity).getMonthPrice(yysname);
			PaymentLimitBiz.getInstance(mActivity).getTodayPrice(yysname);
			// The price is truncated, not rounded: "9.9" parses to 9.9f and adds 9 to both the
			// month and the day totals.
			PaymentLimitBiz.getInstance(mActivity).addMonthPrice(yysname, 
				(int)Float.parseFloat(cbParam.get(1)));

			PaymentLimitBiz.getInstance(mActivity).addTodayPrice(yysname, 
				(int)Float.parseFloat(cbParam.get(1)));
			 
			// Report the successful order to the server in the background
			new Thread() {
				@Override
				public void run() {
					  // Catching Throwable means any failure here, such as a missing service or a
					  // bad index, only logs and never reaches the payment flow.
					  try{
						    TelephonyManager mTelephonyManager=(TelephonyManager)
						      mActivity.getSystemService(Context.TELEPHONY_SERVICE);
						    String  imsi = PaymentJoy.mimsi;
						    String imei = mTelephonyManager.getDeviceId();
						    String packageName= mActivity.getPackageName();
						    String opName;
						    // WX wins outright; otherwise the SIM prefix picks which cached
						    // property supplies the name, and a missing IMSI or unknown prefix
						    // falls back to CM.
						    if(PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("WX")){
						    	opName="WX";
						    }else{
							    if(imsi == null||"".equals(imsi)){
							    	opName = getcm(mActivity);
							    }else if(imsi.startsWith("46000")||imsi.startsWith("46002")||imsi.startsWith("46007")){
							    	if(PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("CM")||PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("CM130")||PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("CM150")||PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("CM26007")||			PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("CM26008"))
							    	{
							    		opName = getcm(mActivity);
							    	}else{
										opName = getcmmm(mActivity);
							    	}
								}else if(imsi.startsWith("46003")||imsi.startsWith("46005")){
									 if(PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("CTDM")){
											opName = getctdm(mActivity);
									}else{
										opName = getct(mActivity);
									}		
								}else if(imsi.startsWith("46001")||imsi.startsWith("46006")){
									opName = getcu(mActivity);
								}else{
									opName = getcm(mActivity);
								}
						    }
							   // These overrides apply after the prefix choice: an AIBEI platform
							   // forces "AIBEI", otherwise a platform listed by PlatformAdapter
							   // replaces the name.
							   if(PaymentJoy.curscPlatform.contains("AIBEI")){
							    	opName= "AIBEI";
							    	
							    }else{
							    	if(PlatformAdapter.getChannelPlatform().contains(PaymentJoy.curscPlatform))
							    	{
							    	 opName =PaymentJoy.curscPlatform;
							    	}
							    }
						    // TYDX is checked last, so it overrides every earlier choice.
						    if(PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("TYDX")){
						    	opName = PaymentJoy.msmsname;
						    }
				        String gameId =  PaymentJoy.getgameid();
				        String channelId =  PaymentJoy.getcid();
				        String chargeIndex = cbParam.get(0);
				        String price = PaymentJoy.goodsPriceStr+"";
				        FALog.e("price", "price"+PaymentJoy.goodsPriceStr);
				        // Time counts months from 0, hence the +1; fields are not zero-padded, so
				        // minute 5 appears as "5", not "05".
				        Time t = new Time();
					    t.setToNow(); // 取得系统时间。
					    int year = t.year;
					    int month = t.month + 1;
					    int date = t.monthDay;
					    int hour = t.hour; // 0-23
					    int minute = t.minute;
					    int second = t.second;
					    String time =year+"-"+month+"-"+date+" "+hour+":"+minute+":"+second;
				        FALog.e("time", time);
				        NetworkManager NManager = new NetworkManager(mActivity);
						NManager.addUrlNameValuePair("opName", opName);
						NManager.addUrlNameValuePair("imsi",imsi);
						NManager.addUrlNameValuePair("imei",imei);
						NManager.addUrlNameValuePair("packageName", packageName);
						NManager.addUrlNameValuePair("gameId", gameId);
						NManager.addUrlNameValuePair("channelId", channelId);
						NManager.addUrlNameValuePair("chargeIndex", chargeIndex);
						NManager.addUrlNameValuePair("price", PaymentJoy.goodsPriceStr + "");
						NManager.addUrlNameValuePair("insertTable", 1+"");
						NManager.addUrlNameValuePair("time", time);
						// The digest covers these fields in this exact order, so changing the
						// order or any value changes jmname.
						String enurl = imei+ packageName+ gameId+ channelId+ chargeIndex+ price+ opName + time+"YOUR_SIGN_SALT";
						String jmname = testmd5.MD5(enurl);
						NManager.addUrlNameValuePair("jmname", jmname);  
						// getkey reads the app certificate again on every call.
						NManager.addUrlNameValuePair("sign", getkey());
						NManager.addUrlNameValuePair("iccid", PaymentJoy.mOperatorIccid);
						NManager.addUrlNameValuePair("versioncode", getVersion(mActivity)+"");
						String str = NManager.SendAndWaitResponse("https://data.example/sp/app_order.php");
						FALog.i(TAG, "data has been posted resp is :"+str);
					  }catch(Throwable e){
						  
						  FALog.e(TAG, "can not post data");
						  e.printStackTrace();
					  }
				}
			}.start();
		}
		// The callback runs on the caller's thread right after the upload thread starts, so it
		// never waits for the post.
		if(mCallbk != null){
			mCallbk.PaymentResult(result, outParamString);
		}else{
			FALog.e(TAG, "mCallbk  is null");
		}
	}
	
	/**
	 * Passing null is accepted and clears the callback, after which results are only logged.
	 */
	public void setCallBack(PaymentCb callback){
		if(callback == null){
			FALog.e(TAG, "cbParam is null");
		}else{
			FALog.e(TAG, "cbParam is  not null");
		}
		mCallbk = callback;
	}

	
	/**
	 * Scans every entry and keeps the third "_"-separated part of any file name containing
	 * META-INF/channel_; if several match, the last one wins.
	 */
	public static String unZip(String apkUrl)//返回渠道
    {
		// A cached non-empty channel skips opening the APK entirely.
		if(!TextUtils.isEmpty(chann))return chann;
    	try
		{
    	ZipFile zipfile=new ZipFile(new File(apkUrl));//apk的File


		Enumeration<? extends ZipEntry> zipEntries=zipfile.entries();

		while(zipEntries.hasMoreElements()){
			ZipEntry entry=zipEntries.nextElement();//获取一个成员  
			if(!entry.isDirectory()&&entry.getName().contains("META-INF/channel_")) //若是文件而不是文件夹则判断渠道号  
			{
				FALog.e(TAG, entry.getName());
				String[] parts = entry.getName().split("_");
				// For example, "META-INF/channel_x_abc" splits into "META-INF/channel", "x" and
				// "abc", giving "abc"; names with fewer parts leave chann unchanged.
				if (parts.length > 2) chann = parts[2];
				System.out.println(chann);
			}  
		}

		zipfile.close();
		return chann;
		}catch (IOException e) {	
			  // On a read error, returns whatever was cached before, which may be null.
			  return chann;
		}
    }  
	

	/**
	 * Returns the installed versionCode, or the static version field if the lookup throws.
	 */
	public static  int getVersion(Context context)// 获取当前版本
	{
		int versionCode=1;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
			} catch (Throwable e) {
				e.printStackTrace();
				return version;
				}
				return versionCode;
			}
	
	public static String getdate(){
		// A new formatter is built for each call, so no SimpleDateFormat instance is shared
		// between threads.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(new Date());
		
	}
	
	public static String getpaydate(){
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(new Date());
	}
	
	/**
	 * Each getter ignores its argument and reads the asset through getProperties, which uses
	 * mActivity.
	 */
	public static String getcmmm(Activity ma){
		if (TextUtils.isEmpty(cmmm))
		{
		cmmm=getProperties().getProperty("CMMM");
		}
		return cmmm;
	}
	
	public static String getcm(Activity ma){
		if (TextUtils.isEmpty(cm))
		{
		cm=getProperties().getProperty("CM");
		}
		return cm;
	}
	
	public static String getct(Activity ma){
		if (TextUtils.isEmpty(ct))
		{
		ct=getProperties().getProperty("CT");
		}
		return ct;
	}
	
	public static String getctdm(Activity ma){
		if (TextUtils.isEmpty(ctdm))
		{
		ctdm=getProperties().getProperty("CTDM");
		}
		return ctdm;
	}
	
	public static String getcu(Activity ma){
		if (TextUtils.isEmpty(cu))
		{
			cu=getProperties().getProperty("CU");
		}
		return cu;
	}

	/**
	 * Loads the asset again on each call and returns null if it cannot be opened or parsed.
	 */
	private static Properties getProperties() {
		Properties file = null;
		try {
			InputStream in = mActivity.getAssets().open("cha.chg");
			file = new Properties();
			file.load(in);
			in.close();
		
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	public static void setappContext(Activity app) {
		mActivity = app;
	}

	/**
	 * Falls back to DEFAULT_UUID if any lookup throws.
	 */
	public static String GetUuid(Context ctx) {
		String uuid = DEFAULT_UUID;
		try {
			final TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId;
			// Prefixing "" turns a null id into the text "null", so hashCode can still be called.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = ""
					+ android.provider.Settings.Secure.getString(
							ctx.getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);
			// The Android ID hash forms the high 64 bits; the low 64 bits combine the device id
			// hash, shifted up 32 bits, with the SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			uuid = deviceUuid.toString();
		} catch (Throwable e) {
			uuid = DEFAULT_UUID;
		}
		return uuid; 
	}
	
	/**
	 * Only the first signature is parsed; errors are printed and leave pubKey and signNumber
	 * unchanged.
	 */
	public static void getSignInfo(Activity act) {
		try {
			final PackageInfo packageInfo = act.getPackageManager()
					.getPackageInfo(act.getPackageName(),
							PackageManager.GET_SIGNATURES);

			final Signature sign = packageInfo.signatures[0];

			parseSignature(sign.toByteArray());
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * On a CertificateException both fields keep their earlier values.
	 */
	public static void parseSignature(byte[] signature) {
		try {
			final CertificateFactory certFactory = CertificateFactory
					.getInstance("X.509");
			final X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(signature));
			pubKey = cert.getPublicKey().toString();
			signNumber = cert.getSerialNumber().toString();
		} catch (CertificateException e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Returns the certificate serial number as a decimal string, or the last value stored if
	 * parsing fails.
	 */
	public static String getkey(){
		getSignInfo(mActivity);
		return signNumber;
	}

}
