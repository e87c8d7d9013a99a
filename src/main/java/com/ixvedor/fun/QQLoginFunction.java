/*
 * Logs the user in through the Tencent SDK when called from ActionScript and reports the outcome
 * as a LOGIN_QQ status event carrying JSON. On a "first" call it may answer from a recent cached
 * login record in the app's files directory instead of starting a login. Otherwise, if either
 * agent app is installed, it starts SomeActivity and leaves a handler there that runs the login
 * with that activity, so the SDK result comes back through SomeActivity.onActivityResult; without
 * one, login runs on the host activity. The listener copies the response into this object's
 * fields, dispatches it from a queued task, and writes the same JSON to the cache file.
 */
package com.ixvedor.fun;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixvedor.ExtensionInstance;
import com.ixvedor.utils.StaticSimple;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginFunction implements FREFunction {
	/**
	 * These fields are filled by the listener's onComplete and read by the task it queues. They
	 * live on this function object across calls, so a key missing from one response leaves the
	 * value from an earlier one.
	 */
	private String __openId = null;
	private String __clentId = null;
	private String __token = null;
	private String __expiresIn = null;
	private String __pfkey = null;
	private String __paytoken = null;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.e("info", "start login");


		String clentId = null;
		String scope = null;
		boolean first = false;

		try {
			// The arguments are a flag allowing the cached login, the app id used to create the
			// Tencent instance, and the permission scope passed to login. If a read throws, the
			// later values keep their defaults (first false, null strings) and the call still goes
			// on.
			first = args[0].getAsBool();
			clentId = args[1].getAsString();
			scope = args[2].getAsString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The Tencent instance lives on the extension context and is made once. Later calls reuse
		// it even with another app id, and __clentId is set only on the call that creates it, so
		// it is null in the JSON for a function object that did not.
		if (ExtensionInstance.context().tencent == null){
			__clentId = clentId;
			ExtensionInstance.context().tencent = Tencent.createInstance(__clentId, ExtensionInstance.context()
					.getActivity().getApplicationContext());
		}

		if (first) {
			File dataDir = ExtensionInstance.context().getActivity().getFilesDir();//获取应用私有目录
			// qm.data holds the JSON last written by the success task below, including "time" in
			// whole seconds.
			File f = new File(dataDir, "qm.data");
			if (f.exists()) {
				String loginStr = StaticSimple.readFile(f);
				JSONObject ret = null;
				try {
					ret = new JSONObject(loginStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (ret != null) {
					int time = -1;
					try {
						// A missing or non-integer "time" leaves time at -1, which skips the
						// cache.
						time = ret.getInt("time");
					} catch (JSONException e) {
						Log.e("info", "loginFirst:" + e.getStackTrace().toString());
						StaticSimple.systemLog("loginFirst:" + e.getStackTrace().toString());
					}
					if (time > 0) {
						Date date = new Date();
						long utcDate = date.getTime();
						// Now is taken in seconds, and the cache counts only if it was written
						// under 3600 seconds ago. For example, time 1000 with now 4000 gives 3000
						// and is used, while now 4700 gives 3700 and falls through to a fresh
						// login.
						double litime = 0.001 * utcDate;
						if ((litime - time) < 60 * 60) {
							final String loginData = ret.toString();
							// Only a record holding both pay keys is replayed. The event is sent
							// from a queued task while this call returns null at once, without
							// touching the SDK.
							if(ret.has("paytoken") && ret.has("pfkey")) {
								ExtensionInstance.context().addTask(new Runnable() {
									public void run() {
										try {
											Log.i("loginInfo", "cached login data");
											ExtensionInstance.context().dispatchStatusEventAsync(ExtensionEvent.LOGIN_QQ, loginData);
										} catch (Exception e) {
										}
									}
								});
								return null;
							}
						}
					}
				}
			}
		}

		// Each callback first finishes the helper activity, if one is open, and then queues its
		// dispatch on the extension context's task queue.
		IUiListener listener = new IUiListener() {
			@Override
			public void onComplete(JSONObject response) {
				Log.e("info", "login return -----------------------------");
				removeActivity();
				try {
					// All reads share one try, in the order access_token, openid, expires_in,
					// pfkey, pay_token. The first missing key skips the rest, but the success
					// event is still sent.
					__token = response.getString("access_token");
					__openId = response.getString("openid");
					__expiresIn = response.getString("expires_in");

					__pfkey = response.getString("pfkey");
					__paytoken = response.getString("pay_token");
				} catch (Exception e) {
					Log.e("info", "loginOnSuc0:" + e.getMessage());
					StaticSimple.systemLog("loginOnSuc0:" + e.getMessage());
				}

				ExtensionInstance.context().addTask(new Runnable() {
					public void run() {
						try {
							Log.e ("info", "loginStart");
							StaticSimple.systemLog ("loginStart");
							JSONObject ret = new JSONObject ();
							// Result 1 marks success. onError sends 0 and onCancel sends -1, each
							// with no other keys.
							ret.put("result", 1);
							ret.put("openId", __openId);
							ret.put("token", __token);
							ret.put("expiresIn", __expiresIn);
							ret.put("clentId", __clentId);
							Date date=new Date();
							// Milliseconds are truncated to whole seconds, the unit the cache
							// check above compares against.
							int time=(int) ((date.getTime())*0.001);
							ret.put("time", time);
							ret.put("pfkey", __pfkey);
							ret.put("paytoken", __paytoken);
							StaticSimple.systemLog("put values");
							ExtensionInstance.context().dispatchStatusEventAsync(ExtensionEvent.LOGIN_QQ, ret
									.toString());
							StaticSimple.systemLog("dispatch login");
							// The file is written only after the dispatch, so a failure while
							// writing it is logged but does not stop the event.
							File dataDir = ExtensionInstance.context().getActivity().getFilesDir();//获取应用私有目录
							File f = new File (dataDir, "qm.data");
							StaticSimple.writeToFile (f, ret.toString (), false);
							StaticSimple.systemLog("write qm.data");
						}catch (Exception e){
							Log.e("info", "loginOnSuc1:" + e.getStackTrace().toString());
							StaticSimple.systemLog("loginOnSuc1:" + e.getStackTrace().toString());
						}
					}
				});
			}

			@Override
			public void onCancel() {
				removeActivity();
				ExtensionInstance.context().addTask(new Runnable() {
					public void run() {
						// The second removeActivity inside the task does nothing once the first
						// has cleared SomeActivity.it.
						removeActivity();
						try {
							JSONObject ret = new JSONObject();
							ret.put("result", -1);
							ExtensionInstance.context().dispatchStatusEventAsync(ExtensionEvent.LOGIN_QQ, ret
									.toString());
						} catch (Exception e) {
							Log.e("info", "loginonCancel:" + e.getStackTrace().toString());
							StaticSimple.systemLog("loginonCancel:" + e.getStackTrace().toString());
						}
					}
				});
			}

			@Override
			public void onError(UiError error) {
				removeActivity();
				ExtensionInstance.context().addTask(new Runnable() {
					public void run() {
						try {
							JSONObject ret = new JSONObject();
							ret.put("result", 0);
							ExtensionInstance.context().dispatchStatusEventAsync(ExtensionEvent.LOGIN_QQ, ret
									.toString());
						} catch (Exception e) {
							ExtensionInstance.context().debuMessage("loginOnFail:" + e.getStackTrace().toString());
						}
					}
				});
			}
		};


		// The scope is copied into a final local so the anonymous handler below can capture it.
		final String __scope = scope;

		Log.e("info", "start login-----------------");
		StaticSimple.systemLog("start login-----------------");


		// Each check resolves the agent activity inside one package. Either one being present
		// selects the helper-activity route.
		if (checkHasQzone(ExtensionInstance.context().getActivity()) || checkHasQQMobile(ExtensionInstance.context()
				.getActivity())) {

			Log.e("info", "hasQzone-----------------true");
			final Intent startActivityIntent = new Intent(ExtensionInstance.context().getActivity(), SomeActivity.class);

			// The handler must be stored before startActivity, because SomeActivity.onCreate runs
			// it once and then clears it.
			SomeActivity.creatHandler = new ICreatHandler() {
				public void doCreatHandler() {

					Log.e("info", "show login:" + SomeActivity.it);
					StaticSimple.systemLog("show login:" + SomeActivity.it);
					// From inside the helper, this opens another SomeActivity for result with
					// request code 999999 before calling login. That new instance finds
					// creatHandler already cleared, so it does not log in again.
					SomeActivity.it.startActivityForResult(startActivityIntent, 999999);

					Log.e("info", "show result");
					StaticSimple.systemLog("show result");
					// Login takes the helper as its activity, so the SDK's activity result is
					// forwarded by SomeActivity.onActivityResult.
					ExtensionInstance.context().tencent.login(SomeActivity.it, __scope, listener);
				}
			};
			Log.e("info", "creat some-----------------");
			StaticSimple.systemLog("creat some-----------------");
			ExtensionInstance.context().getActivity().startActivity(startActivityIntent);
		} else {

			Log.e("info", "hasQzone-----------------false");
			Log.e("info", "show login:" + SomeActivity.it);
			StaticSimple.systemLog("show login:" + SomeActivity.it);

			Log.e("info", "show result");
			StaticSimple.systemLog("show result");
			// With neither app present, login runs on the host activity and no helper is started.
			ExtensionInstance.context().tencent.login(ExtensionInstance.context().getActivity(), __scope, listener);
		}
		Log.e("info", "creat some-----------------");
		StaticSimple.systemLog("creat some-----------------");
		return null;
	}


	/**
	 * 判断是否安装了QQ空间
	 *
	 * @param context 上下文
	 * @return true：已安装 false：未安装
	 */
	private boolean checkHasQzone(Context context)
	{
		Intent intent = new Intent();
		intent.setClassName("com.qzone", "com.tencent.open.agent.AgentActivity");
		// resolveActivity returns null when no installed package exposes that component. This
		// check passes flags 0, while the mobile check uses MATCH_DEFAULT_ONLY.
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
		if (resolveInfo != null)
			return true;
		return false;
	}


	/**
	 * 判断是否安装了手机QQ
	 *
	 * @param context 上下文
	 * @return true：已安装 false：未安装
	 */
	private boolean checkHasQQMobile(Context context)
	{
		Intent intent = new Intent();
		intent.setClassName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity");
		// A null ResolveInfo means the component is not available, and the outcome is logged
		// either way.
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean hasQQ = false;
		if (resolveInfo != null)
			hasQQ = true;
		Log.e("info", "has mobile QQ:" + Boolean.toString(hasQQ));
		return hasQQ;
	}



	/**
	 * Finishes the SomeActivity instance held in the static field and clears it, so repeated calls
	 * do nothing. Exceptions from finish are logged and not thrown.
	 */
	private void removeActivity() {

		try {
			if (SomeActivity.it != null) {
				SomeActivity.it.finish();
				SomeActivity.it = null;
				Log.e("info", "finished");
				StaticSimple.systemLog("finished");
			}
		} catch (Exception e) {
			Log.e("info", "finish error" + e.getMessage());
			StaticSimple.systemLog("finish error" + e.getMessage());
		}
	}
}
