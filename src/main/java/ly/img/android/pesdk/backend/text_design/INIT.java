/*
 * Fills the text-design asset map of the given settings holder with one new instance of each
 * built-in design while it is constructed. The constructor has this as its whole effect: it takes
 * the TextDesign ConfigMap from the AssetConfig model and adds eighteen designs. Sixteen are
 * current layouts, followed by two legacy layouts. The object keeps no state of its own
 * afterwards.
 */
package ly.img.android.pesdk.backend.text_design;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksCondensed;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrate;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedBadge;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubble;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubbleComic;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMultiline;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignWatercolor;
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignBlocksLight_V3_5_0;
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignSunshine_V3_5_0;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers the text designs, so the text-design tool finds each one by its id. The legacy
 * versions are there for saved settings that name them.
 */
public class INIT {
    public INIT(SettingsHolderInterface settings) {
        // The map is typed to TextDesign, so every entry below is a TextDesign subclass built with
        // its no-argument constructor. For example, TextDesignBlocks takes its identifier from its
        // ID field and uses its three default font identifiers.
        ConfigMap<TextDesign> designs = settings.getSettingsModel(AssetConfig.class).getAssetMap(TextDesign.class);
        // Each call creates fresh instances, so two INIT calls on the same holder add two sets of
        // objects to the same map.
        designs.add(new TextDesignBlocks());
        designs.add(new TextDesignRotated());
        designs.add(new TextDesignBlocksLight());
        designs.add(new TextDesignEqualWidth());
        designs.add(new TextDesignMasked());
        designs.add(new TextDesignCelebrate());
        designs.add(new TextDesignSunshine());
        designs.add(new TextDesignMaskedBadge());
        designs.add(new TextDesignBlocksCondensed());
        designs.add(new TextDesignCelebrateSimple());
        designs.add(new TextDesignEqualWidthFat());
        designs.add(new TextDesignWatercolor());
        designs.add(new TextDesignParticles());
        designs.add(new TextDesignMaskedSpeechBubble());
        designs.add(new TextDesignMaskedSpeechBubbleComic());
        designs.add(new TextDesignMultiline());
        // The legacy layouts are added alongside TextDesignBlocksLight and TextDesignSunshine
        // above, not in place of them.
        designs.add(new TextDesignBlocksLight_V3_5_0());
        designs.add(new TextDesignSunshine_V3_5_0());
    }
}
