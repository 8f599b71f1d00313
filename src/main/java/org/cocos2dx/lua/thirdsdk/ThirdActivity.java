/*
 * Connects Lua script calls from a Cocos2d-x activity to the Mi game SDK and to the push,
 * crash-report and tracking libraries. Static entry points take semicolon-separated key/value
 * strings, parse them with ParseParamString, keep the values in static fields and run SDK calls on
 * the UI thread through the activity saved in onCreate. SDK results come back to
 * finishLoginProcess and finishPayProcess. These build JSON and pass it to CallBackForCocos2dx,
 * which calls the stored Lua function id once on the GL thread and then releases it. onCreate must
 * run first, because the entry points that reach an SDK dereference mActivity, mContext or
 * requestQueue.
 */
package org.cocos2dx.lua.thirdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import cxx.mobi.tools.LoginInfo;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.account.AccountFileService;
import org.cocos2dx.lua.tools.LuaFuncCallActivity;
import org.cocos2dx.lua.tools.ParseParamString;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdActivity extends LuaFuncCallActivity implements OnLoginProcessListener, OnPayProcessListener {
	/**
	 * Set from the APP_ID key in initThirdSdk; used for push registration and as the appid query
	 * value in MiPush.
	 */
	private static String Appid="";     //应用的ID
	private static String Appkey="";   //应用的Key
	private static String trappkey="YOUR_TRACKING_APP_KEY"; //统计的Key
	private static String MipushUrl="";
	
	/**
	 * Used for three things: the push subscription topic, the tracking channel id and the topic
	 * query value in MiPush.
	 */
	private static String channel="13338";
	private static String AppName="";
	private static String topic="";
	
	/**
	 * Stored by on_pay_third so that PayResult can echo it back to Lua as "Payment".
	 */
	private static String payment=""; //支付方式
	private static String wareid="";
	private static String wareName="";
	private static String price="";
	/**
	 * Set only by thirdLoginStatistics; on_pay_third later uses it as the roleId, so it holds the
	 * last logged-in player.
	 */
	private static String playerid="";
	/**
	 * Set by on_pay_third from the playerId key and only written to the log.
	 */
	private static String playId="";
	private static String orderId="";
	private static String tranferData="";
	private static String notifyUrldata="";
	private static String reid="";//register id
	private static String loginParam="";

	private static Handler handler;
	private static Activity mActivity;
	private static Context mContext;

	/**
	 * -1 means no Lua handler; CallBackForCocos2dx skips any id that is not positive.
	 */
	private static int loginCallBackId=-1;
	private static int payCallBackId=-1;

	private static OnLoginProcessListener onLoginProcessListener;
	private static OnPayProcessListener onPayProcessListener;

	private static RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setEnableVirtualButton(false);
		super.onCreate(savedInstanceState);
		
		mActivity = this;
		mContext = this;
		// Static, so it outlives any one activity instance; MyHandler holds the activity only
		// weakly.
		handler = new MyHandler(mActivity);
		onLoginProcessListener = this;
		onPayProcessListener = this;
		requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
	}

	/**
	 * A WeakReference keeps queued messages from holding the activity; once it is collected,
	 * messages are dropped.
	 */
	static class MyHandler extends Handler{
		private WeakReference<Activity> activityReference;
		MyHandler(Activity activity) {
        	this.activityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast requires the handler to have been built with a ThirdActivity.
            ThirdActivity activity = (ThirdActivity) activityReference.get();
            if (activity != null) {
            	activity.handleMessage(msg);
            }
        }
	};

	private void handleMessage(Message msg) {
	}
	
	/**
	 * Stores a Lua function id for PayResult; it is released after its first use, so it must be
	 * set again before each payment.
	 */
	public static void setPayStateCallback( int payStateCallbackHandler)
	{
		payCallBackId = payStateCallbackHandler;
	}

	/**
	 * 第三方初始化账号密码
	 * */
	public static void initThirdSdk(String param) {
		if (param == null) {
			return;
		}
		// A missing key leaves the matching field null, and MiPush will then fail to encode it.
		Hashtable<String, String> table = ParseParamString.parse(param, ";");
		if (table == null) {
			return;
		}
		Appid = table.get("APP_ID");
		Appkey = table.get("APP_KEY");
		MipushUrl = table.get("MI_PUSH");
		AppName = table.get("APP_NAME");

		// Must run before the SDK's other calls, which is why it comes before logger and push
		// setup.
		MiCommplatform.getInstance().onUserAgreed(mActivity);//隐私声明

		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
			}
		});
		
        //初始化 SDK日志
        LoggerInterface newLogger = new LoggerInterface() {
        	@Override
        	public void setTag(String tag) {
        		Log.i("newLogger-setTag",tag);
        	}
        	@Override
        	public void log(String content, Throwable t) {
        		Log.i("newLogger-log",content+"---"+t);
        	}
        	@Override
        	public void log(String content) {
        		Log.i("newLogger-log",content);
        	}
        };
        // Routes push-library log output to logcat under the newLogger-* tags.
        Logger.setLogger(mActivity, newLogger);


		// 注册小米推送
        requestQueue = Volley.newRequestQueue(mActivity);
        // Uses the Appid and Appkey just parsed; requestQueue is created here, so MiPush depends
        // on initThirdSdk having run.
        MiPushClient.registerPush(mActivity,Appid,Appkey);
        // Subscribes to the fixed channel value, not to the topic field.
        MiPushClient.subscribe(mActivity, channel, null);
	}

	//请求权限
	private static final int REQUEST_PERMISSION_CODE = 123;

	/**
	 * param is not read; the login result arrives later in finishLoginProcess.
	 */
	public static void thirdLogin(String param,
								  int loginProcHandler) {

		// Set before miLogin starts so the id is in place when the listener fires.
		loginCallBackId = loginProcHandler;
		mActivity.runOnUiThread(new Runnable() {
				public void run() {
					MiCommplatform.getInstance().miLogin(mActivity, onLoginProcessListener);

				}
		});	
	}
	
	public static void on_pay_third(String param) {
		// Keys read: payment, wareId, wareName, price, playerId, orderId, tranFerData and
		// notifyUrl; any missing key becomes null.
		Hashtable<String, String> table = ParseParamString.parse(param, ";");
		if (table == null) {
			return;
		}
		// final so that the UI-thread Runnable below can capture it.
		final MiBuyInfo mMiBuyInfo = new MiBuyInfo();
		payment=table.get("payment"); //支付方式 
		wareid=table.get("wareId"); //计费点
		wareName=table.get("wareName");
		price=table.get("price");
		playId=table.get("playerId"); //playerId
		orderId=table.get("orderId"); //订单号
		tranferData=table.get("tranFerData"); //参数
		notifyUrldata=table.get("notifyUrl");
		
        // 游戏相关信息
        Bundle bundle = new Bundle();
        bundle.putString("balance", "0"); // 游戏币余额
        bundle.putString("vip", "0"); // VIP等级
        bundle.putString("lv", "0"); // 等级
        bundle.putString("partyName", "无"); // 帮派
        bundle.putString("roleName", "无"); // 角色名
        bundle.putString("roleId", playerid);  // 角色ID
        bundle.putString("serverName", "\u65e0\u2f95"); // 服务器名

        // Only tranFerData, orderId and wareId go into the purchase, with a count of 1; price and
        // wareName are only logged.
        mMiBuyInfo.setCpUserInfo(tranferData); // CP自定义订单参数
        mMiBuyInfo.setCpOrderId(orderId); // 商品订单号
        mMiBuyInfo.setProductCode(wareid); // 商品代码
        mMiBuyInfo.setCount(1); // 商品份数
        
        Log.i("TAG",payment+"--"+wareid+"--"+wareName+"--"+price+"--"+playId+"--"+orderId+"--"+tranferData+"--"+notifyUrldata);
        Log.i("TAG",mMiBuyInfo.toString()+"---");
        
        mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The outcome is delivered to finishPayProcess on this instance's listener.
				MiCommplatform.getInstance().miUniPay(mActivity, mMiBuyInfo, onPayProcessListener);			
			}
		});
	}
	
	/**
	 * Tags later crash reports with the player id and the gitCode value.
	 */
	public static void extra_interface(String param) {
		if (param == null) {
			return;
		}
		Hashtable<String, String> table = ParseParamString.parse(param, ";");
		if (table == null) {
			return;
		}
		String pid = table.get("playerId");
		String gitVersion = table.get("gitCode");
        CrashReport.setUserId(pid);
        CrashReport.putUserData(mContext, "gitVersion", gitVersion);
		
	}

	public static void extra_interface_with_callback(String param, int callbackHandler) {
		if (param == null) {
			return;
		}
		Hashtable<String, String> table = ParseParamString.parse(param, ";");
		if (table == null) {
			return;
		}
		if (table.containsKey("extraIntent")) {
			String extraIntent = table.get("extraIntent");
			if (extraIntent != null) {
				if (extraIntent.equals("realName")) {
				}
			}
		}
	}
	
	/**
	 * Reports a login: stores the player id, submits role data, records tracking and may register
	 * the push token with the game server.
	 */
	public static void thirdLoginStatistics(String param) {
		
		if (param == null) {
			return;
		}
		Hashtable<String, String> table = ParseParamString.parse(param, ";");
		if (table == null) {
			return;
		}
		playerid = table.get("playerId");

        // Every name, server and zone field carries the player id, and the level is fixed at "1".
        RoleData mRoleData = new RoleData();
        mRoleData.setLevel("1"); // 角色等级
        mRoleData.setRoleName(playerid); // 角色名称(账号)
        mRoleData.setServerId(playerid); // 服务器ID
        mRoleData.setServerName(playerid); // 所在服务器名称
        mRoleData.setZoneId(playerid);
        mRoleData.setZoneName(playerid);
        MiCommplatform.getInstance().submitRoleData(mActivity, mRoleData);
        
		Tracking.setLoginSuccessBusiness(playerid);
		
		// Both values come from DemoMessageReceiver; isEmpty treats a null reid as empty, so
		// MiPush is skipped until a registration id exists.
		reid=DemoMessageReceiver.getmRegId();
		topic=DemoMessageReceiver.getmTopic();
		
		//注册小米推送
		if(!TextUtils.isEmpty(reid)){
			MiPush(reid,playerid,topic);
			Log.i("Tag--Mipush--reid",reid+"---"+topic);
		}
	}
	
	/**
	 * Like thirdLoginStatistics but also sets roleId, does not keep the player id and sends no
	 * push registration.
	 */
	public static void thirdRegisterStatistics(String param) {
		if (param == null) {
			return;
		}
		Hashtable<String, String> table = ParseParamString.parse(param, ";");
		if (table == null) {
			return;
		}
		String pId = table.get("playerId");
        RoleData mRoleData = new RoleData();
        mRoleData.setLevel("1"); // 角色等级
        mRoleData.setRoleId(pId);  // 角色ID
        mRoleData.setRoleName(pId); // 角色名称(账号)
        mRoleData.setServerId(pId); // 服务器ID
        mRoleData.setServerName(pId); // 所在服务器名称
        mRoleData.setZoneId(pId);
        mRoleData.setZoneName(pId);
        MiCommplatform.getInstance().submitRoleData(mActivity, mRoleData);
        
		Tracking.setRegisterWithAccountID(pId);
	}
	
	public static void thirdPayStatistics(String param) {
		if (param == null) {
			return;
		}
		Hashtable<String, String> table = ParseParamString.parse(param, ";");
		if (table == null) {
			return;
		}
	}

	// 额外函数

	private static void loginResult(String openid, String session, String result, String msg) {
		// Builds e.g. {"openid":uid,"token":session,"result":"0","msg":"登录成功"}; result is "0" for
		// success and "1" for cancel. If put throws, Lua gets no callback.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("openid", openid);
			jsonObject.put("token", session);
			jsonObject.put("result", result);
			jsonObject.put("msg", msg);
			loginParam = jsonObject.toString();
			Log.e("loginParam", loginParam);
			CallBackForCocos2dx(loginParam, loginCallBackId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the last JSON sent to Lua for a payment.
	 */
	private static String payParam = "";
	/**
	 * Maps "0" to 支付成功, "-2" to 支付取消 and anything else to 未知状态. For example,
	 * finishPayProcess(-18003) calls PayResult("-2"), which sends
	 * {"Payment":payment,"ErrCode":"-2","Result":"支付取消"}.
	 */
	public static void PayResult(String errCode) {
		String result = "";
		if ("0".equals(errCode))
	    { 
			result = "支付成功";
	    }
		else if ("-2".equals(errCode)) 
		{
			result = "支付取消";
		}
		else 
		{
			result = "未知状态";
		}
		
		JSONObject jsonObject = new JSONObject();
        try {
        	jsonObject.put("Payment", payment);
            jsonObject.put("ErrCode", errCode);
            jsonObject.put("Result", result);

            payParam = jsonObject.toString();          
            Log.e("支付结果", payParam);
            CallBackForCocos2dx(payParam,payCallBackId);
        } catch (JSONException e) {
			e.printStackTrace();
		}
    }

	private static void CallBackForCocos2dx(final String jsonStr, final int callbackHandler) {
		// Lua functions must be called on the GL thread, so the call is posted there instead of
		// run on the caller's thread.
		Cocos2dxHelper.runOnGLThread(new Runnable() {
	        @Override
	        public void run() {
	        	if (callbackHandler > 0) {
	        		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackHandler, jsonStr);
	        		// Each registered function is released after one call, so Lua must register a
	        		// new handler before the next request.
	        		Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackHandler);
	        	}
	        }
		});
	}

	/**
	 * Also set by thirdLogin from its second argument; whichever call runs last wins.
	 */
	public static void setThirdLoginCallback(int callbackHandler) {
		loginCallBackId = callbackHandler;
		Log.e("登录回调", ""+loginCallBackId);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void finishLoginProcess(final int code, final MiAccountInfo accountInfo) {
		// Moves to the UI thread before building the result, which CallBackForCocos2dx then passes
		// to the GL thread.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (code) {
					case 0: {				
						loginResult(accountInfo.getUid(), accountInfo.getSessionId(), "0", "登录成功");
						Log.i("TAG","登录成功");
						break;
					}
					case -12: {
						loginResult("", "", "1", "取消登录");
						Log.i("TAG","取消登录");
						break;
					}
					case -102: {
						Log.i("TAG","登录失败");
						break;
					}
					case -18006: {
						Log.i("TAG","登录操作正在进行中");
						break;
					}
					default:
						Log.i("TAG","登录失败");
						break;
				}		
			}
		});		
	}

	@Override
	public void finishPayProcess(int code) {
		  switch (code) {
		  // 支付成功
		  case 0:
			  PayResult("0");
			  Log.i("TAG","1111");
			  break;
		  case -12: 
		  	  Log.i("TAG","2222");
	          break;
		  // 用户取消支付
		  case -18003: 
			  PayResult("-2");
			  Log.i("TAG","4444");
			  break;
		  case -18004: 
			  Log.i("TAG","3333");
			  break;
		  case -18005: 
			  Log.i("TAG","5555");
			  break;
		  case -18006: 
			  Log.i("TAG","6666");
		  		break;
		  case -102: 
			  Log.i("TAG","7777");
		  		break;
		  default:
			  Log.i("TAG","8888");
			  break; 
		  } 
		Log.i("TAG","code---"+code);
		
	}
	
	/**
	 * Shows the SDK exit flow; the process ends only when the listener reports 10001, and any
	 * other code returns to the game.
	 */
	public static void thirdExitGame() {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				MiCommplatform.getInstance().miAppExit(mActivity, new OnExitListner() {
					
					// 10001 -> 退出游戏
					@Override
					public void onExit(int code) {
						if (code == 10001) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				});
				
			}
		});
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only this request code is handled; results for any other code are ignored here.
		if(requestCode == REQUEST_PERMISSION_CODE){
			// Both branches run the same start-up, so tracking, account loading and share folders
			// are set up whether or not permission was granted, even when grantResults is empty.
			if (grantResults.length > 0) {
				 //存储权限
				Tracking.initWithKeyAndChannelId(mActivity, trappkey, channel);
				// accFileService, readSdcardAccount and initShareFolder are inherited from
				// LuaFuncCallActivity.
				accFileService = new AccountFileService(mActivity);
				readSdcardAccount();
				LoginInfo.init(mActivity);
				initShareFolder(FIXED_SHARE_IMGS);
            }else{
				Tracking.initWithKeyAndChannelId(mActivity, trappkey, channel);
		        accFileService = new AccountFileService(mActivity);
		        readSdcardAccount();
		  		LoginInfo.init(mActivity);
		  		initShareFolder(FIXED_SHARE_IMGS);
		  	}
		}
	}
	/**
	 * Asset file names passed to initShareFolder during permission handling.
	 */
	public static final String[] FIXED_SHARE_IMGS = new String[]{
		"brand.png" // "brand.png"是在assets的路径下的一个固定的图片名字
	};

	/**
	 *注册小米的推送
	 **/
	
	public static void MiPush(String token,String playerid,String topic) {
		if(!TextUtils.isEmpty(token)){
			String url_Mipush = "";
			try {
				// MipushUrl must already end in a query separator. Token is added without
				// encoding, while the other values are UTF-8 encoded. If encoding throws, the
				// error is swallowed and url_Mipush stays empty.
				url_Mipush = MipushUrl+"channel="+  URLEncoder.encode(AppName,"utf-8")+"&appid="+URLEncoder.encode(Appid,"utf-8")+"&token="+token+"&playerId="+URLEncoder.encode(playerid,"utf-8")+"&topic="+URLEncoder.encode(channel,"utf-8");
			}catch (Exception e) {
				
			}
			Log.i("TAG--MIpush",url_Mipush);		
			// A GET whose response and error are both ignored; nothing reaches Lua either way.
			StringRequest request = new StringRequest(Request.Method.GET, url_Mipush,
					new Response.Listener<String>(){
							public void onResponse(String response){
								
							}
					},
					new Response.ErrorListener(){
						public void onErrorResponse(VolleyError error) {
						
						}
					   });
			// Needs requestQueue from initThirdSdk.
			requestQueue.add(request); 
		}	
	}
}
