/*
 * Hosts the Cocos2d-x game activity and connects its native code to the purchase SDK, the social
 * share panel and analytics. Native code calls the static entry points pay1–pay4, jiesuo and
 * openShareBoard. The pay methods store a paycode in select_payCode and post a message to the
 * Handler built in onCreate, which places the order on the main thread with mListener. IAPListener
 * then reports back through the native methods declared at the end. onCreate must run before any
 * entry point, because handler, purchase and mListener are static fields set there and in
 * initMMData.
 */
package com.zenteno.xc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.chinaMobile.MobileAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainGame extends Cocos2dxActivity {
    static {
        // Loaded when the class initializes, so the native methods below resolve before any of
        // them is called.
        System.loadLibrary("hellocpp");
    }
    private static Handler mHandler = null;
    private static Activity mActivity = null;
    /**
     * Static so openShareBoard and onActivityResult share one config; onActivityResult finds the
     * SSO handlers by request code there.
     */
    private static UMSocialService mController = UMServiceFactory.getUMSocialService("com.aigcar", RequestType.SOCIAL);

    public static final String PACKAGE_NAME = "com.zenteno.xcpolar";
    public static final String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME;
    /**
     * Chunk size used when loadDataBase copies the bundled database.
     */
    private final int BUFFER_SIZE = 512;

    private String mPaycode;
    private EditText mPaycodeView;

    //商品购买数量
    private int mProductNum = 1;
    private EditText mProductNumView;

    /**
     * IAPListener compares returned paycodes against these same constants to choose the native
     * callback, so the two sides stay in step; PAYCODE_5 is the unlock item ordered by jiesuo.
     */
    public static final String PAYCODE_1 = "30000816332902";
    public static final String PAYCODE_2 = "30000816332903";
    public static final String PAYCODE_3 = "30000816332904";
    public static final String PAYCODE_4 = "30000816332905";
    public static final String PAYCODE_5 = "30000816332901";

    private static final String APPID = "YOUR_MM_APP_ID";
    private static final String APPKEY = "YOUR_MM_APP_KEY";
    /**
     * Keys inside the private "data" preferences file.
     */
    private static final String PAYCODE = "Paycode";
    private static final String PRODUCTNUM = "ProductNUM";

    private static Context context;
    private static ProgressDialog mProgressDialog;

    // SDK实例，商品购买需要
    public static Purchase purchase;
    // 商品购买监听器
    private static IAPListener mListener;
    private static Handler handler = null;
    /**
     * Quantity passed to every purchase.order call in this class.
     */
    private static final int PRODUCT_NUM = 1;

    /**
     * Written by the pay entry points and read later by the handler, which uses whatever value is
     * current when the message runs.
     */
    private static String select_payCode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        MainGame.context = this;

        // availMem >> 10 turns bytes into kilobytes, e.g. 2097152 bytes logs as 2048k.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        Log.i("tag", "系统剩余内存:" + (outInfo.availMem >> 10) + "k");
        Log.i("tag", "系统是否处于低内存运行：" + outInfo.lowMemory);
        Log.i("tag", "当系统剩余内存低于" + outInfo.threshold + "时就看成低内存运行");

        // Created in onCreate on the main thread, so handleMessage runs on the UI thread whichever
        // thread sent the message: what 0 shows the dialog, 1 buys and 2 unlocks.
        handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		switch (msg.what) {
        		case 0:
        			// Builds the dialog only if none exists, and the isShowing check keeps a
        			// second message from showing it twice.
        			if (mProgressDialog == null) {
        				mProgressDialog = new ProgressDialog(MainGame.context);
        				mProgressDialog.setIndeterminate(true);
        				mProgressDialog.setMessage("请稍候.....");
        			}
        			if(!mProgressDialog.isShowing()) {
        				mProgressDialog.show();
        			}
        			break;
        		case 1:
    				// 购买金币
    				MobileAgent.onEvent(MainGame.this, "buyGold","buyGold");
            		purchase.order(MainGame.context, select_payCode, PRODUCT_NUM, mListener);
            		break;
        		case 2:
    				// 解锁
        			MobileAgent.onEvent(MainGame.this, "jiesuo","jiesuo");
            		purchase.order(MainGame.context, select_payCode, PRODUCT_NUM, mListener);
        			break;
        		default:
        			break;
        		}
        	};
        };

        // Comes after the handler is assigned, because initMMData ends by posting message 0 to it.
        initMMData();
    }

    public static void openShareBoard() {
        // Uses the main looper, so native code can call this from any thread; the panel opens
        // after 100 ms.
        mHandler  =  new Handler(Looper.getMainLooper());
        System.out.println("---openShareBoard");
        // 延迟在主线程打开分享面板
          mHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                  // Before onCreate has set mActivity, the post does nothing.
                  if(mActivity != null) {
                      // The three SSO handlers are registered again on each open, before
                      // openShare, so later login results can find them.
                      mController.getConfig().setSsoHandler(new SinaSsoHandler());
                      mController.getConfig().setSsoHandler(new QZoneSsoHandler(mActivity));
                      mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
                      mController.openShare(mActivity, false);
                      System.out.println("----opnshare");
                  }
              }
          }, 100) ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        /** 将SSO授权结果交给对应的处理器 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        Log.i("tag", "系统剩余内存:" + (outInfo.availMem >> 10) + "k");
        Log.i("tag", "系统是否处于低内存运行：" + outInfo.lowMemory);
        Log.i("tag", "当系统剩余内存低于" + outInfo.threshold + "时就看成低内存运行");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        Log.i("tag", "系统剩余内存:" + (outInfo.availMem >> 10) + "k");
        Log.i("tag", "系统是否处于低内存运行：" + outInfo.lowMemory);
        Log.i("tag", "当系统剩余内存低于" + outInfo.threshold + "时就看成低内存运行");

        super.onResume();
        MobclickAgent.onResume(this);
        MobileAgent.onResume(this);
    }

    @Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
        MobileAgent.onPause(this);
	}

    public void loadDataBase(String path) {
		// 判断数据库文件是否存在，若不存在则从assets导入
		try {
			// Copies only when the file is missing, so an existing database is never overwritten;
			// exceptions are printed and the caller gets no signal.
			if (!new File(path).exists()) {
				// 加载yunyou.db数据库文件，输出流；出错时也关闭两者
				try (InputStream is = getAssets().open("zenteno.db");
						FileOutputStream fos = new FileOutputStream(path)) {
					// 创建byte数组 用于每次写入BUFFER_SIZE字节
					byte[] buffer = new byte[BUFFER_SIZE];
					int count = 0;
					// read returns -1 at end of stream, and writing only count bytes keeps the
					// last short chunk unpadded.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				}
				System.err.println("数据库加载完成");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private static void showProgressDialog() {
    	// Posting instead of showing directly lets callers off the UI thread use it, but handler
    	// must already be set by onCreate.
    	handler.sendEmptyMessage(0);
	}

	public void dismissProgressDialog() {
		// Does nothing if the dialog was never created or is already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

    public static void pay1(){
        select_payCode = PAYCODE_1;
        // With handler still null, as before onCreate, this throws NullPointerException; pay1 to
        // pay4 post message 1 and jiesuo posts 2.
        handler.sendEmptyMessage(1);
    }
    public static void pay2(){
        select_payCode = PAYCODE_2;
        handler.sendEmptyMessage(1);
    }
    public static void pay3(){
        select_payCode = PAYCODE_3;
        handler.sendEmptyMessage(1);
    }
    public static void pay4(){
        select_payCode = PAYCODE_4;
        handler.sendEmptyMessage(1);
    }
    public static void jiesuo(){
        select_payCode = PAYCODE_5;
        handler.sendEmptyMessage(2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key; only the positive button finishes the activity,
        // and cancel just closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle("退出").setMessage("确认退出？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainGame.this.finish();
                }

            }).create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**  mm pay begin **/
    private DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            if (MainGame.this.mPaycodeView != null) {
                // The trimmed text is saved to preferences first and then becomes the mPaycode
                // that order uses.
                String paycode = MainGame.this.mPaycodeView.getText().toString().trim();
                MainGame.this.savePaycode(paycode);// 保存新设置的paycode
                MainGame.this.mPaycode = paycode;//重新赋值paycode值
            }
        }
    };

    private DialogInterface.OnClickListener mNumClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {

            if (MainGame.this.mProductNumView != null) {
                String num = MainGame.this.mProductNumView.getText().toString().trim();
                // Throws NumberFormatException for text that is not an integer, e.g. "" or "2a",
                // before anything is saved.
                Integer integer = new Integer(num);
                System.out.println("num=" + num);
                MainGame.this.saveProductNUM(integer);
                MainGame.this.mProductNum = integer.intValue();
                System.out.println("productNum=" + MainGame.this.mProductNum);

            }
        }
    };

    public void initMMData() {
        // Creating the dialog here means the lazy branch in handleMessage only runs when this
        // method has not.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("请稍候...");
        context = this;
        // Needed before the listener is built, since IAPListener sends its init result to this
        // handler.
        IAPHandler iapHandler = new IAPHandler(this);
        mPaycode = readPaycode();
        mProductNum = readProductNUM();
        mListener = new IAPListener(this, iapHandler);

        // 获取计费SDK实例
        purchase = Purchase.getInstance();

        // A failing setAppInfo is only logged and init is still attempted.
        try {
            // 设置Appid与Appkey
            purchase.setAppInfo(APPID, APPKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A failing init returns early, so the progress dialog is not shown.
            purchase.init(MainGame.context, mListener);// 初始化计费SDK
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
       showProgressDialog();
    }

    public void order(Context context, OnPurchaseListener mListener) {
        try {
            // Orders the saved mPaycode rather than select_payCode, always with quantity
            // PRODUCT_NUM.
            purchase.order(context, mPaycode, PRODUCT_NUM,
                    "hello world hello world hello world hello world hello world hello world",
                    false, mListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存当前的paycode值
     * @param paycode
     */
    private void savePaycode(String paycode) {
        SharedPreferences.Editor sharedata = getSharedPreferences("data", MODE_PRIVATE).edit();
        sharedata.putString(PAYCODE, paycode);
        sharedata.commit();
    }

    /**
     * 读取SharedPreferences的paycode值
     */
    private String readPaycode() {
        // Returns PAYCODE_1 when nothing has been saved yet.
        return getSharedPreferences("data", MODE_PRIVATE).getString(PAYCODE, PAYCODE_1);
    }

    private void saveProductNUM(int num) {
        SharedPreferences.Editor sharedata = getSharedPreferences("data", MODE_PRIVATE).edit();
        sharedata.putInt(PRODUCTNUM, num);
        sharedata.commit();
    }

    /**
     * 读取SharedPreferences的ProductNUM值
     */
    private int readProductNUM() {
        // Returns 1 when no quantity has been saved yet.
        return getSharedPreferences("data", MODE_PRIVATE).getInt(PRODUCTNUM, 1);
    }

    void initShow(String msg) {
        Toast.makeText(MainGame.context, "初始化：" + msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showDialog(String title, String msg) {
        // Uses the static context, and a null msg is shown as "Undefined error".
        AlertDialog.Builder builder = new AlertDialog.Builder(MainGame.context);
        builder.setTitle(title);
        builder.setIcon(MainGame.context.getResources().getDrawable(R.drawable.icon));
        String message = "Undefined error";
        if (msg != null) {
            message = msg;
        }
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**  mm pay end **/

    public static native void  nativePaySuccess(int productIndex);
    /**
     * Implemented in the native library; IAPListener calls them for a successful item, a failed
     * billing or a completed unlock.
     */
    public static native void  nativePayFail();
    public static native void  nativeJieSuo();
}
