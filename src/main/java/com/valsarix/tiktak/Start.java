package com.valsarix.tiktak;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsarix.tiktak.Profile.Bank_Details;
import com.valsarix.tiktak.SimpleClasses.Variables;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList;
import ly.img.android.pesdk.ui.activity.EditorBuilder;

/**
 * The launcher: sets what the app sets at start and opens each screen of the program.
 */
public class Start extends Activity {
    static final int PICK_PHOTO = 1;
    static final int PICK_VIDEO = 2;
    static final int EDIT = 3;

    /** What the editor gave back last. */
    private TextView editorResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IMGLY.init(this);
        Variables.sharedPreferences = getSharedPreferences(Variables.pref_name, MODE_PRIVATE);

        LinearLayout screens = new LinearLayout(this);
        screens.setOrientation(LinearLayout.VERTICAL);
        addButton(screens, R.string.bank_details, new Intent(this, Bank_Details.class), -1);
        addButton(screens, R.string.edit_photo, pick("image/*"), PICK_PHOTO);
        addButton(screens, R.string.edit_video, pick("video/*"), PICK_VIDEO);
        editorResult = new TextView(this);
        screens.addView(editorResult);
        setContentView(screens);
    }

    private static Intent pick(String type) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE);
    }

    private void addButton(LinearLayout screens, int text, Intent intent, int requestCode) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> startActivityForResult(intent, requestCode));
        screens.addView(button);
    }

    /**
     * A picked photo or video opens in the editor; the editor's result is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == EDIT) {
            EditorSDKResult result = new EditorSDKResult(data);
            editorResult.setText(result.getResultStatus() + " " + result.getResultUri());
        } else if (resultCode == RESULT_OK && data.getData() != null) {
            openEditor(requestCode == PICK_VIDEO ? new VideoEditorSettingsList() : new PhotoEditorSettingsList(), data.getData());
        }
    }

    private void openEditor(SettingsList settingsList, Uri source) {
        // The picked file belongs to the user: the editor may not delete it.
        settingsList.getSettingsModel(LoadSettings.class).setSource(source, true);
        // The crop aspects the caller offers (the preview fits the image through them): free crop.
        settingsList.getSettingsModel(AssetConfig.class).getAssetMap(CropAspectAsset.class).add(CropAspectAsset.FREE_CROP);
        new EditorBuilder(this).setSettingsList(settingsList).startActivityForResult(this, EDIT);
    }
}
