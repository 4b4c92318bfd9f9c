// Stand-in for the cocos2d-x engine's activity, which no registry serves; the engine is not rebuilt.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    /** The engine calls this for a message box; the game overrides it. */
    public void showDialog(String title, String message) {
    }
}
