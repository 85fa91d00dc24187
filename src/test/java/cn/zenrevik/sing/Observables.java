/*
 * Test helper that subscribes to an Observable and collects its values in a list. It then polls,
 * idling Robolectric's main looper so values posted to the main thread are delivered, until the
 * stream ends or 20 seconds pass. An error or a timeout becomes an AssertionError.
 */
package cn.zenrevik.sing;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

import static org.robolectric.Shadows.shadowOf;

/** Runs an Observable of the app to its end, idling the main looper that it delivers on. */
public final class Observables {

    public static <T> List<T> values(Observable<T> observable) {
        final List<T> values = new ArrayList<>();
        // One-element arrays let the anonymous subscriber write results that the polling loop
        // reads.
        final Throwable[] error = {null};
        final boolean[] done = {false};
        observable.subscribe(new Subscriber<T>() {
            @Override
            public void onNext(T value) {
                values.add(value);
            }

            @Override
            public void onError(Throwable e) {
                error[0] = e;
                done[0] = true;
            }

            @Override
            public void onCompleted() {
                done[0] = true;
            }
        });
        // Each pass idles the main looper, then sleeps 5 ms so background threads can move on. The
        // loop stops at completion, at an error, or after 20000 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // An error is checked before the timeout, so a failed stream reports its own cause.
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        if (!done[0]) {
            throw new AssertionError("no end within 20 s");
        }
        return values;
    }

    /** The last value: the network's answer where a cached one came first. */
    public static <T> T last(Observable<T> observable) {
        List<T> values = values(observable);
        // A stream that completes with no values makes get(-1) throw.
        return values.get(values.size() - 1);
    }
}
