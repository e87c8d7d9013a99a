/*
 * Forwards the first argument as a string to StaticSimple.log and reports read failures through
 * the shared context's debuMessage. With no arguments it does nothing, and it always returns null.
 */
package com.ixvedor.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixvedor.ExtensionInstance;
import com.ixvedor.utils.StaticSimple;

public class LogFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] logs) {
		if (logs.length >= 1)
			try {
				StaticSimple.log(logs[0].getAsString());
			} catch (Exception e) {
				ExtensionInstance.context().debuMessage("LogFunction.call Exception"+e.toString());
				
			}
		return null;
	}

}
