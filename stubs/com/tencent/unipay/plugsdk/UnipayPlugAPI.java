// Stand-in for the Unipay billing SDK (com.tencent.unipay.plugsdk), a billing service that can't be
// had here. It takes no payment: every SaveGoods answers the callback unpaid (resultCode -1).
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

public class UnipayPlugAPI {

	private static final String TAG = "UnipayPlugAPI";

	private IUnipayServiceCallBack callBack;
	private boolean bound;
	private String env;
	private String offerId;
	private boolean logEnable;

	/**
	 * The context is ignored; nothing here talks to a billing service.
	 */
	public UnipayPlugAPI(Context context) {
	}

	public void bindUnipayService() {
		// Only sets the flag isBound reports; unlike the Unipay SDK, no service connection is
		// made.
		bound = true;
	}

	public void unbindUnipayService() {
		bound = false;
	}

	/** Whether the billing service is bound now. */
	public boolean isBound() {
		return bound;
	}

	public void setCallBack(IUnipayServiceCallBack callBack) {
		this.callBack = callBack;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public void setLogEnable(boolean logEnable) {
		this.logEnable = logEnable;
	}

	public void SaveGoods(String openId, String payToken, String acctType, String keyType, String zoneId,
			String platCode, String pfKey, String tokenUrl, byte[] appResData, String appMetaData)
			throws RemoteException {
		if (logEnable) {
			Log.i(TAG, "SaveGoods env=" + env + " offerId=" + offerId + " openId=" + openId + " order=" + tokenUrl
					+ " icon=" + appResData.length + " bytes");
		}
		callBack.UnipayCallBack(-1, 0, 0, 0, 0, "unpaid", "");
	}

}
