/*
 * Checks two ways ThreadUtils runs code. Five tasks that share the sequence name "sequence" go to
 * the worker and must finish in the order they were added, even though the earlier ones sleep
 * longer. A MainThreadRunnable invoked from a background thread must run only once the main looper
 * is idled, and then on the main looper's thread.
 */
package ly.img.android.pesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {

    @Test
    public void workerRunsSequencedTasksInOrder() throws InterruptedException {
        // Tasks append from worker threads, so the list is synchronized.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        // Counts down once per task; the await below returns true only after all five have
        // finished.
        final CountDownLatch done = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            final int index = i;
            ThreadUtils.getWorker().addTask(new ThreadUtils.SequencedThreadRunnable("sequence") {
                @Override
                public void run() {
                    try {
                        // The first tasks take longest, so running them side by side would reorder.
                        Thread.sleep(10 * (5 - index));
                    } catch (InterruptedException ignored) {
                    }
                    order.add(index);
                    done.countDown();
                }
            });
        }
        // Fails if the tasks have not all finished within 5 s, rather than hanging.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), order);
    }

    @Test
    public void mainThreadRunnableRunsOnTheMainLooper() throws InterruptedException {
        final AtomicBoolean ranOnMain = new AtomicBoolean(false);
        final ThreadUtils.MainThreadRunnable runnable = new ThreadUtils.MainThreadRunnable() {
            @Override
            public void run() {
                ranOnMain.set(Looper.myLooper() == Looper.getMainLooper() && ThreadUtils.thisIsUiThread());
            }
        };
        Thread background = new Thread(new Runnable() {
            @Override
            public void run() {
                assertFalse(ThreadUtils.thisIsUiThread());
                // Called off the UI thread, which the assertion above confirms.
                runnable.invoke();
            }
        });
        background.start();
        // The join makes sure invoke has returned before the main thread checks the flag.
        background.join();
        // Posted from the background thread: it waits for the main looper.
        assertFalse(ranOnMain.get());
        // Runs what the background thread posted; only after this does the flag become true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ranOnMain.get());
    }
}
