package com.garlelia.framework;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.garlelia.util.LogTag;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps the payment plugins that res/xml/plugins.xml lists and hands each call to its plugin.
 * On-load plugins are made at init; the others on their first call.
 */
public class CkSdkPluginManager {
	private final CkSdkInterface ckinc;
	private final HashMap<String, CkSdkPluginEntry> entries = new HashMap<String, CkSdkPluginEntry>();

	public CkSdkPluginManager(CkSdkInterface ckinc) {
		this.ckinc = ckinc;
	}

	/**
	 * Reads the plugin list afresh and creates the on-load plugins.
	 * @param isBackground true to queue their initialization on the UI thread
	 */
	public void init(boolean isBackground) {
		// Cleared first, so a second init drops every plugin made before and rebuilds from the
		// list.
		entries.clear();
		loadPlugins();
		for (CkSdkPluginEntry entry : entries.values()) {
			if (entry.onload) {
				entry.createPlugin(ckinc, isBackground);
			}
		}
	}

	private void loadPlugins() {
		Context ctx = ckinc.getActivity();
		// Looked up by name in the activity's package; id 0 means the package has no plugins.xml,
		// and the manager is left with no entries.
		int id = ctx.getResources().getIdentifier("plugins", "xml", ctx.getPackageName());
		if (id == 0) {
			LogTag.error("res/xml/plugins.xml is missing");
			return;
		}
		XmlResourceParser xml = ctx.getResources().getXml(id);
		try {
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
					String service = xml.getAttributeValue(null, "name");
					// Keyed by the name attribute, so a later tag with the same name replaces an
					// earlier one. onload and default are true only for exactly "true".
					entries.put(service, new CkSdkPluginEntry(service,
							xml.getAttributeValue(null, "class"),
							"true".equals(xml.getAttributeValue(null, "onload")),
							"true".equals(xml.getAttributeValue(null, "default"))));
				}
			}
		} catch (Exception e) {
			// A parse error keeps the entries read before it.
			LogTag.error(e.toString());
		} finally {
			xml.close();
		}
	}

	public HashMap<String, CkSdkPluginEntry> getCkSdkPluginEntries() {
		return entries;
	}

	/**
	 * Runs the action of the service's plugin, creating the plugin on its first call.
	 */
	public void exec(String service, String action, String callbackId, String rawArgs) {
		CkSdkPluginEntry entry = entries.get(service);
		if (entry == null) {
			LogTag.warn("exec(): unknown service " + service);
			return;
		}
		// Called with false, so the plugin is not queued on the UI thread.
		CkSdkPlugin plugin = entry.createPlugin(ckinc, false);
		if (plugin == null) {
			LogTag.warn("exec(): no plugin for " + service);
			return;
		}
		try {
			// A plugin's exception is logged and never reaches the caller.
			plugin.execute(action, rawArgs, new CkSdkCallbackCtx(callbackId));
		} catch (Exception e) {
			LogTag.error("exec(): " + service + "." + action + ": " + e);
		}
	}

	/**
	 * Offers the message to the onMessage of every plugin created so far.
	 */
	public void postMessage(String id, Object data) {
		// Only plugins made so far get the message; a plugin made later does not receive earlier
		// messages.
		for (CkSdkPluginEntry entry : entries.values()) {
			if (entry.plugin != null) {
				entry.plugin.onMessage(id, data);
			}
		}
	}
}
