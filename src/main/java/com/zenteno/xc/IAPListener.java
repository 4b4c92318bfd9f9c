/*
 * Receives the purchase SDK's callbacks, logs each result as text and, after a successful billing,
 * maps the returned paycode onto a native game call. MainGame.initMMData builds it with the
 * activity and an IAPHandler. onInitFinish forwards its text to that handler as an INIT_FINISH
 * message. The billing, query and unsubscribe callbacks instead dismiss the activity's progress
 * dialog themselves.
 */
package com.zenteno.xc;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	
	private final String TAG = "IAPListener";
	private MainGame context;
	private IAPHandler iapHandler;

	public IAPListener(Context context,IAPHandler iapHandler) {
		// The Context must be a MainGame, or this cast throws ClassCastException; the field is
		// kept so every callback can reach dismissProgressDialog.
		this.context = (MainGame)context;
		this.iapHandler = iapHandler;
	}

	@Override
	public void onAfterApply() {
		
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onBillingFinish(int code, HashMap info) {
		// Only codes 102 and 104 take the success path; every other code falls to default and
		// reports failure through nativePayFail, so another success code needs its own case label.
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果："+"订购成功";
		iapHandler.obtainMessage(10001);
		String paycode = null;
		switch (code) {
		case 102:
		case 104:
			// When info is null, paycode stays null, none of the branches below match and no
			// native call is made, though the dialog is still dismissed.
			if (info != null) {
				String LeftDay = (String) info.get("LeftDay");
				if (LeftDay != null && LeftDay.trim().length() != 0) {
					result += "," + "剩余时间 ： " + LeftDay;
				}
				String OrderID = (String) info.get("OrderId");
				if (OrderID != null && OrderID.trim().length() != 0) {
					result += "," + "OrderID ： " + OrderID;
				}
				// Kept in the outer variable because the paycode dispatch after this block reads
				// it.
				paycode = (String) info.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result += "," + "Paycode:" + paycode;
				}
				String tradeID = (String) info.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0) {
					result += "," + "tradeID:" + tradeID;
				}
				String ordertype = (String) info.get("OrderType");
				if (ordertype != null && ordertype.trim().length() != 0) {
					result += "," + "ORDERTYPE:" + ordertype;
				}
			}
			// 根据计费代码通知游戏层
			if(MainGame.PAYCODE_1.equals(paycode)){
				// PAYCODE_1 to PAYCODE_4 become product indexes 1 to 4, and PAYCODE_5 triggers
				// nativeJieSuo instead; equals is called on the constant, so a null paycode
				// matches nothing rather than throwing.
				MainGame.nativePaySuccess(1);
			}
			else if(MainGame.PAYCODE_2.equals(paycode)){
				MainGame.nativePaySuccess(2);
			}
			else if(MainGame.PAYCODE_3.equals(paycode)){
				MainGame.nativePaySuccess(3);
			}
			else if(MainGame.PAYCODE_4.equals(paycode)){
				MainGame.nativePaySuccess(4);
			}
			else if(MainGame.PAYCODE_5.equals(paycode)){
				MainGame.nativeJieSuo();
			}

			break;
		default:
			// Replaces the whole success text, so failures log only the SDK's reason string.
			result = "订购结果："+ Purchase.getReason(code);
			MainGame.nativePayFail();
		}

		// Runs for every code, after any native call.
		context.dismissProgressDialog();
		System.out.println(result);
	}

	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		// The result text travels in obj and is handled on the IAPHandler's thread, not here.
		Message message = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
		String result = "初始化结果：" + Purchase.getReason(code);
		message.obj = result;
		message.sendToTarget();
	}

	@Override
	public void onQueryFinish(int code, HashMap info) {
		String result;
		Log.d(TAG, "license finish, status code = " + code);
		iapHandler.obtainMessage(10002);
		result = "查询成功,该商品已购买";
		switch (code) {
		// Only 101 counts as already purchased, and in that case info is read without a null test;
		// any other code logs the SDK's reason.
		case 101:
			String LeftDay = (String) info.get("LeftDay");
			if (LeftDay != null && LeftDay.trim().length() != 0) {
				result += "," + "剩余时间 ： " + LeftDay;
			}
			String OrderID = (String) info.get("OrderId");
			if (OrderID != null && OrderID.trim().length() != 0) {
				result += "," + "OrderID ： " + OrderID;
			}
			String Paycode = (String) info.get("Paycode");
			if (Paycode != null && Paycode.trim().length() != 0) {
				result += "," + "Paycode:" + Paycode;
			}
			break;
		default:
			result = "查询结果："+ Purchase.getReason(code);
			break;
		}
		System.out.println(result);
		context.dismissProgressDialog();
	}

	@Override
	public void onUnsubscribeFinish(int code) {
		// Unsubscribe only logs the reason and closes the dialog; the game is not notified.
		String result = "退订结果："+ Purchase.getReason(code);
		System.out.println(result);
		context.dismissProgressDialog();
	}

}
