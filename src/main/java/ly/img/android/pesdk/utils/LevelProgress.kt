package ly.img.android.pesdk.utils

/**
 * A progress made of nested levels: level 0 counts the main steps, level 1 the progress inside
 * the current level-0 step, and so on. Setting a level drops the levels below it.
 */
class LevelProgress {
    private val max = ArrayList<Long>()
    private val progress = ArrayList<Long>()

    @Synchronized
    fun setLevelProgress(level: Int, maxValue: Long, progress: Long) {
        while (max.size > level) {
            max.removeAt(max.size - 1)
            this.progress.removeAt(this.progress.size - 1)
        }
        while (max.size < level) {
            max.add(1L)
            this.progress.add(0L)
        }
        max.add(maxValue)
        this.progress.add(progress)
    }

    /** The whole progress from 0 to 1, e.g. step 1 of 4 on level 0 and half of level 1 give 0.375. */
    @Synchronized
    fun getProgressF(): Float {
        var result = 0.0
        for (level in max.indices.reversed()) {
            val maxValue = max[level]
            result = if (maxValue > 0) (progress[level] + result) / maxValue else 0.0
        }
        return result.toFloat()
    }

    @Synchronized
    fun reset() {
        max.clear()
        progress.clear()
    }
}
