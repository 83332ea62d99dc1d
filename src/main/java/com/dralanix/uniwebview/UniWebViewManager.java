/*
 * Keeps the open web view dialogs by the name of the Unity object they answer to.
 */
package com.dralanix.uniwebview;

import java.util.Collection;
import java.util.HashMap;

public class UniWebViewManager {
	/**
	 * Made on the first Instance() call and kept for the process.
	 */
	private static UniWebViewManager instance;
	private final HashMap<String, UniWebViewDialog> dialogs = new HashMap<String, UniWebViewDialog>();

	public static UniWebViewManager Instance() {
		if (instance == null) {
			instance = new UniWebViewManager();
		}
		return instance;
	}

	public UniWebViewDialog createUniWebView(String name, int top, int left, int bottom, int right) {
		UniWebViewDialog dialog = new UniWebViewDialog(UniWebViewAndroidPlugin.getActivity(), top, left, bottom, right);
		// A name already in the map is replaced; the earlier dialog is not dismissed here.
		dialogs.put(name, dialog);
		return dialog;
	}

	public UniWebViewDialog getUniWebViewDialog(String name) {
		return dialogs.get(name);
	}

	public void removeUniWebView(String name) {
		// Only forgets the name; closing the dialog is left to the caller.
		dialogs.remove(name);
	}

	public Collection<UniWebViewDialog> allDialogs() {
		// A live view of the map, so it changes as dialogs are added or removed.
		return dialogs.values();
	}
}
