/*
 * Signs the user out of the Tencent SDK instance shared on the extension context. If no login has
 * created that instance yet, it is first made from the app id in the first argument. Failures are
 * printed, and the call returns null.
 */
package com.ixvedor.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixvedor.ExtensionInstance;
import com.tencent.tauth.Tencent;

public class QQLogoutFunction implements FREFunction {

	private String __openId = null;
	private String __clentId = null;
	private String __token = null;
	private String __expiresIn = null;


	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String clientId = null;
		try {
			clientId = args[0].getAsString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The instance is created lazily, as in login: an existing one is reused and the passed id
		// is then ignored.
		if (ExtensionInstance.context().tencent == null) {
			__clentId = clientId;
			ExtensionInstance.context().tencent = Tencent.createInstance(__clentId, ExtensionInstance.context()
					.getActivity().getApplicationContext());
		}
		try {
			ExtensionInstance.context().tencent.logout(ExtensionInstance.context().getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
