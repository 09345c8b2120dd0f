/*
 * Launches an export: sets up an export operator for the worker, then runs the worker's loop
 * within a GL context.
 */
package ly.img.android.pesdk.backend.operator.headless

import ly.img.android.pesdk.backend.operator.rox.RoxOperator

internal class ExportWorkerStart(private val worker: RenderService.ExportWorker) : Runnable {
  override fun run() {
    val exportOperator = RoxOperator(worker.job.stateHandler, true)
    val array = worker.saveSettings.exportOperatorClasses
    exportOperator.setExportOperationArray(array)
    // Stored on the worker before its loop method is run.
    worker.saveOperator = exportOperator
    worker.renderService.keepDeviceAwake()
    worker.progressState.notifyExportStart()
    worker.renderService.runWithGlContext(worker.loopMethod)
  }
}
