package ly.img.android.pesdk.utils

/**
 * A thread that runs [runnable] with a [TerminableLoop], and ends it by clearing the loop's flag.
 */
class TerminableThread(name: String = "TerminableThread", private val runnable: (TerminableLoop) -> Unit) : Thread(name) {

    private val loop = TerminableLoop()

    override fun run() {
        runnable(loop)
    }

    /** True while the thread runs and has not been asked to end. */
    fun willStayRunning() = isAlive && loop.isAlive

    /** Asks the loop to end and returns at once. */
    fun terminateAsync() {
        loop.isAlive = false
    }

    /**
     * Waits until the thread has ended; with [stopLoop] it asks the loop to end first, without it
     * the loop ends by itself (after its remaining work).
     */
    fun terminateSync(stopLoop: Boolean = true) {
        if (stopLoop) loop.isAlive = false
        if (currentThread() !== this) join()
    }
}
