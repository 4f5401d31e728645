// Stand-in for the GDT ad-tracking SDK (reports to an ad service): only logs the action.
package com.qq.gdt.action;

import android.util.Log;

public final class GDTAction {

    private GDTAction() {
    }

    public static void logAction(String actionType) {
        Log.d("GDTAction", "logAction: " + actionType);
    }
}
