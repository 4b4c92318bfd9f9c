/*
 * On INIT_FINISH, hands the message's string to MainGame.initShow and then closes its progress
 * dialog; other codes do nothing, and msg.obj must be a String or null.
 */
package com.zenteno.xc;

import android.os.Handler;
import android.os.Message;

public class IAPHandler extends Handler {

	public static final int INIT_FINISH = 10000;
	private MainGame context;

	public IAPHandler(MainGame context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == INIT_FINISH) {
			context.initShow((String) msg.obj);
			context.dismissProgressDialog();
		}
	}
}
