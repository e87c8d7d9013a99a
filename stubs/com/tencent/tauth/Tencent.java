// Stand-in for the QQ sign-in and sharing SDK (com.tencent.tauth), a sign-in service that can't be
// had here; it knows no user of its own. login and story open the QQ (or Qzone) app's agent
// activity for result, when the device has one, and the app's answer comes back through
// onActivityResult: RESULT_OK with the response JSON in the extra "response" completes the request
// (a login keeps the session that the answer holds), RESULT_CANCELED cancels it, anything else is
// an error. There is no web sign-in: without either app, a request fails at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final String[] AGENT_PACKAGES = { "com.tencent.mobileqq", "com.qzone" };
	private static final String AGENT_ACTIVITY = "com.tencent.open.agent.AgentActivity";
	private static final int REQUEST_LOGIN = 11001;
	private static final int REQUEST_STORY = 11002;

	private final String appId;
	private String openId;
	private String accessToken;
	private long expiresAt;
	private IUiListener pendingListener;
	private int pendingRequest;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		// The context is ignored in this stub; the QQ SDK builds its instance with it.
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		Intent request = new Intent().putExtra("app_id", appId).putExtra("scope", scope);
		ask(activity, request, REQUEST_LOGIN, listener);
	}

	public void story(Activity activity, Bundle params, IUiListener listener) {
		Intent request = new Intent().putExtra("app_id", appId).putExtras(params);
		ask(activity, request, REQUEST_STORY, listener);
	}

	private void ask(Activity activity, Intent request, int requestCode, IUiListener listener) {
		for (String agentPackage : AGENT_PACKAGES) {
			request.setClassName(agentPackage, AGENT_ACTIVITY);
			if (activity.getPackageManager().resolveActivity(request, 0) != null) {
				pendingListener = listener;
				pendingRequest = requestCode;
				activity.startActivityForResult(request, requestCode);
				return;
			}
		}
		listener.onError(new UiError(-1, "neither QQ nor Qzone is installed"));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		IUiListener listener = pendingListener;
		if (listener == null || requestCode != pendingRequest) {
			return;
		}
		pendingListener = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
			return;
		}
		JSONObject response;
		try {
			if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("response") == null) {
				throw new JSONException("no answer, result " + resultCode);
			}
			response = new JSONObject(data.getStringExtra("response"));
		} catch (JSONException e) {
			listener.onError(new UiError(resultCode, e.getMessage()));
			return;
		}
		if (requestCode == REQUEST_LOGIN) {
			openId = response.optString("openid", null);
			accessToken = response.optString("access_token", null);
			expiresAt = System.currentTimeMillis() + 1000 * response.optLong("expires_in");
		}
		listener.onComplete(response);
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public String getOpenId() {
		return openId;
	}

	public void logout(Context context) {
		// The context goes unused; only this object's session fields are cleared.
		openId = null;
		accessToken = null;
		expiresAt = 0;
	}

}
