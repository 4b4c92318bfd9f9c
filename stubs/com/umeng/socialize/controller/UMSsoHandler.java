// Stand-in for Umeng's social SDK (share and sign-in), which no registry serves; the service is not rebuilt.
package com.umeng.socialize.controller;

import android.content.Intent;
import android.util.Log;

public abstract class UMSsoHandler {
    public final String platform;
    public final int requestCode;

    protected UMSsoHandler(String platform, int requestCode) {
        this.platform = platform;
        this.requestCode = requestCode;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // Only logs; Umeng's handler finishes the platform sign-in.
        Log.d("UMSsoHandler", platform + " sign-in result " + resultCode);
    }
}
