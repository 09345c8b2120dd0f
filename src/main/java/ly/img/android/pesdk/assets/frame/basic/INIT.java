/*
 * Registers four image frames with the asset configuration when constructed. Each FrameAsset pairs
 * an id with a CustomPatchFrameAsset, built from a layout mode and four FrameImageGroups in the
 * order top, left, right, bottom, plus a final float argument. The top and bottom groups take one
 * drawable and a tile mode. The side groups take a start drawable, a middle drawable, a tile mode
 * and an end drawable. Drawables come from this package's R class, so a missing resource fails at
 * compile time.
 */
package ly.img.android.pesdk.assets.frame.basic;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset;
import ly.img.android.pesdk.backend.frame.FrameImageGroup;
import ly.img.android.pesdk.backend.frame.FrameLayoutMode;
import ly.img.android.pesdk.backend.frame.FrameTileMode;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Intern class for config the assets and resolver
 */
public final class INIT {

    /**
     * The holder is used only to reach AssetConfig. Nothing is stored on the instance, so each
     * construction performs the registration once.
     */
    public INIT(SettingsHolderInterface stateHandler) {

        AssetConfig assets = stateHandler.getSettingsModel(AssetConfig.class);
        // Frames go into the FrameAsset map, which is separate from the FontAsset map the font
        // INIT classes fill.
        ConfigMap<FrameAsset> frameMap = assets.getAssetMap(FrameAsset.class);

        // The dia frame is the only one using HorizontalInside and Repeat. Its top and bottom
        // images are tiled rather than stretched, while its sides still stretch. Its float
        // argument is 0.075f, against 0.1f for the other three.
        frameMap.add(new FrameAsset("imgly_frame_dia",
                new CustomPatchFrameAsset(
                        FrameLayoutMode.HorizontalInside,
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_dia_top),
                                FrameTileMode.Repeat
                        ),
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_dia_top_left),
                                ImageSource.create(R.drawable.imgly_frame_dia_left),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_dia_bottom_left)
                        ),
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_dia_top_right),
                                ImageSource.create(R.drawable.imgly_frame_dia_right),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_dia_bottom_right)
                        ),
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_dia_bottom),
                                FrameTileMode.Repeat
                        )
                ),
                0.075f
        ));
        // Art decor and the two passepartout frames share one shape: VerticalInside layout,
        // Stretch for all four groups, and 0.1f. They differ only in drawable names, so a new
        // frame of this kind can copy one of these blocks and swap the resource prefix.
        frameMap.add(new FrameAsset("imgly_frame_art_decor",
                new CustomPatchFrameAsset(
                        FrameLayoutMode.VerticalInside,
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_art_decor_top),
                                FrameTileMode.Stretch
                        ),
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_art_decor_top_left),
                                ImageSource.create(R.drawable.imgly_frame_art_decor_left),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_art_decor_bottom_left)
                        ),
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_art_decor_top_right),
                                ImageSource.create(R.drawable.imgly_frame_art_decor_right),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_art_decor_bottom_right)
                        ),
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_art_decor_bottom),
                                FrameTileMode.Stretch
                        )
                ),
                0.1f
        ));
        // Black passepartout follows the art decor pattern. Each of its eight drawables is named
        // imgly_frame_black_passepartout plus a side or corner suffix.
        frameMap.add(new FrameAsset("imgly_frame_black_passepartout",
                new CustomPatchFrameAsset(
                        FrameLayoutMode.VerticalInside,
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_black_passepartout_top),
                                FrameTileMode.Stretch
                        ),
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_black_passepartout_top_left),
                                ImageSource.create(R.drawable.imgly_frame_black_passepartout_left),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_black_passepartout_bottom_left)
                        ),
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_black_passepartout_top_right),
                                ImageSource.create(R.drawable.imgly_frame_black_passepartout_right),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_black_passepartout_bottom_right)
                        ),
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_black_passepartout_bottom),
                                FrameTileMode.Stretch
                        )
                ),
                0.1f
        ));
        // For every frame here the id string matches the drawable prefix,
        // imgly_frame_wood_passepartout included, though nothing in the code ties the two
        // together.
        frameMap.add(new FrameAsset("imgly_frame_wood_passepartout",
                new CustomPatchFrameAsset(
                        FrameLayoutMode.VerticalInside,
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_wood_passepartout_top),
                                FrameTileMode.Stretch
                        ),
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_wood_passepartout_top_left),
                                ImageSource.create(R.drawable.imgly_frame_wood_passepartout_left),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_wood_passepartout_bottom_left)
                        ),
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_wood_passepartout_top_right),
                                ImageSource.create(R.drawable.imgly_frame_wood_passepartout_right),
                                FrameTileMode.Stretch,
                                ImageSource.create(R.drawable.imgly_frame_wood_passepartout_bottom_right)
                        ),
                        new FrameImageGroup(
                                ImageSource.create(R.drawable.imgly_frame_wood_passepartout_bottom),
                                FrameTileMode.Stretch
                        )
                ),
                0.1f
        ));

    }
}
