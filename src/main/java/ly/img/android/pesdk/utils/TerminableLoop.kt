package ly.img.android.pesdk.utils

/**
 * The condition a [TerminableThread]'s loop runs on: the loop goes on while [isAlive] is true. The
 * thread clears it to ask the loop to end; the loop may clear it itself when its work is done.
 */
class TerminableLoop {
    @Volatile
    var isAlive = true
}
