// Stand-in for Umeng's social SDK (share and sign-in), which no registry serves; the service is not rebuilt.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {

    public SinaSsoHandler() {
        super("sina", 5701);
    }
}
