/*
 * Callback that receives one long time value through TimeinMill.
 */
package com.valsarix.tiktak.SegmentProgress;

public interface ProgressBarListener {
    void TimeinMill(long time);
}
