/*
 * Extension entry point that keeps one shared ExtensionContext in a static field, which the
 * function classes reach through context().
 */
package com.ixvedor;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.ixvedor.utils.StaticSimple;

public class ExtensionInstance implements FREExtension {

	private static ExtensionContext _context;

	public static ExtensionContext context() {
		return _context;
	}

	@Override
	public FREContext createContext(String contextType) {
		if (_context == null)
			_context = new ExtensionContext();
		return _context;
	}

	@Override
	public void dispose() {
		// Clears the static context and the log file, so a later createContext builds a fresh
		// context.
		if (_context != null) {
			_context.dispose();
			_context = null;
			StaticSimple.setLogFile(null);
		}
	}

	@Override
	public void initialize() {
	}

}
