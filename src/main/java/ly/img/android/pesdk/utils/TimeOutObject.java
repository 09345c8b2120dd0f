package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls back once, on the main thread, a given time after the last {@link #setTimeOut}: each call
 * starts the wait again, so a burst of calls gives one callback, with the object of the last call.
 */
public class TimeOutObject<T> {

    public interface Callback<T> {
        void onTimeOut(T object);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private Callback<T> callback;
    private T object;

    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            T object;
            synchronized (TimeOutObject.this) {
                object = TimeOutObject.this.object;
                TimeOutObject.this.object = null;
            }
            if (callback != null) {
                callback.onTimeOut(object);
            }
        }
    };

    @SuppressWarnings("unchecked")
    public <X> TimeOutObject<X> setCallback(Callback<X> callback) {
        TimeOutObject<X> self = (TimeOutObject<X>) this;
        self.callback = callback;
        return self;
    }

    public synchronized void setTimeOut(int timeInMilliseconds, T object) {
        this.object = object;
        handler.removeCallbacks(timeOut);
        handler.postDelayed(timeOut, timeInMilliseconds);
    }
}
