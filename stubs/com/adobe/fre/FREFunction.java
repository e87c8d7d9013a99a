// Stand-in for the AIR runtime's native extension API (com.adobe.fre), which no registry serves.
// A function that the AIR app calls by name, as the context's getFunctions() names it.
package com.adobe.fre;

public interface FREFunction {

	FREObject call(FREContext context, FREObject[] args);

}
