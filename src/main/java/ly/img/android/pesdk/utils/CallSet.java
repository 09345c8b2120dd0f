package ly.img.android.pesdk.utils;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The listeners or operations to call, each once, in the order they were added. Iterating works on
 * a snapshot, so a call may add or remove members while the set is walked.
 */
public class CallSet<T> extends CopyOnWriteArraySet<T> {
}
