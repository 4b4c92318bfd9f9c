// Stand-in for Umeng's social SDK (share and sign-in), which no registry serves; the service is not rebuilt.
package com.umeng.socialize.sso;

import android.app.Activity;
import com.umeng.socialize.controller.UMSsoHandler;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity) {
        super("qzone", 5702);
    }
}
