// Stand-in for Umeng's social SDK (share and sign-in), which no registry serves; the service is not rebuilt.
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
        return new UMSocialService();
    }
}
