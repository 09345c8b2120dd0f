package ly.img.android.pesdk.backend.model.state.manager;

import ly.img.android.IMGLYProduct;

/**
 * The settings list of a photo editor session.
 */
public class PhotoEditorSettingsList extends SettingsList {
    public PhotoEditorSettingsList() {
        super(IMGLYProduct.PESDK);
    }
}
