/*
 * Reads a named file from the app's private files directory and returns its contents through
 * StaticSimple.readFile, or null.
 */
package com.ixvedor.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixvedor.ExtensionInstance;
import com.ixvedor.utils.StaticSimple;

import java.io.File;

public class LocalReadFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		if (args.length >= 1)
			try {
				String name=args[0].getAsString();
				File file = ExtensionInstance.context().getActivity()
						.getFileStreamPath(name);
				// A missing file is created empty and null is returned, so a first read and a
				// failed read both give null.
				if (!file.exists()) {
					file.createNewFile();
					return null;

				}else{
					return FREObject.newObject(StaticSimple.readFile(file));
					
				}
			} catch (Exception e) {
				ExtensionInstance.context().debuMessage("LocalReadFunction.call Exception"+e.toString());
				
			}
		return null;
	}

}
