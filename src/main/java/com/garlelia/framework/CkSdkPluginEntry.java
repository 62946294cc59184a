/*
 * Holds one plugin's service name, class name and flags, and creates that plugin on demand by
 * loading its class by name; the instance is cached in the plugin field for later calls.
 */
package com.garlelia.framework;

import com.garlelia.util.LogTag;

public class CkSdkPluginEntry {

    // The name of the plugin service
    public String service = "";

    // The plugin class name
    public String pluginClass = "";

    // The plugin loaded in startup
    public boolean onload = false;

    // The plugin instance
    public CkSdkPlugin plugin = null;

    // The plugin is default
    public boolean isDefault = false;

    public CkSdkPluginEntry(String service, String pluginClass, boolean onload) {
        this(service, pluginClass, onload, false);
    }

    public CkSdkPluginEntry(String service, String pluginClass, boolean onload, boolean isDefault) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
        this.isDefault = isDefault;
    }
    
    /**
     * Create plugin instance.
     */
    public CkSdkPlugin createPlugin(final CkSdkInterface ctx, boolean isBackground) {
        // A cached instance is returned even if its initialize call is still queued on the UI
        // thread.
        if (plugin != null) {
            return plugin;
        }

        try {
            Class c = getClassByName(this.pluginClass);
            if (isCkSdkPlugin(c)) {
                // newInstance needs an accessible no-argument constructor; if it fails, the catch
                // below logs the error and null is returned.
                plugin = (CkSdkPlugin) c.newInstance();

                // In background mode, initialize is posted to the UI thread, so the returned
                // plugin may not be initialized yet; CkSdkPlugin.execute returns false until it
                // is.
                if (isBackground) {
                    ctx.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            plugin.initialize(ctx);
                        }
                    });
                } else {
                    plugin.initialize(ctx);
                }

                return plugin;
            }
        } catch (Exception e) {
            LogTag.error(e.toString());
        }

        // Reached when the class name is null, the class is not a CkSdkPlugin, or loading fails.
        return null;
    }

    private Class getClassByName(String clazz) throws ClassNotFoundException {
        Class c = null;
        if (null != clazz) {
            c = Class.forName(clazz);
        }

        return c;
    }

    /**
     * @return true if c is a CkSdkPlugin
     */
    private boolean isCkSdkPlugin(Class c) {
        if (c != null) {
            return CkSdkPlugin.class.isAssignableFrom(c);
        }
        return false;
    }
}
