package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.ArrayDeque
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import ly.img.android.opengl.egl.GLThread
import ly.img.android.pesdk.backend.operator.headless.GlThreadProvider

/**
 * The editor's threads: the main (UI) thread, and one worker that runs background tasks in groups.
 * Tasks of one group id run one after another in the order they were added; different groups run
 * side by side.
 */
class ThreadUtils {

    /** A task for the main thread; calling it runs it there (at once if already on it). */
    abstract class MainThreadRunnable : Runnable {
        operator fun invoke() = runOnMainThread(this)
    }

    /** A task for the worker, in the group [groupId]; calling it adds it to the worker. */
    abstract class WorkerThreadRunnable(val groupId: String) : Runnable {
        operator fun invoke() = getWorker().addTask(this)
    }

    /** Runs after every task of its group that was added before it. */
    abstract class SequencedThreadRunnable(groupId: String) : WorkerThreadRunnable(groupId)

    /**
     * Replaces the tasks of its group that wait and have not started yet, so only the latest request
     * runs (after the one that is running, if any).
     */
    abstract class ReplaceThreadRunnable(groupId: String) : WorkerThreadRunnable(groupId)

    class Worker {
        // Daemon threads, so an idle worker never keeps the process alive.
        private val executor = Executors.newCachedThreadPool { Thread(it, "ThreadUtils worker").apply { isDaemon = true } }
        // Waiting tasks per group; a group is in the map while one of its tasks runs.
        private val groups = HashMap<String, ArrayDeque<WorkerThreadRunnable>>()

        fun addTask(task: WorkerThreadRunnable) {
            synchronized(groups) {
                val waiting = groups[task.groupId]
                if (waiting == null) {
                    groups[task.groupId] = ArrayDeque<WorkerThreadRunnable>().also { it.add(task) }
                    executor.execute { runGroup(task.groupId) }
                } else {
                    if (task is ReplaceThreadRunnable) waiting.clear()
                    waiting.add(task)
                }
            }
        }

        private fun runGroup(groupId: String) {
            while (true) {
                val task = synchronized(groups) {
                    val waiting = groups.getValue(groupId)
                    waiting.poll() ?: run {
                        groups.remove(groupId)
                        null
                    }
                } ?: return
                try {
                    task.run()
                } catch (e: Exception) {
                    Log.e("ThreadUtils", "Task of group $groupId failed", e)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CPU_CORE_COUNT = Runtime.getRuntime().availableProcessors()

        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
        private val worker = Worker()

        private val glRenderLock = Any()
        private var glRenderUsers = 0
        private var glRender: GLThread? = null

        @JvmStatic
        fun getWorker() = worker

        @JvmStatic
        fun thisIsUiThread() = Looper.myLooper() == Looper.getMainLooper()

        /** Runs [runnable] on the main thread: at once when called there, else posted. */
        @JvmStatic
        fun runOnMainThread(runnable: Runnable) {
            if (thisIsUiThread()) runnable.run() else mainHandler.post(runnable)
        }

        /** Posts [runnable] to the main thread, even when called there. */
        @JvmStatic
        fun postToMainThread(runnable: Runnable) {
            mainHandler.post(runnable)
        }

        /** Runs [block] on the main thread and returns when it is done. */
        @JvmStatic
        fun syncWithMainThread(block: () -> Unit) {
            if (thisIsUiThread()) {
                block()
            } else {
                val done = CountDownLatch(1)
                mainHandler.post {
                    try {
                        block()
                    } finally {
                        done.countDown()
                    }
                }
                done.await()
            }
        }

        /**
         * Counts one more user of the GL render thread (a resumed editor, a running export); the
         * thread is needed while the count is above 0.
         */
        @JvmStatic
        fun acquireGlRender() {
            synchronized(glRenderLock) { glRenderUsers++ }
        }

        /** Counts one user less; safe to call more often than [acquireGlRender], it stays at 0. */
        @JvmStatic
        fun saveReleaseGlRender() {
            synchronized(glRenderLock) {
                if (glRenderUsers > 0) glRenderUsers--
                // With no user left the thread ends, and the GL context with it.
                if (glRenderUsers == 0) {
                    glRender?.terminate()
                    glRender = null
                }
            }
        }

        /** The GL render thread, started if there is none. */
        @JvmStatic
        fun getGlRender(): GLThread = synchronized(glRenderLock) {
            glRender ?: GlThreadProvider().also { glRender = it }
        }

        /** The GL render thread if one runs, else null. */
        @JvmStatic
        fun getGlRenderIfExists(): GLThread? = synchronized(glRenderLock) { glRender }
    }
}
