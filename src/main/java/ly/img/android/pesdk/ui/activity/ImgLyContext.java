package ly.img.android.pesdk.ui.activity;

import android.view.LayoutInflater;

import androidx.annotation.StyleRes;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import ly.img.android.pesdk.backend.model.state.AssetConfig;

/**
 * A context of the editor: it knows its {@link ImgLyIntent}, the asset config and the styled inflaters.
 */
public interface ImgLyContext {
    ImgLyIntent getImgLyIntent();

    AssetConfig getConfig();

    LayoutInflater getInflater();

    AsyncLayoutInflater getAsyncInflater();

    LayoutInflater createStyledInflater(@StyleRes int styleRes);

    ImgLyActivity.ImgLyContextThemeWrapper createStyledContext(@StyleRes int styleRes);
}
