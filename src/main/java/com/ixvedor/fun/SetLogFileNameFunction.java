/*
 * Points StaticSimple's log file at the name given in the first argument, resolved against the
 * external storage root, and always returns null.
 */
package com.ixvedor.fun;

import android.os.Environment;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixvedor.ExtensionInstance;
import com.ixvedor.utils.StaticSimple;

import java.io.File;

public class SetLogFileNameFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			// The name is taken relative to this directory, so "logs/a.txt" names a file in its
			// logs subfolder.
			File sdCardDir = Environment.getExternalStorageDirectory();
			StaticSimple.setLogFile(new File(sdCardDir, args[0].getAsString()));
		} catch (Exception e) {
			ExtensionInstance.context().debuMessage("SetLogFileNameFunction.call Exception "+e.toString());
		}
		return null;
	}

}
