package ly.img.android.pesdk.ui.utils;

/**
 * Memory figures of this process.
 */
public class MemoryUtility {
    /**
     * The bytes the heap can still grow to: its maximum less what is in use now.
     */
    public static long getMaxFreeMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
