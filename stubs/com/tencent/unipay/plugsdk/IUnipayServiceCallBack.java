// Stand-in for the Unipay billing SDK (com.tencent.unipay.plugsdk), a billing service that can't be
// had here. The billing service calls this back with the outcome of a purchase.
package com.tencent.unipay.plugsdk;

import android.os.Binder;
import android.os.RemoteException;

public interface IUnipayServiceCallBack {

	void UnipayNeedLogin() throws RemoteException;

	void UnipayCallBack(int resultCode, int payChannel, int payState, int providerState, int saveNum,
			String resultMsg, String extendInfo) throws RemoteException;

	/**
	 * Unlike an AIDL-generated Stub, this one has no asInterface or onTransact.
	 */
	abstract class Stub extends Binder implements IUnipayServiceCallBack {
	}

}
