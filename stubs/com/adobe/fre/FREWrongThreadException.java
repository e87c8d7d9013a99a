// Stand-in for the AIR runtime's native extension API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
}
