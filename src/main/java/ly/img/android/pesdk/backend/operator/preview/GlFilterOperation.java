/*
 * Applies the filter selected in FilterSettings to the incoming texture, drawing into a frame
 * buffer matched to the input size. The filter can be a lookup-table color filter, a hatch filter
 * or a duotone filter, and each has its own shader program. bindStateHandler must supply
 * FilterSettings before the first doOperation. Each call compares the selected filter with the
 * cached currentFilter, sets a new lookup bitmap only when a different lookup filter is chosen,
 * and redraws while the operation is dirty. Any other filter type leaves currentFilter null, and
 * the input texture is then returned unchanged.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.graphics.Color;
import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlShape;
import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlImageTexture;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;
import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.filter.FilterAssetHatch;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.opengl.programs.GlProgram3DLut;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramDuoTone;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramHatch;
import ly.img.android.pesdk.utils.MathUtils;

/**
 * This operation manages the filter process of the editor
 *
 */
public class GlFilterOperation extends GlOperation
{

    private FilterSettings filterSettings;

    private GlShape shape;
    private GlProgram3DLut lutProgram;
    private GlProgramHatch hatchProgram;
    private GlProgramDuoTone duoToneProgram;
    private GlImageTexture lutTexture;
    /**
     * Last supported filter seen. Null means nothing is drawn and the input passes through.
     */
    private FilterAsset currentFilter = null;
    private GlFrameBufferTexture frameBufferTexture;

    public GlFilterOperation()
    {
    }

    @Override
    protected void glSetup()
    {
        shape = new GlShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, true);

        lutProgram = new GlProgram3DLut();
        hatchProgram = new GlProgramHatch();
        duoToneProgram = new GlProgramDuoTone();

        lutTexture = new GlImageTexture();
        lutTexture.setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
        // The new LUT texture is empty, so the filter is picked (and its LUT uploaded) again.
        currentFilter = null;

        frameBufferTexture = new GlFrameBufferTexture(stageWidth, stageHeight);
        frameBufferTexture.setBehave(GLES20.GL_NEAREST, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);

    }


    @Override
    public GlTexture doOperation(GlTexture texture)
    {
        FilterAsset tempFilter = filterSettings.getFilter();

        // An asset that equals the cached one neither sets the bitmap again nor flags a redraw.
        if (currentFilter == null || !currentFilter.equals(tempFilter))
        {
            if (tempFilter instanceof LutColorFilterAsset)
            {
                this.currentFilter = tempFilter;
                // The lookup bitmap is set on the GL texture only here, when the selected lookup
                // filter changes.
                lutTexture.setBitmap(((LutColorFilterAsset) tempFilter).getLutBitmap());
                flagAsDirty();
            } else if (tempFilter instanceof FilterAssetHatch || tempFilter instanceof
              DuotoneFilterAsset)
            {
                currentFilter = tempFilter;

                // Hatch and duotone filters need no texture upload, only a redraw.
                flagAsDirty();
            } else
            {
                // With currentFilter null, the comparison above runs again on every frame until a
                // supported filter is selected.
                currentFilter = null;
            }

        }
        if (isDirty())
        {
            // The target buffer is matched to the input texture before recording, so a change in
            // input size is not drawn into a buffer of the old size.
            frameBufferTexture.changeSize(texture);

            if (currentFilter instanceof LutColorFilterAsset)
            {
                LutColorFilterAsset currentLutFilter = (LutColorFilterAsset) currentFilter;
                frameBufferTexture.startRecord();

                lutProgram.setUseDynamicInput(texture.isExternalTexture());

                shape.enable(lutProgram);
                // The asset's texture size and tile counts are passed to the shader as given, and
                // the intensity is taken straight from FilterSettings.
                lutProgram.setUniformTexRes(currentLutFilter.getTextureSize());
                lutProgram.setUniformHTileCount(currentLutFilter.getHorizontalTileCount());
                lutProgram.setUniformVTileCount(currentLutFilter.getVerticalTileCount());
                lutProgram.setUniformIntensity(filterSettings.getIntensity());

                lutProgram.setUniformImage(texture);
                lutProgram.setUniformLutTexture(lutTexture);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                shape.disable();
                frameBufferTexture.stopRecord();
            } else if (currentFilter instanceof FilterAssetHatch)
            {
                frameBufferTexture.startRecord();


                shape.enable(hatchProgram);
                // This is integer division: a 1080x1920 stage gives a delta of 1080 / 60 = 18, and
                // a side under 60 gives 0.
                hatchProgram.setDelta(Math.min(stageWidth, stageHeight) / (60));
                hatchProgram.setWidth(stageWidth);
                hatchProgram.setHeight(stageHeight);

                hatchProgram.setUniformImage(texture);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                shape.disable();
                frameBufferTexture.stopRecord();
            } else if (currentFilter instanceof DuotoneFilterAsset)
            {
                DuotoneFilterAsset currentDuotoneFilter = (DuotoneFilterAsset) currentFilter;
                int colorLight = currentDuotoneFilter.getLightColor();
                int colorDark = currentDuotoneFilter.getDarkColor();

                frameBufferTexture.startRecord();

                duoToneProgram.setUseDynamicInput(texture.isExternalTexture());
                shape.enable(duoToneProgram);
                // The intensity is rescaled from the 0..1 range to -1..1 before it reaches the
                // duotone shader.
                duoToneProgram.setUniformIntensity(MathUtils.mapRange(filterSettings.getIntensity(), 0, 1, -1, 1));


                // Each Android color int is split into channels normalized to 0..1; for example, a
                // channel of 255 becomes 1.0 and 128 becomes about 0.502.
                duoToneProgram.setUniformLight(
                  Color.red(colorLight) / 255f, Color.green(colorLight) / 255f, Color.blue
                  (colorLight) / 255f, Color.alpha(colorLight) / 255f);
                duoToneProgram.setUniformDark(
                  Color.red(colorDark) / 255f, Color.green(colorDark) / 255f, Color.blue
                  (colorDark) / 255f, Color.alpha(colorDark) / 255f);


                duoToneProgram.setUniformImage(texture);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                shape.disable();
                frameBufferTexture.stopRecord();
            }
        }

        // currentFilter is null exactly when no supported filter is selected, and then the
        // unfiltered input continues down the chain.
        return currentFilter != null ? frameBufferTexture : texture;
    }


    @Override
    public void bindStateHandler(StateHandler stateHandler)
    {
        // GlOperator calls this before setting the size and callback; doOperation reads
        // filterSettings on every call.
        filterSettings = stateHandler.getSettingsModel(FilterSettings.class);
    }

    /**
     * The event accessor calls this on filter and intensity events. The base method sets the dirty
     * flag and notifies the operator callback.
     */
    @Override
    public void flagAsDirty()
    {
        super.flagAsDirty();


    }
}
