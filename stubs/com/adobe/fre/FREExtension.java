// Stand-in for the AIR runtime's native extension API (com.adobe.fre), which no registry serves.
// The AIR runtime creates the extension's FREExtension and calls these in order.
package com.adobe.fre;

public interface FREExtension {

	void initialize();

	FREContext createContext(String contextType);

	void dispose();

}
