// Stand-in for XG push's XGPushRegisterResult: the outcome of registering with the push service
// (device token and account), built by the stand-in XGPushBaseReceiver from the broadcast's
// extras. The app only logs its toString().
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;
    private final String account;

    XGPushRegisterResult(String token, String account) {
        this.token = token;
        this.account = account;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + ", account=" + account + "]";
    }
}
