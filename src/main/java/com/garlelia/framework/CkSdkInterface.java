package com.garlelia.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/**
 * Host side seen by plugins. CkSdkPlugin.initialize takes its Context from getActivity, and
 * execute posts work through that activity's UI thread, so getActivity must return a live activity
 * while plugins run.
 */
public interface CkSdkInterface {

    // can use Activity to start intent
    public Activity getActivity();

    /**
     * Called when a message is sent to plugin.
     *
     * @param id The message id
     * @param data The message data
     * @return Object or null
     */
    public Object onMessage(String id, Object data);

    /**
     * Returns a shared thread pool that can be used for background tasks.
     *
     * @return the thread pool
     */
    public ExecutorService getThreadPool();

    /**
     * Gets the SIM operator code for the given context.
     */
    public int getSimOperator(Context ctx);

    public CkSdkPluginManager getPluginManager();

    /**
     * Executes a plugin call.
     */
    public void exec(String service, String action, String callbackId, String jsonArgs);

    /**
     * Returns if the debug mode is open.
     */
    public boolean debugMode();

    /**
     * Starts an activity for which you would like a result when it finishes.
     *
     * @param command The command object
     * @param intent The intent to start
     * @param requestCode The request code that is passed to onActivityResult()
     */
    public void startActivityForResult(CkSdkPlugin command, Intent intent, int requestCode);

    /**
     * Set the plugin to be called when a sub-activity exits.
     *
     * @param plugin The plugin on which onActivityResult is to be called
     */
    public void setActivityResultCallback(CkSdkPlugin plugin);

}
