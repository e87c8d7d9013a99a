/*
 * Writes the second argument as text into the file named by the first argument, in the app's
 * private files directory, through StaticSimple.writeToFile; it always returns null.
 */
package com.ixvedor.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixvedor.ExtensionInstance;
import com.ixvedor.utils.StaticSimple;

import java.io.File;

public class LocalWriteFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		if (args.length >= 2)
			try {
				String name=args[0].getAsString();
				String str=args[1].getAsString();
				File file = ExtensionInstance.context().getActivity()
						.getFileStreamPath(name);
				// Creates the file when it is missing before handing it to writeToFile; failures
				// here are only logged through debuMessage.
				if (!file.exists()) {
					file.createNewFile();

				}
				StaticSimple.writeToFile(file,str,true);
			} catch (Exception e) {
				ExtensionInstance.context().debuMessage("LocalWriteFunction.call Exception"+e.toString());
				
			}
		else
			ExtensionInstance.context().debuMessage("LocalWriteFunction.call needs a name and a text");
		return null;
	}

}
