/*
 * Robolectric tests that launch MainGame through its launcher intent and check what it reports in
 * logcat tags, toasts, dialogs and standard output, which printed captures. Purchase posts its
 * init and order answers to the main looper, so each launch or order is followed by idling that
 * looper before anything is asserted. Paid orders come from a PaidPurchase placed in the static
 * MainGame.purchase, which answers inside the order call. Share, sign-in, lifecycle, back key,
 * message box and database copy are driven through the activity or its controller.
 */
package com.zenteno.xc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainGameTest {
    /**
     * Set by launch; sessionIsReportedToAnalytics drives pause, stop and destroy through it.
     */
    private ActivityController<MainGame> controller;
    private MainGame game;

    /** A billing answer that the stand-in never gives: every order paid, with the paycode ordered. */
    static class PaidPurchase extends Purchase {
        /**
         * Extra fields a test wants in the answer; order adds Paycode to this same map on every
         * call, so entries persist from one order to the next.
         */
        final HashMap<String, String> answer = new HashMap<String, String>();

        @Override
        public void order(Context context, String paycode, int count, String userData, boolean multiple,
                OnPurchaseListener listener) {
            answer.put("Paycode", paycode);
            // Answers synchronously with code 102, inside the order call, instead of posting to
            // the main looper.
            listener.onBillingFinish(102, answer);
        }
    }

    /** Starts MainGame as the launcher does and runs its main looper. */
    private void launch() {
        // Gives MainGame the intent the launcher would send rather than a bare one.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zenteno.xc");
        // setup drives create, start, post-create and resume, and makes the activity visible.
        controller = Robolectric.buildActivity(MainGame.class, intent).setup();
        game = controller.get();
        // Runs the posted init answer, so onInitFinish has run before any test asserts.
        idle();
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without moving the clock; delayed
        // posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String log(String tag) {
        // Each message ends in a newline; the result is empty when nothing was logged under the
        // tag.
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    /** What a job prints to standard output, the main looper run after it. */
    private static String printed(Runnable job) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer at once.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            job.run();
            // Idling inside the capture lets answers the job posted, such as Purchase's NOT_PAID,
            // print into the buffer too.
            idle();
        } finally {
            // Restored in finally so a failing job cannot leave System.out redirected for later
            // tests.
            System.setOut(stdout);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void launchShowsBillingInitAndClosesTheProgressDialog() {
        launch();
        assertTrue(log("tag").contains("系统剩余内存"));
        // Init answers INIT_READY, and the toast joins both prefixes with that code's reason text.
        assertEquals("初始化：初始化结果：" + Purchase.getReason(Purchase.INIT_READY), ShadowToast.getTextOfLatestToast());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The latest dialog is the launch progress dialog, and the init answer has already closed
        // it.
        assertFalse(progress.isShowing());
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast() + "; progress dialog showing: " + progress.isShowing());
    }

    @Test
    public void unpaidOrdersTellTheGameTheyFailed() {
        launch();
        // No PaidPurchase is set here, so each order gets Purchase's NOT_PAID answer, posted to
        // the looper that printed idles.
        String printed = printed(MainGame::pay1) + printed(MainGame::jiesuo);
        // Each entry point logs its own analytics event, in call order.
        assertTrue(log("MobileAgent").contains("onEvent buyGold buyGold\nonEvent jiesuo jiesuo\n"));
        // Only the first printed line is compared.
        assertEquals("订购结果：" + Purchase.getReason(Purchase.NOT_PAID) + "\n", printed.split("\n")[0] + "\n");
        // One nativePayFail per failed order, under the hellocpp tag.
        assertEquals("nativePayFail\nnativePayFail\n", log("hellocpp"));
    }

    @Test
    public void paidOrdersTellTheGameWhatWasBought() {
        launch();
        PaidPurchase paid = new PaidPurchase();
        paid.answer.put("OrderId", "o-1");
        paid.answer.put("TradeID", "t-1");
        paid.answer.put("OrderType", "1");
        // Static field: every order below goes to this object and is answered at once.
        MainGame.purchase = paid;
        Runnable[] jobs = {MainGame::pay1, MainGame::pay2, MainGame::pay3, MainGame::pay4, MainGame::jiesuo};
        String printed = "";
        for (Runnable job : jobs) {
            printed += printed(job);
        }
        // pay1 to pay4 report their number to the native side and jiesuo reports an unlock, one
        // line each in call order.
        assertEquals("nativePaySuccess 1\nnativePaySuccess 2\nnativePaySuccess 3\nnativePaySuccess 4\nnativeJieSuo\n",
                log("hellocpp"));
        // At least one order asked for PAYCODE_4, and its line lists OrderID, Paycode, tradeID and
        // ORDERTYPE taken from the answer map.
        assertTrue(printed.contains("订购结果：订购成功,OrderID ： o-1,Paycode:" + MainGame.PAYCODE_4
                + ",tradeID:t-1,ORDERTYPE:1\n"));
    }

    @Test
    public void orderTypeIsListedWhenItIsSet() {
        launch();
        PaidPurchase paid = new PaidPurchase();
        MainGame.purchase = paid;
        // The first answer carries TradeID but no OrderType, the second only OrderType, since the
        // map is shared and changed between calls.
        paid.answer.put("TradeID", "t-1");
        String tradeOnly = printed(MainGame::pay2);
        paid.answer.remove("TradeID");
        paid.answer.put("OrderType", "1");
        String orderTypeOnly = printed(MainGame::pay2);
        // ORDERTYPE appears only when the map holds OrderType.
        assertFalse(tradeOnly.contains("ORDERTYPE"));
        assertTrue(orderTypeOnly.contains("ORDERTYPE:1"));
    }

    @Test
    public void orderBuysTheSavedPaycode() {
        List<Object> answered = new ArrayList<Object>();
        // null means launching with nothing saved; the second pass saves PAYCODE_3 first.
        for (String saved : new String[] {null, MainGame.PAYCODE_3}) {
            if (saved != null) {
                // commit writes synchronously, so the value is stored before the launch that
                // follows.
                RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit()
                        .putString("Paycode", saved).commit();
            }
            launch();
            MainGame.purchase = new PaidPurchase();
            // A null handler is passed; the overridden onBillingFinish only records the paycode
            // ordered, and PaidPurchase calls it inside order, so no idling is needed.
            game.order(game, new IAPListener(game, null) {
                @Override
                public void onBillingFinish(int code, HashMap result) {
                    answered.add(result.get("Paycode"));
                }
            });
        }
        // With nothing saved the order falls back to PAYCODE_1; a saved paycode is ordered as it
        // stands.
        assertEquals(List.of(MainGame.PAYCODE_1, MainGame.PAYCODE_3), answered);
    }

    @Test
    public void queryAndUnsubscribeResultsArePrintedAndCloseTheProgressDialog() {
        launch();
        IAPListener listener = new IAPListener(game, new IAPHandler(game));
        // Still the progress dialog from launch, since nothing else has opened one.
        Dialog progress = ShadowDialog.getLatestDialog();
        HashMap<String, String> bought = new HashMap<String, String>();
        bought.put("LeftDay", "3");
        bought.put("OrderId", "o-1");
        bought.put("Paycode", MainGame.PAYCODE_1);
        // One query success, one query failure with code 401 and a null map, and one unsubscribe
        // failure.
        Runnable[] callbacks = {() -> listener.onQueryFinish(101, bought), () -> listener.onQueryFinish(401, null),
                () -> listener.onUnsubscribeFinish(401)};
        String printed = "";
        for (Runnable callback : callbacks) {
            // Reshown each time, so the check below proves that this callback itself closed it.
            progress.show();
            printed += printed(callback);
            assertFalse(progress.isShowing());
        }
        String reason = Purchase.getReason(401);
        // The success line reads LeftDay, OrderID and Paycode from the map; each failure prints
        // the reason text for its code.
        assertEquals("查询成功,该商品已购买,剩余时间 ： 3,OrderID ： o-1,Paycode:" + MainGame.PAYCODE_1 + "\n"
                + "查询结果：" + reason + "\n退订结果：" + reason + "\n", printed);
    }

    @Test
    public void shareBoardOpensAfter100msWithThreePlatforms() {
        launch();
        Dialog progress = ShadowDialog.getLatestDialog();
        MainGame.openShareBoard();
        // At 99 ms the board has not opened, so the latest dialog is still the progress one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertEquals(progress, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // Items follow ascending request codes: 5701 sina, 5702 qzone, 5703 tencent_wb.
        ListAdapter platforms = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(3, platforms.getCount());
        assertEquals("sina qzone tencent_wb",
                platforms.getItem(0) + " " + platforms.getItem(1) + " " + platforms.getItem(2));
    }

    @Test
    public void signInResultReachesItsPlatformHandler() {
        launch();
        MainGame.openShareBoard();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 5702 is QZone's request code, so its handler logs the result; RESULT_OK is -1.
        game.onActivityResult(5702, Activity.RESULT_OK, new Intent());
        // No handler has request code 1, so this result logs nothing.
        game.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals("qzone sign-in result -1\n", log("UMSsoHandler"));
    }

    @Test
    public void sessionIsReportedToAnalytics() {
        launch();
        // Tears the activity down so that its pause is reported.
        controller.pause().stop().destroy();
        // Exactly one resume and one pause reached analytics over the whole session.
        assertEquals("onResume MainGame\nonPause MainGame\n", log("MobileAgent"));
        // Pieces minus one counts the occurrences; log ends each message with a newline, so split
        // drops no trailing empty piece, and three memory lines were logged over launch and
        // teardown.
        assertEquals(3, log("tag").split("系统剩余内存:").length - 1);
    }

    private void pressBack() {
        // A full press, down then up, followed by idling so the dialog it opens is showing.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backKeyAsksBeforeExit() {
        launch();
        pressBack();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出", shadowOf(ask).getTitle());
        assertEquals("确认退出？", shadowOf(ask).getMessage());
        // Cancel leaves the activity running; the next press opens a new dialog whose OK button
        // finishes it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(game.isFinishing());
        pressBack();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void engineMessageBoxShowsTitleIconAndMessage() {
        launch();
        // A null message shows the fallback text.
        game.showDialog("提示", null);
        AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", shadowOf(box).getTitle());
        assertEquals("Undefined error", shadowOf(box).getMessage());
        // The icon view holds a drawable, so an icon was set.
        assertNotNull(((ImageView) box.findViewById(android.R.id.icon)).getDrawable());
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(box.isShowing());
        game.showDialog("提示", "金币不足");
        assertEquals("金币不足", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void databaseIsCopiedFromAssetsOnce() throws Exception {
        launch();
        File db = new File(game.getFilesDir(), "zenteno.db");
        game.loadDataBase(db.getPath());
        assertArrayEquals(game.getAssets().open("zenteno.db").readAllBytes(), Files.readAllBytes(db.toPath()));
        // Overwritten with one byte to tell a second copy from none.
        Files.write(db.toPath(), new byte[] {1});
        game.loadDataBase(db.getPath());
        // The file already existed, so the asset was not copied again.
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(db.toPath()));
    }
}
