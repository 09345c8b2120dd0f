package ly.img.android.pesdk.backend.model.state.manager;

import ly.img.android.IMGLYProduct;

/**
 * The settings list of a video editor session.
 */
public class VideoEditorSettingsList extends SettingsList {
    public VideoEditorSettingsList() {
        super(IMGLYProduct.VESDK);
    }
}
