/*
 * Connects the shared payment flow to the Matrix game-center SDK. onCreate registers the activity
 * with Matrix and reports success once Matrix signals init. pay reads the charge point from the
 * payment map and config, then hands off to realpay. realpay converts the price to fen, rejects
 * amounts under 100, and then either opens the Matrix login screen or, when a token and user info
 * are already held, goes straight to loginSuccAndPay. Most order data lives in static fields, so
 * every instance sees the values written by the latest pay or realpay.
 */
package com.obtalor.PaymentSdkV2.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fxlib.util.FJHttp;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.PaymentBaseApplication;
import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class Platform360 extends PlatformAdapter{

	/**
	 * Initializes Matrix with an application object: the Class.forName probe picks
	 * PaymentCUApplication when that class loads, and any exception falls back to
	 * PaymentBaseApplication.
	 */
	public static void onCreateOfApplication(Context con){
		try {
			Class.forName("com.obtalor.PaymentSdkV2.model.PaymentCUApplication");
			Matrix.initInApplication(PaymentCUApplication.getApplication());
		} catch (Exception e) {
			e.printStackTrace();
			Matrix.initInApplication(PaymentBaseApplication.getApplication());
		}
	}
	
	public static void attachBaseContextOfApplication(Context con){}
	
	/**
	 * Registers the activity with Matrix on the UI thread, so init completes asynchronously. The
	 * callback fires with 100 only when Matrix sends code 2091, and code 258 produces no callback.
	 */
	@Override
	public void onCreate(PaymentCallback callback) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					FALog.i("360: init start ");
					Matrix.setActivity(getActivity(), new CPCallBackMgr.MatrixCallBack() {
						@Override
						public void execute(Context context, int functioncode,
								String functionparams) {
							switch (functioncode) {
							case 258:// 退出游戏
								break;
							case 2091:// 初始化成功
								FALog.i("360: init end ");
								callback.onCallback(100, "初始化成功", null);
								break;
							}
						}
					});
				}
			});
		
	}

	/**
	 * Fills the static order fields before paying. Orientation comes from config. yunweiUid comes
	 * from SdkAPI, or is the fixed value 111111111 in debug builds or when SdkAPI throws. Game
	 * name and charge point come from the payment map.
	 */
	@Override
	protected void pay(final PaymentCallback callback) {
		isLandScape = PlatformAdapter.getDefaultConfig(getActivity(),
				   "is_landscape", "false").equalsIgnoreCase("true");
		
				try {
					if(FALog.DEBUG){
						yunweiUid = "111111111";
					}else{
						yunweiUid = SdkAPI.getUid();
					}
				} catch (Exception e) {
					e.printStackTrace();
					yunweiUid="111111111";
				}
			
				payCallback = callback;
				gameName = getPaymentMap().get("GAME_NAME");
				chargeIndex = getPaymentMap().get("CHARGE_POINT");
			
				// The config key is "charges.chargePoint_" plus the index, so index 3 reads
				// "charges.chargePoint_3". The entry must exist, because json is dereferenced
				// right away.
				JSONObject json = getPaymentConfig().optJSONObject("charges.chargePoint_" + chargeIndex);
				goodsName = json.optString("goodsName");

				goodsPrice = json.optString("goodsPrice");
				goodsInputid = json.optString("goodsInputid");
				FALog.e("goodInputid:"+goodsInputid);

		        
				realpay(getActivity(), yunweiUid, gameName, chargeIndex,goodsPrice, goodsName,isLandScape, payCallback);
			   
		
	}

	/**
	 * 360 支付
	 * @param context
	 * @param yunweiUid
	 * @param gameName
	 * @param chargeIndex
	 * @param goodsPrice
	 * @param goodsName
	 * @param isLandScape
	 * @param callback
	 */
	public void realpay(final Context context,String yunweiUid,
				String gameName,String chargeIndex,
				String goodsPrice,String goodsName,
				boolean isLandScape,final PaymentCallback callback) {
			// Of the arguments, only the callback and the price (as goodsPriceFen) are stored.
			// getPayIntent reads name, index, uid and orientation from the static fields that pay
			// sets.
			payCallback = callback;
			
			// Price text is in yuan and is rounded to fen: "6" gives 600 and "0.99" gives 99.
			// Non-numeric text makes parseFloat throw NumberFormatException, which is not caught
			// here.
			goodsPriceFen=Math.round(Float.parseFloat(goodsPrice) * 100);
		
			FALog.i("goodsPriceFen"+(goodsPriceFen));
			// Anything under 100 fen is refused with code 102 before any login or payment screen
			// opens.
			if (goodsPriceFen < 100) {
				callback.onCallback(102, "价钱不支持", null);
				return;
			}
		
			// accessToken is static but userInfo belongs to the instance. A fresh instance
			// therefore always goes through login, even when an earlier one cached a token.
			if (accessToken == null || accessToken.equals("") || userInfo == null) {
				Intent i = getLoginIntent(context, isLandScape);
				
				Matrix.execute(context, i, new IDispatcherCallback() {
	
					@Override
					public void onFinished(String data) {
						FALog.i("360 login finished");
						try {
							JSONObject jsonRes = new JSONObject(data);
							// A missing errno defaults to -1, so such a result is reported as a
							// cancelled login.
							int error = jsonRes.optInt("errno",-1);
							switch (error) {
							case 0: // 0代表成功
								JSONObject loginData = jsonRes.getJSONObject("data");
								accessToken = loginData.getString("access_token");

								// Exchanging the token for user info is a network call, so it runs
								// on a new thread. As a result, loginSuccAndPay is called off the
								// UI thread. Any network, JSON or missing-id failure is reported
								// as 102.
								Thread t = new Thread(new Runnable() {
									@Override
									public void run() {
										try {

											String userInfoJson = FJHttp
													.request("https://pay-server.example/single_qihoo/login",
															"access_token="
																	+ accessToken,
															"post");
											FALog.i("token换取用户数据:"+userInfoJson);
											userInfo = new JSONObject(userInfoJson);
											qihoouserid = userInfo.getString("id");
		
											loginSuccAndPay(context);
		
										} catch (Exception e) {
											e.printStackTrace();
											callback.onCallback(
													102, "登录验证失败", null);
												
										}
									}
								});
								t.start();
								break;
							case -1: // 登录取消
								callback.onCallback(102,"登录取消", null);
								break;
							default:
								callback.onCallback(102,"登录失败", null);
								break;
							}
						} catch (Exception e) {
							callback.onCallback(102,"登录失败", null);
							return;
						}
	
					}
	
				});
			} else {
				// The cached path only re-reads the user id from the stored user info before
				// paying.
				try {
					qihoouserid = userInfo.getString("id");
					loginSuccAndPay(context);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onCallback(102,"登录失败", null);
				}
	
			}
		}

	/**
	 * Builds the pay request from the static fields. The amount is sent as text in fen, so a price
	 * of 6 becomes "600", and product_id is "id_" plus the charge index.
	 */
	private Intent getPayIntent(Context con) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);

		bundle.putString("amount", goodsPriceFen + ""); // 支付金额,以分为单位
		bundle.putString("rate", "10"); // 游戏充值比例

		bundle.putString("product_name", goodsName); // 游戏显示的充值物品名称
		bundle.putString("product_id", "id_" + chargeIndex);
		bundle.putString("notify_uri", "http://pay-server.example/single_qihoo/notify");// 支付结果后台异步通知地址

		bundle.putString("app_name", gameName); // 游戏名称

		bundle.putString("app_user_name", yunweiUid);

		bundle.putString("app_user_id", yunweiUid);

		bundle.putString("qihoo_user_id", qihoouserid);

		bundle.putString("app_ext_1", "1"); // 需要透传的参数

		bundle.putString("app_ext_2", "2");

		// The order id joins the game id, cid and the current time in milliseconds with
		// underscores. Calls made in different milliseconds therefore get different ids.
		bundle.putString("app_order_id",
				PaymentJoy.getgameid() + "_" + PaymentJoy.getcid() + "_"
						+ System.currentTimeMillis()); // 应用内部订单

		Intent intentPay = new Intent(con, ContainerActivity.class);
		intentPay.putExtras(bundle);

		return intentPay;
	}

	/**
	 * Sends the pay intent with function code 1025 and maps the result to callback codes: 100 on
	 * success, 102 on cancel, and 101 for everything else, including empty data.
	 */
	private void loginSuccAndPay(final Context con) {

		Intent intentPay = getPayIntent(con);
		intentPay.putExtra("function_code", 1025);
		Matrix.invokeActivity(con, intentPay, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				FALog.i("360 pay data:" + data);
				if (TextUtils.isEmpty(data)) {
					payCallback.onCallback(101, "数据格式错误", null);
					return;
				}
				JSONObject jsonRes;
				boolean showMsg = false;
				try {
					jsonRes = new JSONObject(data);
					// When error_code is absent, states stays at -1 and the result is reported as
					// a cancel.
					int states = -1;
					if (jsonRes.has("error_code")) {
						states = jsonRes.getInt("error_code");
					}
					// showMsg turns true only after the JSON parses. A parse failure skips the
					// switch and falls through to the format-error callback below.
					showMsg = true;
					switch (states) {
					case 0:
						// The payload is built by plain concatenation, so it is valid JSON only
						// while both values are numeric text, for example
						// {"chargeIndex":3,"goodsPrice":6}.
						payCallback.onCallback(100, "支付成功", "{\"chargeIndex\":" + chargeIndex + ",\"goodsPrice\":" + goodsPrice + "}");
						break;
					case -1:
						payCallback.onCallback(102, "支付取消", null);
						break;
					case -2:
						payCallback.onCallback(101, "支付进行中", null);
						break;
					case 1:
						payCallback.onCallback(101, "支付失败", null);
						break;
					case 4010201:
						payCallback.onCallback(101,"Token过期", null);
						break;
					default:
						payCallback.onCallback(101, "支付失败", null);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!showMsg) {
					payCallback.onCallback(101, "数据格式错误", null);
				}
			}

		});
	}

	/**
	 * The login intent uses function code 257 with the current orientation, a close icon and the
	 * auto-login options; offline play is switched off.
	 */
	@SuppressWarnings("deprecation")
	private Intent getLoginIntent(final Context context, boolean isLandScape) {
		Intent i = new Intent(context, ContainerActivity.class);
		i.putExtra("screen_orientation", isLandScape);
		i.putExtra("function_code", 257);

		i.putExtra("login_show_close_icon", true);// 是否显示关闭按钮:true 显示,
													// false 不显示

		i.putExtra("support_offline", false);// 是否支持游戏离线
		i.putExtra("show_autologin_switch", true);// 登录界面是否显示自动登录选项
		i.putExtra("hide_wellcom", true);// 自动登录时是否隐藏欢迎界面
		i.putExtra("autologin_noui", false);// 自动登录时是否隐藏进度条UI
		i.putExtra("show_dlg_on_failed_autologin", true);// 自动登录失败时是否弹出对话框提示用户

		return i;
	}
	
	/**
	 * Holds the callback for the current payment; pay and realpay set it and loginSuccAndPay's
	 * dispatcher reads it.
	 */
	private PaymentCallback payCallback;

	/**
	 * 用户信息
	 */
	public JSONObject userInfo;
	/**
	 * Order and session state shared by all instances. Each pay or realpay overwrites it, and the
	 * pay intent reads whatever values are current when it is built.
	 */
	private static String goodsInputid = "";
	private static int goodsPriceFen;
	private static String accessToken = "";
	private static String gameName = "";
	private static String chargeIndex = "";
	private static String goodsName = "";
	private static String goodsPrice = "";
	private static String yunweiUid = "";
	private static String qihoouserid = "";
	private static boolean isLandScape = false;

	/**
	 * Shows the Matrix exit dialog (function code 2050) on the UI thread. A which of 0 gives no
	 * callback. Any other value, or a missing one, reports 100. Unparsable data is only logged.
	 */
	@Override
	public void exitGame(final PaymentCallback callback) {
	        getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String channelId = getPaymentMap().get("CHANNEL_ID");
					Log.e("1111", channelId);
					boolean isLandScape = PlatformAdapter.getDefaultConfig(getActivity(), "is_landscape", "false").equalsIgnoreCase("true");
		            Bundle bundle = new Bundle();
		            bundle.putBoolean("screen_orientation", isLandScape);
		            bundle.putInt("function_code", 2050);
		            
		            Intent intent = new Intent(getActivity(),ContainerActivity.class);
		            intent.putExtras(bundle);     
		            Matrix.invokeActivity(getActivity(), intent, new IDispatcherCallback() {
		                @Override
		                public void onFinished(String data) {
		                    try {
		                        JSONObject jsonRes = new JSONObject(data);
		                        int which = jsonRes.optInt("which", -1);
		                        switch (which) {
		                        case 0:// 取消退出
		                            break;
		                        default:// 退出游戏
									callback.onCallback(100, "成功退出", null);
		                        }
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                    }
		                }
		            });

				}
			});
	}
	
	/**
	 * Pays through a new instance, bypassing pay. The new instance has no userInfo and no config
	 * file, so login always runs, and the other order fields come from the shared statics.
	 */
	public static void payqihoo(final Context context,String yunweiUid,
			String gameName,String chargeIndex,
			String goodsPrice,String goodsName,
			boolean isLandScape,final PaymentCallback callback){
		Platform360 qihoo=new Platform360();
		qihoo.realpay(context,yunweiUid,gameName,chargeIndex,goodsPrice,goodsName,isLandScape,callback);
		
	}
}
