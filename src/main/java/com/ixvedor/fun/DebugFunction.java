/*
 * Passes the first argument, read as a boolean, to the shared context's setDebug; a missing or
 * unreadable argument is silently ignored.
 */
package com.ixvedor.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixvedor.ExtensionInstance;

public class DebugFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			ExtensionInstance.context().setDebug(args[0].getAsBool());
		} catch (Exception e) {
			
		}
		return null;
	}

}
