package com.garlelia;

import com.garlelia.AppInfo;
import com.garlelia.ICallback;

/** The CK background service, shared by the SDK clients on the device. */
interface ICkService {
    String getCkSdkVersion();
    void setCkSdkVersion(String version);
    void registerCallback(ICallback callback);
    void unregisterCallback(ICallback callback);
    void addAppInfo(in AppInfo appInfo);
    void doPost(String req, int cmd, String json);
    int getPaymentSdkType(in AppInfo appInfo);
}
