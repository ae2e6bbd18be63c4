package com.obtalor.PaymentSdkV2.model;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fxlib.util.android.FAToast;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.unicom.dcLoader.Utils;
import com.unicom.shield.UnicomApplicationWrapper;
import com.use.bwc.BwcInitCallback;
import com.use.bwc.BwcModule;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformCU30 extends PlatformAdapter {
	public static long startime, endtime;
	public static boolean initsuc = false;
	public static int showtime = 0;
	public static ProgressDialog dialog;
	private PaymentCallback mcallback;
	public static void onCreateOfApplication(Context context){

	}

	public static void attachBaseContextOfApplication(Context context){

	}
	public boolean issecond = false;
	/**
	 * Posts countdown updates to the main thread, since dialog is updated here and not from the
	 * countdown thread. Message 1 rewrites the dialog text with showtime; other codes are ignored.
	 */
	private Handler mhandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dialog.setMessage("正在请求中(" + showtime + "秒)");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Creates and attaches the wrapped Application only once, while mApplication is still null.
	 * Application.attach is not public, so it is reached by reflection to set ctx as the base
	 * context.
	 */
	public void loadApplication(Context ctx) {
		if (UnicomApplicationWrapper.mApplication == null) {
			try {
				UnicomApplicationWrapper.mApplication = (Application) ctx
						.getClassLoader()
						.loadClass(UnicomApplicationWrapper.mApplicationName)
						.newInstance();

				Method attach = Application.class.getDeclaredMethod("attach",
						Context.class);
				attach.setAccessible(true);
				attach.invoke(UnicomApplicationWrapper.mApplication, ctx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onCreate(final PaymentCallback callback) {
		super.onCreate(callback);

		try{
			// Checks whether BwcModule is on the classpath. If it is missing, the catch branch
			// runs the same initialisation directly, without waiting for BwcModule.
			Class.forName("com.use.bwc.BwcModule");
			BwcModule.setCallback("CU", new BwcInitCallback() {

				@Override
				public void initOperator(String type_CU) {
					FALog.i("type_CU = " + type_CU);
					// A type of "0" leaves initsuc false and sends no callback, so later pay calls
					// answer 101.
					if (!type_CU.equals("0")) {
						loadApplication(UnicomApplicationWrapper.ctx);
						UnicomApplicationWrapper.mApplication.onCreate();
						initsuc = true;
						FALog.i("Unicom: init suc cj");
						if(PaymentJoy.mOperatorName.equals("CU")){
							JSONObject object = new JSONObject();
							try {
								object.put("command","check_silentuser");
							} catch (JSONException e) {
							}
							Utils.getInstances().customCommand(getActivity(), object.toString(), new Utils.UnipayCommandResultListener() {
								@Override
								public void CommandResult(String reply) {
									FALog.d("result:"+reply);
									try {
										JSONObject result = new JSONObject(reply);
										String resultCode = result.optString("resultCode");
										// Only resultCode "1" marks the user as monthly. Any other
										// value, including a missing one, clears the status.
										if(resultCode.equals("1"))	{//挂月
											PaymentJoy.setMonthlyStatus(true);
										}else{//不挂月
											PaymentJoy.setMonthlyStatus(false);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
						callback.onCallback(100, "初始化成功", null);
					} 
				}
			});
		} catch (Throwable th) {
			th.printStackTrace();
			initsuc = true;
			FALog.i("Unicom: init suc no cj");
			if(PaymentJoy.mOperatorName.equals("CU")){
				JSONObject object = new JSONObject();
				try {
					object.put("command","check_silentuser");
				} catch (JSONException e) {
				}
				Utils.getInstances().customCommand(getActivity(), object.toString(), new Utils.UnipayCommandResultListener() {
					@Override
					public void CommandResult(String reply) {
						FALog.d("result:"+reply);
						try {
							JSONObject result = new JSONObject(reply);
							String resultCode = result.optString("resultCode");
							if(resultCode.equals("1"))	{//挂月
								PaymentJoy.setMonthlyStatus(true);
							}else{//不挂月
								PaymentJoy.setMonthlyStatus(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			callback.onCallback(100, "初始化成功", null);
		}
	}
	private void WaitSecond(long time) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		}, time);
	}

	@Override
	protected void pay(final PaymentCallback callback) {
		mcallback = callback;
		FALog.i("time=" + (endtime - startime));
		// Payments are throttled to one per 20 seconds, counted from startime, which each result
		// callback resets. Inside the window a countdown thread waits and then calls pay again on
		// the UI thread once 20000 ms have passed.
		if (Calendar.getInstance().getTimeInMillis() - startime < 20000) {
			new Thread() {
				public void run() {
					while (true) {
						try {
							// 控制时间
							long elapsed = Calendar.getInstance().getTimeInMillis() - PlatformCU30.startime;
							// For example, 5000 ms elapsed gives (20000 - 5000) / 1000 = 15
							// seconds shown. Integer division drops the fraction, so 5600 ms also
							// shows 14.
							showtime = (int) (20000 - elapsed) / 1000;
							// The dialog is touched from this worker thread only through mhandler,
							// which runs on the main looper.
							mhandler.sendEmptyMessage(1);
							if (elapsed >= 20000) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										dialog.dismiss();
										pay(mcallback);
									}
								});
								return;
							} else {
								Thread.sleep(500);
							}
						} catch (Exception e) {
							// Any exception while waiting also dismisses the dialog and retries
							// the payment.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									dialog.dismiss();
									pay(mcallback);
								}
							});
							e.printStackTrace();
						}
					}
				}
			}.start();
			loadview();
		} else {
			if (!initsuc) {
				callback.onCallback(101, "未初始化成功，请稍后", null);
				FAToast.show(getActivity(), "未初始化成功，请稍后");
				return;
			}
			final String chargeIndex = getPaymentMap().get("CHARGE_POINT");
			final JSONObject detail = getPaymentConfig().optJSONObject("charges.chargePoint_"+chargeIndex);
			final String goodsPrice = detail.optString("goodsPrice");
			final String platIndex = detail.optString("platIndex");
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Random random = new Random();
			// The order id is the 14-digit timestamp, then a random number from 0 to 99 (one or
			// two digits), then cid and gameid.
			final String orderid = format.format(new Date())
					+ random.nextInt(100) + PaymentJoy.getcid() + PaymentJoy.getgameid();
			FALog.i("orderid=" + orderid);
			final String cuForceCharge = getDefaultConfig(getActivity(), "cuForceCharge").trim();
			try{
				Class.forName("com.use.bwc.BwcModule");
				HashMap<String, String> msg = new HashMap<String, String>();
				msg.put("sdkChargeId", platIndex);
				// sdkId "6" marks the forced charge point and "4" marks every other charge. A
				// failure to log does not stop the payment.
				if(!cuForceCharge.equals("")){
					if(cuForceCharge.equals(chargeIndex)){
						msg.put("sdkId", "6");
					}else{
						msg.put("sdkId", "4");
					}
				}else{
					msg.put("sdkId", "4");
				}
				msg.put("chargeid", chargeIndex);
				BwcModule.logE(getActivity(), msg);
			}catch(Throwable th){
				th.printStackTrace();
			}
			FALog.i("cuForceCharge="+cuForceCharge);
			if(!cuForceCharge.equals("")){
				// The forced charge point sends the month_order_10 command in place of a normal
				// pay call, then returns. Only result "1" counts as success; if the reply cannot
				// be parsed, no callback is sent.
				if(cuForceCharge.equals(chargeIndex)){
					JSONObject object = new JSONObject();
					try {
						object.put("command", "month_order_10");
						Utils.getInstances().customCommand(getActivity(), object.toString(), new Utils.UnipayCommandResultListener() {
							@Override
							public void CommandResult(String reply) {
								FALog.i("reply="+reply);
								startime = Calendar.getInstance()
										.getTimeInMillis();	
								try {
									JSONObject result = new JSONObject(reply);
									String resultCode = result.optString("result");
									if(resultCode.equals("1"))
									{
										callback.onCallback(100, "支付成功", "");
										return;
									}
									else
									{
										callback.onCallback(101, "支付失败", ""+reply);
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
			}
			FALog.i("PaymentJoy.mCUopen="+PaymentJoy.mCUopen);
			if(PaymentJoy.mCUopen==null||PaymentJoy.mCUopen.length()<=0){
				Utils.getInstances().pay(getActivity(), platIndex, new Utils.UnipayPayResultListener() {
					
					@Override
					public void PayResult(String vacCode, int flag, int flag2, String error) {
						startime = Calendar.getInstance()
								.getTimeInMillis();
						FALog.i("error=" + error);
						// Flag 1 is success, 2 is failure and 3 is cancel; any other flag sends no
						// callback. chargeIndex and goodsPrice are inserted unquoted, so the JSON
						// is valid only when both are numeric.
						switch (flag) {
						case 2:
							callback.onCallback(101, "支付失败", null);
							break;
						case 3:
							callback.onCallback(102, "支付取消", null);
							break;
						case 1:
							callback.onCallback(100, "支付成功", "{\"chargeIndex\":"+chargeIndex+",\"goodsPrice\":"+goodsPrice+"}");
							break;
						default:
							break;
						}
					
					}
				});
			}else{
				boolean flag = false;
				// Charge points listed in mCUopen go through payByWobi with the generated order
				// id, and all others use pay. parseInt throws if chargeIndex is not numeric.
				for(int i=0;i<PaymentJoy.mCUopen.length();i++){
					int k = PaymentJoy.mCUopen.optInt(i);
					if(Integer.parseInt(chargeIndex)==k){
						flag = true;
						break;
					}
				}
				if(flag){
					FALog.i("orderid=" + orderid);
					Utils.getInstances().payByWobi(getActivity(), platIndex, orderid, new Utils.UnipayPayResultListener() {
						
						@Override
						public void PayResult(String vacCode, int flag, int flag2, String error) {
							startime = Calendar.getInstance()
									.getTimeInMillis();
							FALog.i("error=" + error);
							switch (flag) {
							case 2:
								callback.onCallback(101, "支付失败", null);
								break;
							case 3:
								callback.onCallback(102, "支付取消", null);
								break;
							case 1:
								callback.onCallback(100, "支付成功", "{\"chargeIndex\":"+chargeIndex+",\"goodsPrice\":"+goodsPrice+"}");
								break;
							default:
								break;
							}
						
						}
					});
				}else{
					Utils.getInstances().pay(getActivity(), platIndex, new Utils.UnipayPayResultListener() {
						
						@Override
						public void PayResult(String vacCode, int flag, int flag2, String error) {
							startime = Calendar.getInstance()
									.getTimeInMillis();
							FALog.i("error=" + error);
							switch (flag) {
							case 2:
								callback.onCallback(101, "支付失败", null);
								break;
							case 3:
								callback.onCallback(102, "支付取消", null);
								break;
							case 1:
								callback.onCallback(100, "支付成功", "{\"chargeIndex\":"+chargeIndex+",\"goodsPrice\":"+goodsPrice+"}");
								break;
							default:
								break;
							}
						
						}
					});
				}
			}
		}
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	public void loadview() {
		// The dialog cannot be cancelled by the user. Only the countdown thread dismisses it.
		dialog = ProgressDialog.show(getActivity(), "", "正在请求中。。。倒计时秒", false);
		dialog.show();
	}
}
