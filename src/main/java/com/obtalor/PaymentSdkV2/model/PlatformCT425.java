/*
 * Adapts the Egame payment SDK to PlatformAdapter by initializing EgamePay, running charges and
 * forwarding the exit and more-game screens. onCreate initializes EgamePay either straight away
 * or, when BwcModule is on the classpath, only after it reports an operator type. Both paths set
 * the static initsuc flag that pay checks and schedule a monthly-order query that updates
 * PaymentJoy. pay looks up the charge point in the payment config, logs it to BwcModule when
 * available, then picks one of several EgamePay.pay routes. Results reach PaymentCallback as 100
 * for success, 101 for failure and 102 for cancel.
 */
package com.obtalor.PaymentSdkV2.model;

import android.os.Handler;
import android.os.Looper;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.paysdk.EgameQueryOrderInterface;

import com.fxlib.util.android.FAToast;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.obtalor.PaymentSdkV2.listener.CheckCodeListener;
import com.use.bwc.BwcInitCallback;
import com.use.bwc.BwcModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlatformCT425 extends PlatformAdapter {
	
	/**
	 * Static, so it is shared by every instance. This class only ever sets it to true, once either
	 * onCreate path has called EgamePay.init, and pay refuses to charge while it is still false.
	 */
	public static boolean initsuc=false;

	@Override
	public void onCreate(final PaymentCallback callback) {
		try {
			// With BwcModule present, EgamePay is only initialized once it reports a non-"0" operator type
			Class.forName("com.use.bwc.BwcModule");
			FALog.i("BwcModule: setCallback1");
			BwcModule.setCallback("CT", new BwcInitCallback() {
				@Override
				public void initOperator(String type) {
					FALog.i("type_CT = "+type);
					// For type "0" nothing happens: initsuc stays false, the init callback is
					// never fired and every later pay call returns 101.
					if(!type.equals("0")){
						EgamePay.init(getActivity());
			            FALog.i("EgamePay: init suc cj");
			            initsuc=true;
						callback.onCallback(100, "初始化成功", null);
						// The query runs on the main looper 3000 ms after init, so the monthly
						// status is only known some time after the 100 init callback.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								HashMap<String, String> params1 = new HashMap<String, String>();
								params1.put("toolsAlias", "ORDER1");
								params1.put("userId",PaymentJoy.mimei);
								params1.put("cpParams",PaymentJoy.mimei);
								params1.put("monthlyEvent", "query");
								FALog.i("pay1:"+params1);
								EgamePay.queryUserMonthlyOrderStatus(getActivity(), params1, new EgameQueryOrderInterface() {
									@Override
									public void callBack(Map<String, String> arg0, int result) {
										FALog.i("result:"+result);
										// The operator name is read when the query result arrives,
										// not when it was scheduled. A result of 0 marks the
										// monthly order as active and any other value marks it
										// inactive.
										if(PaymentJoy.mOperatorName.equals("CT")){
											if(result==0){
												PaymentJoy.setMonthlyStatus(true);
											}else{
												PaymentJoy.setMonthlyStatus(false);
											}
										}
									}
								});
							}
						}, 3000);
					}
				}
			});

		} catch (Throwable e) {
			e.printStackTrace();
			// Fallback path without BwcModule: the SDK is initialized unconditionally, followed by
			// the same delayed monthly query as the other path.
			EgamePay.init(getActivity());


			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> params1 = new HashMap<String, String>();
					params1.put("toolsAlias", "ORDER1");
					params1.put("userId",PaymentJoy.mimei);
					params1.put("cpParams",PaymentJoy.mimei);
					params1.put("monthlyEvent", "query");
					FALog.i("pay1:"+params1);
					EgamePay.queryUserMonthlyOrderStatus(getActivity(), params1, new EgameQueryOrderInterface() {
						@Override
						public void callBack(Map<String, String> arg0, int result) {
							FALog.i("result:"+result);
							if(PaymentJoy.mOperatorName.equals("CT")){
								if(result==0){
									PaymentJoy.setMonthlyStatus(true);
								}else{
									PaymentJoy.setMonthlyStatus(false);
								}
							}
						}});
				}
			}, 3000);

			 // Here the 100 callback fires synchronously inside onCreate. In the BwcModule path it
			 // fires only from initOperator.
			 FALog.i("EgamePay: init suc no cj");
			initsuc=true;
			callback.onCallback(100, "初始化成功", null);
		}
	}

	@Override
	protected void pay(final PaymentCallback callback) {
		final String chargeIndex = getPaymentMap().get("CHARGE_POINT");
		// The config key is built from the charge index, for example CHARGE_POINT "3" looks up
		// "charges.chargePoint_3". That entry must exist, because its fields are read without a
		// null check.
		JSONObject jsonchargePoint = getPaymentConfig().optJSONObject("charges.chargePoint_"+chargeIndex);
		final String goodsPrice = jsonchargePoint.optString("goodsPrice");
		final String goodsName = jsonchargePoint.optString("goodsName");
		final String platIndex = jsonchargePoint.optString("platIndex");

		// An early pay attempt gets 101 and a toast, and no EgamePay call is made.
		if (!initsuc){
			callback.onCallback(101, "未初始化成功，请稍后", null);
			FAToast.show(getActivity(), "未初始化成功，请稍后");
		}
		else {

			// ctForceCharge holds the one charge index treated as forced. An empty value means no
			// charge point is forced.
			String ctForceCharge = getDefaultConfig(getActivity(), "ctForceCharge").trim();
			FALog.i("ctForceCharge="+ctForceCharge);


			try {
				// sdkId is 5 only for the forced index, so ctForceCharge "2" with chargeIndex "2"
				// logs 5 and chargeIndex "4" logs 3. A missing BwcModule or a logging error is
				// printed and payment continues.
				Class.forName("com.use.bwc.BwcModule");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sdkChargeId", platIndex);
				if(!ctForceCharge.equals("")){
					if(ctForceCharge.equals(chargeIndex)){//表明是强制类型
						params.put("sdkId", "5");
					}else{//表明是非强制类型
						params.put("sdkId", "3");
					}
				}else{//表明所有类型都是非强制类型
					params.put("sdkId", "3");
				}
				params.put("chargeid", chargeIndex);
				FALog.i("BwcModule params="+params);
				BwcModule.logE(getActivity(),params);
			}catch (Exception e){
				e.printStackTrace();
			}

			// The forced charge uses the "ORDER1" alias with the same userId and cpParams as the
			// monthly query, but without monthlyEvent. It is the only route that also shows a
			// toast for each result.
			if (!ctForceCharge.equals("") && ctForceCharge.equals(chargeIndex)) {
				HashMap<String, String> params1 = new HashMap<String, String>();
				params1.put("toolsAlias", "ORDER1");
				params1.put("userId",PaymentJoy.mimei);
				params1.put("cpParams",PaymentJoy.mimei);
				FALog.i("pay1:"+params1);

				EgamePay.pay(getActivity(), params1, new EgamePayListener() {

					@Override
					public void paySuccess(Map<String, String> params) {
						callback.onCallback(100, "道具" + params.get("toolsAlias") + "支付成功", "{\"chargeIndex\":" + chargeIndex + ",\"goodsPrice\":" + goodsPrice + "}");
						FAToast.show(getActivity(), "支付成功");
					}

					@Override
					public void payFailed(Map<String, String> params, int errorCode) {
						callback.onCallback(101, "道具" + params.get("toolsAlias") + "支付失败 错误代码:" + errorCode, null);
						FAToast.show(getActivity(), "支付失败 错误代码:" + errorCode);
					}

					@Override
					public void payCancel(Map<String, String> params) {
						callback.onCallback(102, "道具" + params.get("toolsAlias") + "支付取消", null);
						FAToast.show(getActivity(), "支付取消");
					}
				});
			}
			else {

				// Only these three game ids can go through the CtDialog confirmation. Every other
				// game pays directly in the final else branch.
				if (PaymentJoy.getgameid().equals("155")||PaymentJoy.getgameid().equals("247")||PaymentJoy.getgameid().equals("188")) {
					if (PaymentJoy.mCTopen != null && PaymentJoy.mCTopen.length() > 0) {
						// Charge points listed in mCTopen are paid directly, others need the confirmation dialog
						boolean contain = false;
						for (int i = 0; i < PaymentJoy.mCTopen.length(); i++) {
							int k = PaymentJoy.mCTopen.optInt(i);

							// chargeIndex must parse as an integer here. For example, with mCTopen
							// [1,5] and chargeIndex "5" the loop stops at the second element and
							// pays without the dialog.
							if (Integer.parseInt(chargeIndex) == k) {
								contain = true;
								break;
							}
						}
						if (contain) {
							HashMap<String, String> params1 = new HashMap<String, String>();
							// Non-forced charges use the config's platIndex as the alias and ask
							// the SDK for the sms priority.
							params1.put("toolsAlias", platIndex);
							params1.put("priority", "sms");
							FALog.i("pay2111:" + params1);
							EgamePay.pay(getActivity(), params1, new EgamePayListener() {

								@Override
								public void paySuccess(Map<String, String> params) {
									callback.onCallback(100, "道具" + params.get("toolsAlias") + "支付成功", "{\"chargeIndex\":" + chargeIndex + ",\"goodsPrice\":" + goodsPrice + "}");
								}

								@Override
								public void payFailed(Map<String, String> params, int errorCode) {
									callback.onCallback(101, "道具" + params.get("toolsAlias") + "支付失败 错误代码:" + errorCode, null);
								}

								@Override
								public void payCancel(Map<String, String> params) {
									callback.onCallback(102, "道具" + params.get("toolsAlias") + "支付取消", null);
								}
							});
						} else {
							// The dialog shows the price and name from the charge config and only
							// calls EgamePay.pay when its listener reports success.
							new CtDialog(getActivity(), goodsPrice, goodsName, new CheckCodeListener() {

								@Override
								public void onResult(boolean success) {
									if (success) {
										HashMap<String, String> params1 = new HashMap<String, String>();
										params1.put("toolsAlias", platIndex);
										params1.put("priority", "sms");
										FALog.i("pay1:" + params1);
										EgamePay.pay(getActivity(), params1, new EgamePayListener() {

											@Override
											public void paySuccess(Map<String, String> params) {
												callback.onCallback(100, "道具" + params.get("toolsAlias") + "支付成功", "{\"chargeIndex\":" + chargeIndex + ",\"goodsPrice\":" + goodsPrice + "}");
											}

											@Override
											public void payFailed(Map<String, String> params, int errorCode) {
												callback.onCallback(101, "道具" + params.get("toolsAlias") + "支付失败 错误代码:" + errorCode, null);
											}

											@Override
											public void payCancel(Map<String, String> params) {
												callback.onCallback(102, "道具" + params.get("toolsAlias") + "支付取消", null);
											}
										});
									} else {
										// Declining the dialog is reported as 101 with a cancel
										// message, not as 102, unlike a cancel inside EgamePay.
										callback.onCallback(101, "支付取消", null);
									}
								}
							}).show();
						}
					} else {
						// With mCTopen null or empty, every charge point of these games goes
						// through the confirmation dialog.
						new CtDialog(getActivity(), goodsPrice, goodsName, new CheckCodeListener() {

							@Override
							public void onResult(boolean success) {
								if (success) {
									HashMap<String, String> params1 = new HashMap<String, String>();
									params1.put("toolsAlias", platIndex);
									params1.put("priority", "sms");
									FALog.i("pay1:"+params1);
									FALog.i("GameManager:EGamePay");
									EgamePay.pay(getActivity(), params1, new EgamePayListener() {

										@Override
										public void paySuccess(Map<String, String> params) {
											callback.onCallback(100, "道具" + params.get("toolsAlias") + "支付成功", "{\"chargeIndex\":" + chargeIndex + ",\"goodsPrice\":" + goodsPrice + "}");
										}

										@Override
										public void payFailed(Map<String, String> params, int errorCode) {
											callback.onCallback(101, "道具" + params.get("toolsAlias") + "支付失败 错误代码:" + errorCode, null);
										}

										@Override
										public void payCancel(Map<String, String> params) {
											callback.onCallback(102, "道具" + params.get("toolsAlias") + "支付取消", null);
										}
									});

								} else {
									callback.onCallback(101, "支付取消", null);
								}

							}
						}).show();
					}

				} else {
					// Games outside the three ids pay straight away with platIndex and the sms
					// priority, with no dialog.
					HashMap<String, String> params1 = new HashMap<String, String>();
					params1.put("toolsAlias", platIndex);
					params1.put("priority", "sms");
					FALog.i("pay1:" + params1);
					EgamePay.pay(getActivity(), params1, new EgamePayListener() {

						@Override
						public void paySuccess(Map<String, String> params) {
							callback.onCallback(100, "道具" + params.get("toolsAlias") + "支付成功", "{\"chargeIndex\":" + chargeIndex + ",\"goodsPrice\":" + goodsPrice + "}");
						}

						@Override
						public void payFailed(Map<String, String> params, int errorCode) {
							callback.onCallback(101, "道具" + params.get("toolsAlias") + "支付失败 错误代码:" + errorCode, null);
						}

						@Override
						public void payCancel(Map<String, String> params) {
							callback.onCallback(102, "道具" + params.get("toolsAlias") + "支付取消", null);
						}
					});
				}
			}
		}

	}
	
	@Override
	public void exitGame(final PaymentCallback callback){
		// The result is reported from the SDK's exit listener: 100 when the user confirms leaving,
		// 102 when they cancel.
		EgamePay.exit(getActivity(), new EgameExitListener() {
            @Override
            public void exit() {
                callback.onCallback(100, "成功退出", null);
            }

            @Override
            public void cancel() {
            	callback.onCallback(102, "取消退出", null);
            }
        });
	}
	
	@Override
	public void moreGame(final PaymentCallback callback){
		EgamePay.moreGame(getActivity());
		// 100 is sent as soon as moreGame returns, whatever the user then does on that screen.
		callback.onCallback(100, "成功调用更新游戏接口", null);
	}
}
