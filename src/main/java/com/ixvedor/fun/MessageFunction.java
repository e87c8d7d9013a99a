/*
 * Shows the first argument as a long Android toast on the context's activity; any failure,
 * including a missing argument, is only reported through debuMessage.
 */
package com.ixvedor.fun;

import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixvedor.ExtensionInstance;

public class MessageFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			final String msg=args[0].getAsString();
			Toast.makeText(context.getActivity(), msg,Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			ExtensionInstance.context().debuMessage("MessageFunction.call IllegalStateException");
		}
		return null;
	}

}
