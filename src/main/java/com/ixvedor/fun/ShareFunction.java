/*
 * Shares a story through the Tencent SDK from five string arguments: title, link, comment, summary
 * and images. When either agent app is installed, it starts SomeActivity and leaves a handler that
 * runs from the helper's onCreate. That handler calls story with the helper as the activity only
 * when the session is valid and has an open id, so results come back through
 * SomeActivity.onActivityResult. The listener only logs and finishes the helper, so nothing is
 * reported to ActionScript. The call returns null on every path.
 */
package com.ixvedor.fun;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixvedor.ExtensionContext;
import com.ixvedor.ExtensionInstance;
import com.ixvedor.utils.StaticSimple;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ShareFunction implements FREFunction {
	/**
	 * These fields hold the latest call's arguments; link is logged but not placed in the share
	 * bundle.
	 */
	private String title = null ;
	private String link = null ;
	private String comment = null ;
	private String summary = null ;
	private String images = null ;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {


		// The fields are instance state, so a call whose reads fail shares nothing rather than
		// the previous call's values.
		try {
			title  = args[0].getAsString();
			link   = args[1].getAsString();
			comment = args[2].getAsString();
			summary = args[3].getAsString();
			images = args[4].getAsString();
		} catch (Exception e) {
			ExtensionInstance.context().debuMessage("share error:"+e.getMessage());
			Log.e("share error",e.getMessage());
			return null;
		}


		Log.i("share info", "title:" + title + ",link:" + link + ",comment:" + comment + ",summary:" + summary +
				",image:" + images);
		// The listener is created before the branch so the helper handler and the direct story
		// call both use it.
		IUiListener listener = new IUiListener() {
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
		};

		// The bundle is final so the handler can capture it; comment goes under "description".
		final Bundle shareParams = new Bundle();
		shareParams.putString("title", title);
		shareParams.putString("description", comment);
		shareParams.putString("summary",summary);
		shareParams.putString("pics",images);


		Intent startActivityIntent = new Intent(ExtensionInstance.context().getActivity(), SomeActivity.class);

		if(checkHasQzone(ExtensionInstance.context().getActivity()) || checkHasQQMobile(ExtensionInstance
				.context().getActivity())){
			Log.i("share info", "has QZone or QQMobile");
			// The handler is set before startActivity, because SomeActivity.onCreate runs it once
			// and then clears it.
			SomeActivity.creatHandler = new ICreatHandler() {
				public void doCreatHandler() {

					Log.e("info", "show share:" + SomeActivity.it);
					if (ExtensionInstance.context().tencent != null
							&& ExtensionInstance.context().tencent.isSessionValid()
							&& ExtensionInstance.context().tencent.getOpenId() != null) {
						Log.i("share info","校验通过");
						ExtensionInstance.context().tencent.story(SomeActivity.it, shareParams, listener);
					}else {
						// Without a valid session the helper is finished at once and nothing is
						// shared.
						removeActivity();
					}
				}
			};
			Log.e("info", "creat some-----------------");
			StaticSimple.systemLog("creat some-----------------");
			ExtensionInstance.context().getActivity().startActivity(startActivityIntent);
		}else{
			Log.i("share info", "not have QZone or QQMobile");
			ExtensionContext ec = ExtensionInstance.context();
			// Without either app, the story is shown on the host activity with no session check,
			// once login or logout has made the Tencent instance.
			if (ec.tencent != null)
				ec.tencent.story(ec.getActivity(), shareParams, listener);
		}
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
		// Flags 0 here, against MATCH_DEFAULT_ONLY in the mobile check; a null ResolveInfo means
		// the component is not installed.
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
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean hasQQ = false;
		if (resolveInfo != null)
			hasQQ = true;
		Log.e("info", "has mobile QQ:" + Boolean.toString(hasQQ));
		return hasQQ;
	}
	/**
	 * Finishes the helper held in SomeActivity.it and clears the field, so it does nothing when
	 * that field is already null, as on the direct story path.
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
