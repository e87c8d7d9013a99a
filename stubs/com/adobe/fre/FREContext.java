// Stand-in for the AIR runtime's native extension API (com.adobe.fre), which no registry serves.
// The extension's side is getFunctions, dispose, getActivity and dispatchStatusEventAsync; the
// runtime's side, which only the host calls, hands the context its Activity and keeps every status
// event in order (events also come from the extension's own threads).
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {

	private Activity activity;
	private final List<String[]> statusEvents = new ArrayList<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/**
	 * This stub only records and prints the event; the AIR runtime instead delivers it to the
	 * ActionScript side as a StatusEvent.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		synchronized (statusEvents) {
			statusEvents.add(new String[] { code, level });
		}
		System.out.println("status event: " + code + " " + level);
	}

	/** The runtime's side: the Activity that hosts the AIR app. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** The runtime's side: the status events dispatched so far, each {code, level}. */
	public List<String[]> getStatusEvents() {
		synchronized (statusEvents) {
			return new ArrayList<String[]>(statusEvents);
		}
	}

}
