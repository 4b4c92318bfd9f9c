// Stand-in for China Mobile's MM billing SDK, which no registry serves; the billing service is not rebuilt.
// It answers init as ready and every order as not paid, posted to the main looper as the SDK answers later.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Purchase {
    public static final int INIT_READY = 100;
    public static final int NOT_PAID = 401;

    private static Purchase instance;

    protected Purchase() {
    }

    public static Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    public static String getReason(int code) {
        switch (code) {
        case INIT_READY:
            return "计费服务已就绪";
        case NOT_PAID:
            return "未付费：本机没有计费服务";
        // Other codes give "代码 " and the number, not the SDK's own reason text.
        default:
            return "代码 " + code;
        }
    }

    /**
     * Empty here; the MM SDK keeps this app id and key for billing.
     */
    public void setAppInfo(String appId, String appKey) {
    }

    public void init(Context context, final OnPurchaseListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onInitFinish(INIT_READY);
            }
        });
    }

    public void order(Context context, String paycode, int count, OnPurchaseListener listener) {
        order(context, paycode, count, null, false, listener);
    }

    public void order(Context context, String paycode, int count, String userData, boolean multiple,
            final OnPurchaseListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onBillingFinish(NOT_PAID, null);
            }
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
