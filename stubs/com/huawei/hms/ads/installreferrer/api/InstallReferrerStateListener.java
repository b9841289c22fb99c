// Stand-in for the listener interface of Huawei's install-referrer library, which is not served.
// Branch's session code implements it; without the library Branch skips Huawei's referrer.
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
