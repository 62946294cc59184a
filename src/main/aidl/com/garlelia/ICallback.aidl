package com.garlelia;

/** Calls from CkService back to each SDK client that registered. */
interface ICallback {
    void onNetworkConnectivityChanged();
    void onInitPaymentSdk(int sdkType);
    void onSaveLogFile(int command, String json);
}
