/*
 * Publishes a story through the shared Tencent session, using title, comment, summary and images
 * taken from the launch intent's extras. The activity finishes itself when the SDK reports
 * completion, cancel or error. It also finishes at once when there is no instance, no valid
 * session or no open id. Activity results are forwarded to the Tencent instance.
 */
package com.ixvedor.fun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixvedor.ExtensionInstance;
import com.ixvedor.utils.StaticSimple;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ShareActivity extends Activity {
	private static final String TAG = ShareActivity.class.getName();

	public static ICreatHandler creatHandler;
	public static Activity it;

	public ShareActivity() {
		// The static it always points at the most recently constructed instance.
		it = this;
		Log.e(TAG, "ShatrActivity Constructor called, 初始化..");
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.e(TAG, "onCreate called..");
		StaticSimple.systemLog("onSomeActivityCreated");


		// Extras must be present on the starting intent; a missing key reads as null.
		Bundle extras = getIntent().getExtras();

		String title = extras.getString("title", null);
		String link = extras.getString("link", null);
		String comment = extras.getString("comment", null);
		String summary = extras.getString("summary", null);
		String images = extras.getString("images", null);

		final Bundle shareParams = new Bundle();
		shareParams.putString("title", title);
		// The comment is sent under "description", and images go under "pics" as a single string.
		shareParams.putString("description", comment);
		shareParams.putString("summary",summary);
		shareParams.putString("pics",images);


		if (ExtensionInstance.context().tencent != null
				&& ExtensionInstance.context().tencent.isSessionValid()
				&& ExtensionInstance.context().tencent.getOpenId() != null) {
			Log.i("share info","校验通过");
			ExtensionInstance.context().tencent.story(ShareActivity.this, shareParams, new IUiListener() {
				@Override
				public void onCancel()
				{
					Log.e("share", "user cancel");
					removeActivity();
				}
				@Override
				public void onComplete(JSONObject response)
				{
					Log.i("share", response.toString());
					removeActivity();
				}
				@Override
				public void onError(UiError e)
				{
					Log.e("share", e.toString());
					removeActivity();
				}
			});
		}else {
			removeActivity();
		}


	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult called..");
		StaticSimple.systemLog("onActivityResult:"+requestCode);
		Log.i("info", "ShareActivity Result End");
		// The Tencent instance is assumed to exist here, because every result is forwarded to it.
		ExtensionInstance.context().tencent.onActivityResult(requestCode, resultCode, data);
	}
	private void removeActivity() {
		try {
			finish();
			Log.e("share info", "finished");
			StaticSimple.systemLog("finished");
		} catch (Exception e) {
			Log.e("share info", "finish error" + e.getMessage());
			StaticSimple.systemLog("finish error" + e.getMessage());
		}
	}
}
