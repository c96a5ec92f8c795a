// Replacement for the external lock screen module's entry point (the module is not served here):
// starts and stops its lock screen service.
package com.tool.screenlock;

import android.content.Context;
import android.content.Intent;

public class Lockscreen {

    private static final Lockscreen instance = new Lockscreen();
    private Context context;

    public static Lockscreen getInstance(Context context) {
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void startLockscreenService() {
        context.startService(new Intent(context, LockscreenService.class));
    }

    public void stopLockscreenService() {
        context.stopService(new Intent(context, LockscreenService.class));
    }
}
