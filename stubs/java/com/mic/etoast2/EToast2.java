// Stand-in for EToast2 (a toast that works with notifications disabled): it shows a system Toast.
package com.mic.etoast2;

import android.content.Context;
import android.widget.Toast;

public class EToast2 {
    private final Toast toast;

    private EToast2(Toast toast) {
        this.toast = toast;
    }

    public static EToast2 makeText(Context context, String text, int duration) {
        return new EToast2(Toast.makeText(context, text, duration));
    }

    public void show() {
        toast.show();
    }
}
