// Stand-in for Umeng's social SDK (share and sign-in), which no registry serves; the service is not rebuilt.
// Its share board is a plain list of the platforms whose sign-in handlers were set.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.SparseArray;

public class UMSocialService {
    private final Config config = new Config();

    public Config getConfig() {
        return config;
    }

    /** Shows the share board; the flag is ignored here. */
    public void openShare(Activity activity, boolean flag) {
        String[] platforms = new String[config.handlers.size()];
        for (int i = 0; i < platforms.length; i++) {
            platforms[i] = config.handlers.valueAt(i).platform;
        }
        // Taps do nothing here, while Umeng's board shares to the chosen platform; items list in
        // ascending request-code order.
        new AlertDialog.Builder(activity).setTitle("分享").setItems(platforms, null).show();
    }

    public static class Config {
        private final SparseArray<UMSsoHandler> handlers = new SparseArray<UMSsoHandler>();

        public void setSsoHandler(UMSsoHandler handler) {
            handlers.put(handler.requestCode, handler);
        }

        public UMSsoHandler getSsoHandler(int requestCode) {
            return handlers.get(requestCode);
        }
    }
}
