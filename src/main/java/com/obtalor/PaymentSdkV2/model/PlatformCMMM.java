/*
 * Bridges the host payment framework to the China Mobile MM Purchase SDK: it initialises the SDK,
 * places orders and turns SDK result codes into framework callbacks. onCreate must run before pay,
 * because it creates the main-thread handler and starts the SDK init whose listener sets the
 * static initsuc flag that pay checks. One shared OnPurchaseListener serves both init and orders.
 * Before each order, pay fills several instance fields that getReserve then packs into a numeric
 * reserve string.
 */
package com.obtalor.PaymentSdkV2.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chinaMobile.MobileAgent;
import com.fxlib.util.android.FAToast;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.PaymentBaseApplication;
import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.obtalor.PaymentSdkV2.constants.Constants;
import com.secneo.mmb.Helper;
import com.use.bwc.BwcInitCallback;
import com.use.bwc.BwcModule;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class PlatformCMMM extends PlatformAdapter
{
    private ExecutorService mThreadPool;
    private String mAppId;
    private String mChargeIndex;
    private PaymentCallback mInitCallback;
    /**
     * Replaced on every pay call, so the shared listener reports each billing result to the most
     * recent caller's callback.
     */
    private PaymentCallback mPayCallback;
    private Purchase mPurchase;
    private Handler mMainHandler;
    private OnPurchaseListener mOnPurchaseListener = new OnPurchaseListener()
    {
        public void onBillingFinish(String code, HashMap result)
        {
        	FALog.e(code+result);
            // Any of these three codes counts as success (100), 1090005 as cancel (102), and every
            // other code as failure (101).
            if (("1030000".equalsIgnoreCase(code)) || ("1020000".equalsIgnoreCase(code)) || ("1090003".equalsIgnoreCase(code)))
            {
                mPayCallback.onCallback(100, "支付成功", "支付成功");
            }
            else if ("1090005".equalsIgnoreCase(code))
            {
                mPayCallback.onCallback(102, "支付取消", null);
            }
            else
            {
                mPayCallback.onCallback(101, "支付失败", null);
            }
        }
        
        public void onInitFinish(String code)
        {
        	// Set for any returned code, not only a success code, so pay's guard opens once init
        	// has merely finished.
        	initsuc=true;
            mInitCallback.onCallback(100, "初始化成功结果：" + code, null);
        }
        
        public void onQueryFinish(String code, HashMap result) {}
        
        public void onUnsubscribeFinish(String code) {}
        
		@Override
		public void onAfterApply() {
			
		}
		@Override
		public void onAfterDownload() {
			
		}
		@Override
		public void onBeforeApply() {
			
		}
		@Override
		public void onBeforeDownload() {
			
		}
    };
    private String mAppKey;
  
    public static void attachBaseContextOfApplication(Context context) {
		FALog.i("attachBaseContextOfApplication");
		try {
			// If this class cannot be loaded, Class.forName throws and Helper.install falls back
			// to the base application instance.
			Class.forName("com.obtalor.PaymentSdkV2.model.PaymentCUApplication");
			Helper.install(PaymentCUApplication.getApplication());
		} catch (Exception e) {
			e.printStackTrace();
			Helper.install(PaymentBaseApplication.getApplication());
		}
	}

	public static void onCreateOfApplication(Context context) {
	}

    /**
     * If BwcModule is present, SDK init waits for its "MM" callback and is skipped when that
     * callback passes "0". If the class is absent, the catch below initialises the SDK directly.
     */
    @Override
    public void onCreate(final PaymentCallback callback)
    {
        mThreadPool = Executors.newCachedThreadPool();
        mMainHandler = new Handler(Looper.getMainLooper());
        mInitCallback = callback;
        mAppId = getPaymentConfig().optString("cmmmConfig.appId");
        mAppKey = getPaymentConfig().optString("cmmmConfig.appKey");
        FALog.e("AppId:"+mAppId); 
        FALog.e("AppKey set:"+(mAppKey.length() > 0)); 
		try {
			Class.forName("com.use.bwc.BwcModule");
			BwcModule.setCallback("MM", new BwcInitCallback() {
				@Override
				public void initOperator(String type_MM) {
					FALog.i("type_MM = " + type_MM);
					if (!type_MM.equals("0")) {
						// Purchase.init runs on the UI thread because the callback thread is not
						// guaranteed to be the main one.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 初始化SDK
								try {
								mPurchase = Purchase.getInstance();
								mPurchase.setAppInfo(mAppId, mAppKey,1);
								mPurchase.init(getActivity(), mOnPurchaseListener);
								FALog.i("MM init: suc cj");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			});
		} catch (Throwable t) {
			FALog.i("CMMM初始化失败：" + t.getMessage());
			t.printStackTrace();
	        try {
					mPurchase = Purchase.getInstance();
					mPurchase.setAppInfo(mAppId, mAppKey,1);
					mPurchase.init(getActivity(), mOnPurchaseListener);
					FALog.i("MM init: suc no cj");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
   
    /**
     * Static, so the value from the last pay call is shared by every instance.
     */
    private static String yunweiUid = "";
    
    /**
     * Depends on telnum, disableBwc, daytime and mapid, which only pay sets, so it must be called
     * after pay has filled them. Long.parseLong throws on empty or non-digit text, which pay's
     * catch reports as a failure.
     */
    public String getReserve(String gameId, String uid)
	{
		int index = 5 - gameId.length();
		for (int i = 0; i < index; i++)
			gameId = "0" + gameId;
		String yunweiNum = telnum+ getcid(PaymentJoy.getcid());
		// The leading "1" keeps leading zeros in the later digits through the numeric parse. For
		// example, with disableBwc "0", daytime "7", a 10-digit uid and mapid "03", the string has
		// 15 digits, which fits in a long.
		String payNum = "1" + disableBwc + daytime+ yunweiUid + mapid;
		String yunweiNum62 = Base62._10_to_62(Long.parseLong(yunweiNum));
		String payNum62 = Base62._10_to_62(Long.parseLong(payNum));
		Log.e("Payment", yunweiUid);
		Log.e("Payment", payNum);
		Log.e("Payment", yunweiNum);
		Log.e("Payment", payNum62);
		Log.e("Payment", yunweiNum62);
		// The two converted parts are joined with no separator.
		return payNum62 + yunweiNum62;
	}
  
    /**
     * Written only by the listener's onInitFinish and read by pay.
     */
    public static boolean initsuc = false;
	public static String cmcid="1234";

    protected void pay(final PaymentCallback callback)
    {
        // The whole order flow runs on the main thread through the handler created in onCreate.
        mMainHandler.post(new Runnable()
        {
            public void run()
            {
                mPayCallback = callback;
                
                if (!initsuc)
                {
                    callback.onCallback(101, "未初始化成功，请稍后", null);
                    FAToast.show(getActivity(), "未初始化成功，请稍后");
                    return;
                }
                mChargeIndex = getPaymentMap().get("CHARGE_POINT");
                
                // The chosen charge point's platIndex is appended to mAppId to form the SDK charge
                // code.
                JSONObject chargeCmmm = getPaymentConfig().optJSONObject("charges.chargePoint_" + mChargeIndex);
                String platIndex = chargeCmmm.optString("platIndex");
                String gameId = getPaymentMap().get("GAME_ID");
               
                
                String sdkid="2";
              
                boolean Showadd=false;
                try {
            		Class.forName("com.use.bwc.BwcModule");
            		HashMap<String, String> map=new HashMap<String, String>();
                    map.put("sdkChargeId", mAppId+platIndex);
                    map.put("sdkId",sdkid );
                    map.put("chargeid", mChargeIndex);	
            		// Showadd stays false when BwcModule is missing, which makes disableBwc "0".
            		Showadd=BwcModule.logE(getActivity(), map);
            	} catch (Throwable t) {
            		t.printStackTrace();
            	}
                
               
                FALog.i("daynum"+ PaymentJoy.regtime);
                FALog.i("daynum"+ Constants.DATATIME);
                
               
    			daynum = getDaySub(PaymentJoy.regtime, Constants.DATATIME);
    			FALog.i("daynum"+ daynum);
    			// This folds the day count into one character: 0 to 6 stay as they are, 7 to 29
    			// become "7", 30 to 60 become "8", and larger counts become "9". A parse failure
    			// in getDaySub gives 0, which becomes "0".
    			if(daynum<=6)
    			daytime=daynum+"";
    			else if(daynum>=7&&daynum<=29)
    			daytime="7";
    			else if(daynum>=30&&daynum<=60)
    			daytime="8";
    			else 
    		    daytime="9";
    			FALog.i("daynum"+ daynum);
               telnum=GetNice.get1(getActivity());
               
               // A one-character map id is padded to two, so "3" becomes "03".
               if(PaymentJoy.chargeMapid.length()==1)
               mapid="0"+PaymentJoy.chargeMapid;
               else
               mapid=PaymentJoy.chargeMapid;
            
               PaymentJoy.Showaddhint=Showadd;
               if(PaymentJoy.Showaddhint)
               disableBwc="1";
               else
               disableBwc="0";
               
               try {
            		if (FALog.DEBUG) {
            			yunweiUid = "1111111111";
            		} else {
            			Class.forName("com.obtalor.gamecenter.sdk.offline.api.SdkAPI");
            			yunweiUid = PaymentJoy.Uid;
            			// Pads the uid to ten characters with leading zeros, so "42" becomes
            			// "0000000042". A longer uid is left unchanged.
            			int index = 10 - yunweiUid.length();
            			for (int i = 0; i < index; i++)
            				yunweiUid = "0" + yunweiUid;
            		}
            	} catch (Exception e) {
            		e.printStackTrace();
            		yunweiUid = "1111111111";
            	}
               try
               {
                   // An exception here, including a failed parse inside getReserve, results in a
                   // 101 callback, and no billing result follows.
                   mPurchase.order(getActivity(), mAppId+platIndex, 1, getReserve(gameId, yunweiUid), true, mOnPurchaseListener);
               }
               catch (Exception e)
               {
                   e.printStackTrace();
                   callback.onCallback(101, "支付失败", null);
               }
            }
        });
    }
    /**
     * Per-order values filled by pay and read by getReserve.
     */
    private String telnum="";
    private String mapid="";
    private String disableBwc="";
    private String daytime="";
    
    /**
     * For example, "12345678" starts with a non-zero digit, so it gives "1" + "4" + "678" =
     * "14678". "00012345" gives characters 3 to 6, "1234". On any exception, such as a short
     * string or a non-digit first character, the previous static cmcid is returned.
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
      private static long daynum=0;
    
    /**
     * Both strings use yyyy-MM-dd. The millisecond difference is divided by one day and truncated,
     * so dates ten days apart give 10. If either string fails to parse, the result is 0.
     */
    public static long getDaySub(String beginDateStr,String endDateStr)  
    {  
        long day=0;  
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
        Date beginDate;  
        Date endDate;  
          
        try  
        {  
            beginDate = format.parse(beginDateStr);  
            endDate= format.parse(endDateStr);  
            day=(endDate.getTime()-beginDate.getTime())/(24*60*60*1000);  
        } catch (ParseException e)  
        {  
            e.printStackTrace();  
        }   
  
        return day;  
    }  
    

	/**
	 * Forwards lifecycle events to MobileAgent. Exceptions are logged and do not reach the host
	 * activity.
	 */
	@Override
	public void onPause() {
		try {
			MobileAgent.onPause(getActivity());
			FALog.e("MobileAgent onPause");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		try {
			MobileAgent.onResume(getActivity());
			FALog.e("MobileAgent onResume");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
