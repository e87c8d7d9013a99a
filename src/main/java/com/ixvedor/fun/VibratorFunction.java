/*
 * Handles an extension call by looking up the system vibrator, storing it on the extension
 * context, and vibrating for the number of milliseconds given as the first argument's integer
 * value.
 */
package com.ixvedor.fun;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixvedor.ExtensionContext;
import com.ixvedor.ExtensionInstance;

public class VibratorFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		Activity act = context.getActivity();
		ExtensionContext ec=(ExtensionContext) context;
		ec.vibrator=(Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
		
		try {
			// A missing first argument or a non-integer value throws here, and the exception is
			// only logged.
			ec.vibrator.vibrate(args[0].getAsInt());
		} catch (Exception e) {
			ExtensionInstance.context().debuMessage("VibratorFunction.call Exception "+e.toString());
		}
		return null;
	}

}
