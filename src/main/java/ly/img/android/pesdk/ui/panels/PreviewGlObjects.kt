package ly.img.android.pesdk.ui.panels

import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.pesdk.backend.opengl.programs.GlProgram3DLut
import ly.img.android.pesdk.backend.opengl.programs.GlProgramDuoTone

// The GL objects of the small filter and thumbnail previews, made on the GL thread.

internal fun createShape() = GlRect()

internal fun createShapeDrawProgram() = GlProgramShapeDraw()

internal fun createLutProgram() = GlProgram3DLut()

internal fun createDuoToneProgram() = GlProgramDuoTone()
