/*
 * Builds the launcher screen in code: a vertical column of buttons for bank details, photo pick,
 * video pick and camera, plus a text line for the last editor result. onCreate first sets IMGLY's
 * application context and the shared preferences that Variables holds, which later screens read. A
 * picked file comes back through onActivityResult, which opens the editor with a photo or video
 * settings list chosen by the request code. The editor's own result comes back under EDIT and is
 * written to the text line.
 */
package com.valsarix.tiktak;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsarix.tiktak.Profile.Bank_Details;
import com.valsarix.tiktak.SimpleClasses.Variables;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList;
import ly.img.android.pesdk.ui.activity.CameraPreviewBuilder;
import ly.img.android.pesdk.ui.activity.EditorBuilder;

/**
 * The launcher: sets what the app sets at start and opens each screen of the program.
 */
public class Start extends Activity {
    /**
     * Request codes tell onActivityResult which start a result belongs to; only PICK_VIDEO picks
     * the video settings list, so any other code that returns data opens the photo editor.
     */
    static final int PICK_PHOTO = 1;
    static final int PICK_VIDEO = 2;
    static final int EDIT = 3;
    static final int CAMERA = 4;

    /** What the editor gave back last. */
    private TextView editorResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any editor or camera screen, because IMGLY hands out this application
        // context to code such as Camera's angle correction.
        IMGLY.init(this);
        // Set before the bank details button can be pressed, since that screen reads these
        // preferences when it is created.
        Variables.sharedPreferences = getSharedPreferences(Variables.pref_name, MODE_PRIVATE);

        LinearLayout screens = new LinearLayout(this);
        screens.setOrientation(LinearLayout.VERTICAL);
        // A negative request code makes startActivityForResult deliver no result, so
        // onActivityResult never sees this screen.
        addButton(screens, R.string.bank_details, new Intent(this, Bank_Details.class), -1);
        addButton(screens, R.string.edit_photo, pick("image/*"), PICK_PHOTO);
        addButton(screens, R.string.edit_video, pick("video/*"), PICK_VIDEO);
        Button camera = new Button(this);
        camera.setText(R.string.camera);
        // Not made through addButton, because the camera is started by a builder that can refuse
        // with an exception, which openCamera catches.
        camera.setOnClickListener(v -> openCamera());
        screens.addView(camera);
        editorResult = new TextView(this);
        screens.addView(editorResult);
        setContentView(screens);
    }

    private static Intent pick(String type) {
        // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream, which the
        // editor needs in order to load the source.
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
        // A cancelled pick usually returns no data; an editor result without data is dropped too,
        // so the text line keeps the earlier result.
        if (data == null) {
            return;
        }
        // The editor's status and output URI are shown whatever the result code, so a cancel shows
        // up here as well.
        if (requestCode == EDIT) {
            EditorSDKResult result = new EditorSDKResult(data);
            editorResult.setText(result.getResultStatus() + " " + result.getResultUri());
        } else if (resultCode == RESULT_OK && data.getData() != null) {
            // For example, requestCode 2 gives a VideoEditorSettingsList, while 1 or 4 gives a
            // PhotoEditorSettingsList.
            openEditor(requestCode == PICK_VIDEO ? new VideoEditorSettingsList() : new PhotoEditorSettingsList(), data.getData());
        }
    }

    /**
     * The camera meets the licence check; a refusal is shown with its reason.
     */
    private void openCamera() {
        try {
            new CameraPreviewBuilder(this).setSettingsList(new PhotoEditorSettingsList()).startActivityForResult(this, CAMERA);
        } catch (IllegalStateException refused) {
            // Only IllegalStateException is caught; its message is shown in a long toast, and any
            // other exception still propagates.
            Toast.makeText(this, refused.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void openEditor(SettingsList settingsList, Uri source) {
        // The picked file belongs to the user: the editor may not delete it.
        settingsList.getSettingsModel(LoadSettings.class).setSource(source, true);
        // Started with EDIT, so the editor's result lands in the first branch of onActivityResult
        // rather than opening another editor.
        new EditorBuilder(this).setSettingsList(settingsList).startActivityForResult(this, EDIT);
    }
}
