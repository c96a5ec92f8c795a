// Plain stand-in for the external lock screen module's service: it runs, but draws no lock screen.
package com.tool.screenlock;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LockscreenService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
