/*
 * Binds to the main looper whichever thread constructs it, so its messages always run there;
 * callers must null-check getTarget() before using the service.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-looper handler that holds its service weakly, so a pending message does not keep a
 * destroyed service alive. getTarget() is null once the service is gone.
 */
public class WeakServiceHandler<T> extends Handler {
    private final WeakReference<T> target;

    public WeakServiceHandler(T target) {
        super(Looper.getMainLooper());
        this.target = new WeakReference<>(target);
    }

    public T getTarget() {
        return target.get();
    }
}
