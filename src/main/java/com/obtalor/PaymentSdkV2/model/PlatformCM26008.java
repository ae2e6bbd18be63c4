/*
 * Adapts the carrier's GameInterface billing SDK to the PlatformAdapter contract. onCreate
 * initializes the SDK and reports success through the callback, pay refuses until that has
 * happened, and doPay builds two digit strings that getcmdata packs into the billing request.
 * Initialization, payment and exit share the static initsuc flag, and exitGame initializes on the
 * spot while it is still false. Class.forName probes for BwcModule and Platform360 decide whether
 * initialization waits for a BwcModule callback, runs after a 15-second delay, or runs at once on
 * the UI thread.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.fxlib.util.android.FAProperty;
import com.fxlib.util.android.FAToast;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.obtalor.PaymentSdkV2.constants.Constants;
import com.use.bwc.BwcInitCallback;
import com.use.bwc.BwcModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class PlatformCM26008 extends PlatformAdapter {
	/**
	 * Days between registration and the current date, recomputed on each doPay and kept static, so
	 * the last value is shared by all instances.
	 */
	private static long daynum;

	public static boolean isok = false;
	public static SharedPreferences pre;

	public static boolean isload = false;

	/**
	 * Set only after GameInterface.initializeApp returns; pay checks it, and exitGame initializes
	 * the SDK itself while it is false.
	 */
	public static boolean initsuc = false;
	public static boolean isWoking = false;
	private static String yunweiUid = "";
	private static String info1 = "";
	private static String info2 = "";
	/**
	 * getcid returns this field when parsing fails, so it holds the last parsed channel id or this
	 * initial value.
	 */
	public static String cmcid = "1234";

	public ProgressDialog dialog;

	@Override
	public void onCreate(final PaymentCallback callback) {
		try {
			// When BwcModule is absent, the Throwable branch below initializes without waiting for
			// its callback.
			Class.forName("com.use.bwc.BwcModule");
			
			// Initialization waits until BwcModule reports the operator type; type "0" skips it,
			// so initsuc stays false and the callback is never called.
			BwcModule.setCallback("CM", new BwcInitCallback() {
				@Override
				public void initOperator(String type) {
					FALog.i("type_CM = " + type);
					if (!type.equals("0")) {
						try {
							// If Platform360 is present, initialization runs after 15000 ms on the
							// main looper; otherwise the ClassNotFoundException lands in the
							// catch, which initializes at once on the UI thread.
							Class.forName("com.obtalor.PaymentSdkV2.model.Platform360");
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									FALog.i("CM: "+ "getString");
									// The tel value is read from the payment_res/tel.txt property
									// file, and the literal is used when it is missing.
									String tel = FAProperty.getString(getActivity(),"payment_res/tel.txt","tel", "4008615666");
									FALog.i("CM: "+ "init suc cj start");
									GameInterface.initializeApp(getActivity(), null,null, tel, null, null);
									// Set only after initializeApp, so pay cannot reach doBilling
									// before the SDK has been initialized.
									initsuc = true;
									FALog.i("CM: "+ "init suc cj end");
									callback.onCallback(100, "初始化成功",null);
								}
							}, 15000);
						} catch (Exception e) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									FALog.i("CM: "+ "getString");
									String tel = FAProperty.getString(
											getActivity(), "payment_res/tel.txt","tel", "4008615666");
									FALog.i("CM: "+ "init suc cj start");
									GameInterface.initializeApp(getActivity(),
											null, null, tel, null, null);
									initsuc = true;
									FALog.i("CM: "+ "init suc cj end");
									callback.onCallback(100, "初始化成功",null);
								}
							});
						}
					}
				}
			});

		} catch (Throwable e) {
			// Reached when BwcModule is missing or setCallback throws; the same Platform360 probe
			// chooses between the delayed and the immediate path.
			String tel = FAProperty.getString(getActivity(),"payment_res/tel.txt","tel", "4008615666");
			try {
				Class.forName("com.obtalor.PaymentSdkV2.model.Platform360");
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						FALog.i("CM: "+ "getString");
						String tel = FAProperty.getString(getActivity(),"payment_res/tel.txt","tel", "4008615666");
						GameInterface.initializeApp(getActivity(), null, null, tel, null,null);
						initsuc = true;
						callback.onCallback(100, "CM初始化成功",null);
						FALog.i("CM: "+ "init suc no cj");
					}
				}, 15000);
			} catch (Exception e1) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GameInterface.initializeApp(getActivity(), null, null,
								tel, null, null);
						initsuc = true;
						callback.onCallback(100, "CM初始化成功",null);
						FALog.i("CM: "+ "init suc no cj");
					}
				});
			}
			e.printStackTrace();
		}
		 
	}

	/**
	 * Both branches load the megjb native library, so it is loaded whether or not BwcModule can be
	 * found.
	 */
	public static void onCreateOfApplication(Context mContext) {
		try{
			Class.forName("com.use.bwc.BwcModule");
			System.loadLibrary("megjb");
		} catch (Exception e) {
			System.loadLibrary("megjb");
		}
	}

	/**
	 * Streams is into dst in 1024-byte chunks until read returns 0 or -1; the output stream is
	 * closed in finally, while is is closed only after the loop finishes without an exception.
	 */
	public static void copyFile(File dst, InputStream is)
			throws IOException, InterruptedException {
		FileOutputStream fos = new FileOutputStream(dst);
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = is.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
		} finally {

			fos.close();
		}
		is.close();
	}

	/**
	 * Returns true only when opening the asset and copying it both finish; any exception is
	 * printed and the result stays false.
	 */
	public static boolean copyAssets(Context context, String inName, File fileOut) {

		boolean ret = false;

		try {
			final AssetManager am = context.getAssets();

			InputStream is = am.open(inName);

			copyFile(fileOut, is);

			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	protected void pay(final PaymentCallback callback) {
		// Before initialization completes, pay answers 101 and shows a toast instead of billing.
		if (!initsuc) {
			callback.onCallback(101, "未初始化成功，请稍后", null);
			FAToast.show(getActivity(), "未初始化成功，请稍后");
		} else {
			doPay(callback);
		}
	}

	private void doPay(final PaymentCallback callback) {
		// The payment_logo preferences are opened once and kept in the static pre.
		if (pre == null) {
			pre = getActivity().getSharedPreferences("payment_logo",	Context.MODE_PRIVATE);
		}
		final String chargeIndex = getPaymentMap().get("CHARGE_POINT");
		// goodsPrice and platIndex come from the "charges.chargePoint_" entry for this index;
		// platIndex is the billing index passed to doBilling.
		JSONObject chargeData = getPaymentConfig().optJSONObject("charges.chargePoint_"+ chargeIndex);
		final String goodsPrice = chargeData.optString("goodsPrice");
		final String platIndex = chargeData.optString("platIndex");
		FALog.i("daynum"+ PaymentJoy.regtime);
		FALog.i("daynum"+ Constants.DATATIME);
		// Example: a registration ten days before DATATIME gives daynum 10, which the buckets
		// below turn into "7".
		daynum = getDaySub(PaymentJoy.regtime, Constants.DATATIME);
		FALog.i("daynum"+ daynum);
		String daytime = "";
		// The day count becomes one bucket: 0 to 6 is kept as is, 7 to 29 becomes "7", 30 to 60
		// becomes "8", and anything larger becomes "9". A negative count is also kept as is, which
		// adds a "-" to info1.
		if (daynum <= 6) {
			daytime = daynum + "";
		} else if (daynum >= 7 && daynum <= 29) {
			daytime = "7";
		} else if (daynum >= 30 && daynum <= 60) {
			daytime = "8";
		} else {
			daytime = "9";
		}
		FALog.i("daynum"+ daynum);
		telnum = GetNice.get1(getActivity());

		// A one-character map id gets a leading "0", so "5" becomes "05"; longer ids pass
		// unchanged.
		if (PaymentJoy.Mapid.length() == 1) {
			mapid = "0" + PaymentJoy.Mapid;
		} else {
			mapid = PaymentJoy.Mapid;
		}
		
		// Stays false when BwcModule is absent or logE throws, which makes disableBwc "0".
		boolean Showaddhint = false;
		try {
			Class.forName("com.use.bwc.BwcModule");
			HashMap<String, String> map = new HashMap<String, String>();
			String forceCharge = getDefaultConfig(getActivity(), "cmForceCharge").trim();
			// 配置的强制计费点与当前计费点相同时发7，否则发1
			if (!forceCharge.equals("")) {
				if (forceCharge.equals(chargeIndex)) {
					map.put("sdkId", "7");
				} else {
					map.put("sdkId", "1");
				}
			} else {
				map.put("sdkId", "1");
			}
		
			map.put("sdkChargeId", platIndex);
			map.put("chargeid",chargeIndex);
			// logE receives sdkId, sdkChargeId and chargeid, and its boolean result decides
			// disableBwc.
			Showaddhint = BwcModule.logE(getActivity(),map);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		PaymentJoy.Showaddhint = Showaddhint;
		if (PaymentJoy.Showaddhint) {
			// disableBwc becomes the second digit of info1.
			disableBwc = "1";
		} else {
			disableBwc = "0";
		}
		
		try {
			// Debug builds, and builds where the SdkAPI class cannot be found, use a fixed
			// ten-digit uid.
			if (FALog.DEBUG) {
				yunweiUid = "1111111111";
			} else {
				Class.forName("com.obtalor.gamecenter.sdk.offline.api.SdkAPI");
				yunweiUid = PaymentJoy.Uid;
				// 左侧补零至10位
				int len = 10 - yunweiUid.length();
				// A uid already ten or more characters long gives len <= 0 and is kept as is.
				for (int i = 0; i < len; i++) {
					yunweiUid = "0" + yunweiUid;
				}
	
			}
		} catch (Exception e) {
			e.printStackTrace();
			yunweiUid = "1111111111";
		}
		// Example: disableBwc "0", daytime "3", uid "0000012345" and mapid "05" give
		// "103000001234505".
		info1 = 1 + disableBwc + daytime + yunweiUid + mapid;
		// getcid also stores its result in the static cmcid, so info2 depends on the last
		// successful parse.
		cmcid = getcid(PaymentJoy.getcid());
		// info2 is telnum followed by cmcid; getcmdata parses both strings with Long.parseLong, so
		// each must be a plain decimal number.
		info2 = telnum + cmcid;
		FALog.i("info1" + info1);
		FALog.i("info2" + info2);
		// Billing runs on the UI thread; any Throwable in it, including a NumberFormatException
		// from getcmdata, is reported as 101.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FALog.i("doBilling");
				try {
					
					String forceCharge = getDefaultConfig(getActivity(), "cmForceCharge").trim();
					// 如果为空，或者计费点位没有配置，默认强2，否则强4
					if (!forceCharge.equals("")) {
						if (forceCharge.equals(chargeIndex)) {
							propsType = 4;
						} else {
							propsType = 2;
						}
					} else {
						propsType = 2;
					}
					
					FALog.i("doBilling propsType");
					// propsType, the platform billing index and the packed info1/info2 string from
					// getcmdata go to the SDK together.
					GameInterface.doBilling(getActivity(), propsType, platIndex,getcmdata(info1, info2),
							new GameInterface.IPayCallback() {

								@Override
								public void onResult(int resultCode,
										String billingIndex, Object obj) {
									if (dialog != null) {
										dialog.dismiss();
									}
									FALog.i("resultCode=" + resultCode
											+ ", billingIndex=" + billingIndex
											+ ", obj=" + obj);
									// Result 1 is success unless obj is "10", which opens a
									// CmDialog; 2 is reported as failure (101), and any other code
									// as cancel (102).
									switch (resultCode) {
									case 1:
										if ("10".equals(obj.toString())) {
											final CmDialog cd = new CmDialog(
													getActivity(), null,
													new CmDialog.Callback() {

														@Override
														public void onCallback(
																int code,
																String msg,
																String data) {
															FALog.i("code=" + code + ", msg=" + msg + ",json=" + data);
															switch (code) {
															// Code 100 from the dialog restarts the whole flow
															// through pay, which rechecks initsuc and rebuilds
															// info1 and info2.
															case 100:
																// 重新发起计费
																pay(callback);
																break;
															default:
																FAToast.show(getActivity(),"支付失败");
																callback.onCallback(101, "失败！", null);
																break;
															}

														}
													});
											cd.show();
										} else {
											FAToast.show(getActivity(),"支付成功");
											// chargeIndex and goodsPrice are inserted unquoted, so
											// the data string parses as JSON only when both are
											// numeric.
											callback.onCallback(100, "购买道具：["+ billingIndex + "] 成功！","{\"chargeIndex\":"+ chargeIndex+ ",\"goodsPrice\":"+goodsPrice+"}");
										}
										break;
									case 2:
										FAToast.show(getActivity(),"支付失败");
										callback.onCallback(101, "购买道具：["+ billingIndex + "] 失败！", null);
										break;
									default:
										FAToast.show(getActivity(),"支付失败");
										callback.onCallback(102, "购买道具：["+ billingIndex + "] 取消！", null);
										break;
									}
								}
							});

				} catch (Throwable e) {
					e.printStackTrace();
					FAToast.show(getActivity(),"支付失败");
					callback.onCallback(101, "error失败！", null);
				}
			}
		});
	}

	/**
	 * If the first character is a digit above zero, the result is character 0, character 3 and
	 * everything from index 5; otherwise it is characters 3 to 6. Example: "12345678" gives
	 * "1"+"4"+"678" = "14678", and "01234567" gives "3456". A null, short or non-digit id is
	 * printed and the previous cmcid is returned.
	 */
	public static String getcid(String channelId) {

		try {

			if (Integer.parseInt(channelId.substring(0, 1)) > 0) {
				cmcid = channelId.substring(0, 1) + channelId.substring(3, 4)
						+ channelId.substring(5);
				Log.e("Payment", "channnid" + channelId);
			} else {
				cmcid = channelId.substring(3, 7);
				Log.e("Payment", "channnid" + channelId);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cmcid;
	}

	/**
	 * Filled by doPay and read from the billing runnable; propsType starts at 2.
	 */
	private String telnum = "";
	private String mapid = "";
	private String disableBwc = "";
	private int propsType = 2;

	/**
	 * Parses both dates as yyyy-MM-dd and divides the millisecond difference by 86400000,
	 * truncating toward zero. Dates ten days apart give 10, an end before the begin gives a
	 * negative count, and a parse failure is printed and returns 0.
	 */
	public static long getDaySub(String beginDateStr, String endDateStr) {
		long day = 0;
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
				"yyyy-MM-dd");
		java.util.Date beginDate;
		java.util.Date endDate;
		try {
			beginDate = format.parse(beginDateStr);
			endDate = format.parse(endDateStr);
			day = (endDate.getTime() - beginDate.getTime())
					/ (24 * 60 * 60 * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return day;
	}


	/**
	 * Each string is parsed as a long and passed to Base64.CompressNumber with 6, and the two
	 * results are concatenated; text that is not a decimal number or exceeds the long range throws
	 * NumberFormatException.
	 */
	public String getcmdata(String info1, String info2) {
		long lonfo1 = Long.parseLong(info1);
		long lonfo2 = Long.parseLong(info2);

		FALog.i(Base64.CompressNumber(lonfo1, 6));
		FALog.i(Base64.CompressNumber(lonfo2, 6));
		FALog.i("getcmdata:info1" + Base64.CompressNumber(lonfo1, 6));
		FALog.i("getcmdata:info2" + Base64.CompressNumber(lonfo2, 6));
		return Base64.CompressNumber(lonfo1, 6)
				+ Base64.CompressNumber(lonfo2, 6);
	}

	/**
	 * Shows a progress dialog with an empty title on the UI thread; the returned dialog is not
	 * stored in the dialog field.
	 */
	public void showtip() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FALog.i("dialog1111");
				ProgressDialog.show(getActivity(), "", "正在初始化中",false);
				FALog.i("dialog2222");
			}
		});
	}

	/**
	 * Left-pads gameId to 5 and uid to 11 characters with zeros and joins them; gameId "42" and
	 * uid "123" give "00042"+"00000000123" = "0004200000000123". Longer inputs are kept unpadded.
	 */
	public String getReserve(String gameId, String uid) {

		String strReserved = "";

		int len = 5 - gameId.length();
		for (int i = 0; i < len; i++) {
			gameId = "0" + gameId;
		}

		len = 11 - uid.length();
		for (int i = 0; i < len; i++) {
			uid = "0" + uid;
		}

		strReserved = gameId + uid;

		return strReserved;
	}

	@Override
	public boolean isMusicOn() {
		FALog.i("isMusicOn:" + GameInterface.isMusicEnabled());
		// Queries the SDK twice, once for the log and once for the result, on the calling thread.
		return GameInterface.isMusicEnabled();
	}

	@Override
	public void exitGame(final PaymentCallback callback) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// While initsuc is false, the SDK is initialized here first and
				// PaymentJoy.setCmInit is told, before the exit prompt is shown.
				if (!initsuc) {
					String tel = FAProperty.getString(getActivity(),"payment_res/tel.txt","tel", "4008615666");
							GameInterface.initializeApp(getActivity(), null,null, tel, null, null);
							initsuc = true;
							PaymentJoy.setCmInit(true);
					FALog.i("CM: "+ "init suc no cj");
				}
				// Confirming exit reports 100 and cancelling reports 102.
				GameInterface.exit(getActivity(),new GameInterface.GameExitCallback() {

							@Override
							public void onConfirmExit() {
								callback.onCallback(100, "成功退出", null);
							}

							@Override
							public void onCancelExit() {
								callback.onCallback(102, "取消退出", null);
							}

						});

			}
		});

	}
	@Override
	public void moreGame(final PaymentCallback callback) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				GameInterface.viewMoreGames(getActivity());
				// Reports 100 right after viewMoreGames is called, without waiting for the user to
				// leave that screen.
				callback.onCallback(100, "成功调用更新游戏接口", null);

			}
		});

	}
}
