// Stand-in for the Tencent chat UI kit's toast helper: an android Toast on the main thread.
package com.tencent.qcloud.tim.uikit.utils;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    public static void toastShortMessage(String msg) { show(msg, Toast.LENGTH_SHORT); }
    public static void toastLongMessage(String msg) { show(msg, Toast.LENGTH_LONG); }

    private static void show(String msg, int duration) {
        Runnable r = () -> Toast.makeText(ActivityThread.currentApplication(), msg, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
