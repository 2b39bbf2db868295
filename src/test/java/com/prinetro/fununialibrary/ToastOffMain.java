package com.prinetro.fununialibrary;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The Compose test rule's effects run on an unconfined dispatcher: after a slow IO step the reader's
 * coroutine resumes on the IO thread, where a toast has no looper. The test's toast takes the main one.
 */
@Implements(Toast.class)
public class ToastOffMain extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        if (Looper.myLooper() != null) return ShadowToast.makeText(context, text, duration);
        Toast toast = new Toast(context, Looper.getMainLooper());
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }
}
