/*
 * Runs the photo editor screen on top of a state handler that holds all editor settings. onCreate
 * builds that state handler from the launching intent, then themes and inflates the layout and
 * registers the activity for settings events. Menu navigation goes through the shared UiStateMenu,
 * and the close and save flows each build an EditorSDKResult. That result is either broadcast or
 * set as the activity result, and then the activity finishes. When an export runs and no broadcast
 * action is set, the result is only produced after the save callback reaches onResultReady.
 */
package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import java.io.File;

import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.headless.RenderServiceDispatcher;
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation;
import ly.img.android.pesdk.ui.all.R;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.utils.PermissionRequest;
import ly.img.android.pesdk.ui.widgets.ConfirmPopupView;
import ly.img.android.pesdk.ui.widgets.ErrorPopupView;
import ly.img.android.pesdk.utils.OrientationSensor;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * PhotoEditorActivity
 * <p>
 */
public class EditorActivity extends ImgLyActivity {

    boolean resultMode = false;
    /**
     * Assigned in loadContentView, so it is null until the content view has been loaded; back,
     * accept, cancel and openForceTool all rely on it.
     */
    private UiStateMenu menuState;
    private View rootView;

    public void loadContentView() {
        // The theme is applied before setContentView so the layout inflates with it;
        // ImgLyActivity.setTheme also rebuilds the default inflaters and styled context with this
        // theme.
        UiConfigTheme uiThema = getStateHandler().getSettingsModel(UiConfigTheme.class);
        setTheme(uiThema.getTheme());
        setContentView(R.layout.imgly_activity_photo_editor);
        rootView = findViewById(R.id.rootView);
        getStateHandler().registerSettingsEventListener(this);
        menuState = getStateHandler().getStateModel(UiStateMenu.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the state handler from the intent's settings list before loadContentView queries
        // it.
        readStateHandler();
        loadContentView();
    }

    /**
     * Method to show a error dialog if the loading fails, if
     * the best position to show this is available.
     */
    public void showLoadingErrorDialogIfNecessary() {
        // Only a confirmed popup closes the editor; a declined one leaves the editor open.
        new ErrorPopupView(this).setListener(
                new ConfirmPopupView.ConfirmListener() {
                    @Override
                    public void onResult(boolean confirm) {
                        if (confirm) {
                            closeEditor();
                        }
                    }
                }
        ).show(rootView);
    }

    private void closeEditor() {
        // A close is always reported as CANCELED, yet it still carries the product, source uri and
        // a settings dump so the caller can restore the session.
        EditorSDKResult.Builder result = new EditorSDKResult.Builder(EditorSDKResult.Status.CANCELED);
        StateHandler stateHandler = getStateHandler();
        LoadSettings loadSettings = stateHandler.getSettingsModel(LoadSettings.class);
        result.setProduct(stateHandler.getProduct());
        result.setSourceUri(loadSettings.getSource());
        result.setSettingsList(getStateHandler().createSettingsListDump());
        setResult(result);
        finish();
    }

    public void setResult(EditorSDKResult.Builder result) {
        // resultBroadcastAction comes from the launching intent in ImgLyActivity.onCreate; when it
        // is set, the result goes out as a broadcast limited by resultBroadcastPermission and no
        // activity result is set.
        if (resultBroadcastAction != null) {
            Intent broadcastEvent = result.getIntent();
            broadcastEvent.setAction(resultBroadcastAction);
            sendBroadcast(broadcastEvent, resultBroadcastPermission);
        } else {
            // CANCELED maps to RESULT_CANCELED and both done states map to RESULT_OK; any other
            // status sets no result.
            switch (result.getStatus()) {
                case CANCELED:
                    setResult(Activity.RESULT_CANCELED, result.getIntent());
                    break;
                case DONE_WITHOUT_EXPORT:
                case EXPORT_DONE:
                    setResult(Activity.RESULT_OK, result.getIntent());
                    break;
            }
        }
    }

    protected void openForceTool() {
        // A null initial tool leaves the editor on its main menu.
        String initialTool = getStateHandler().getStateModel(UiConfigMainMenu.class).getInitialTool();
        if (initialTool != null) {
            menuState.openMainTool(initialTool);
        }
    }

    /**
     * Deselect the selected layer on main menu
     */
    protected void onEnterMainMenu(LayerListSettings layerListSettings) {
        layerListSettings.setSelected(null);
    }

    protected void onAcceptClicked() {
        menuState.goBackwards(false);
    }

    protected void onCancelClicked() {
        menuState.goBackwards(true);
    }

    protected void onCloseClicked() {
        StateHandler stateHandler = getStateHandler();
        LoadSettings loadSettings = stateHandler.getSettingsModel(LoadSettings.class);
        // Asks for confirmation unless the source is delete-protected and nothing changed. For
        // example, an unprotected source always asks, while a protected, unchanged one closes at
        // once.
        if (!loadSettings.isDeleteProtectedSource() || stateHandler.hasChanges()) {
            new ConfirmPopupView(this).setListener(
                    new ConfirmPopupView.ConfirmListener() {
                        @Override
                        public void onResult(boolean confirm) {
                            if (confirm) {
                                closeEditor();
                            }
                        }
                    }
            ).show(rootView);
        } else {
            closeEditor();
        }
    }

    protected void onExportRenderingStarts() {
        finish();
    }

    /**
     * onSaveClicked
     * <p>
     * if it is necessary to render/encode the image this will be done
     * otherwise the original image path is returned
     */
    protected void onSaveClicked() {
        final StateHandler stateHandler = getStateHandler();
        final LoadSettings loadSettings = stateHandler.getStateModel(LoadSettings.class);
        final SaveSettings saveSettings = stateHandler.getStateModel(SaveSettings.class);

        // The export is started in both cases; only without a broadcast action does the editor
        // mark export progress and wait for the save callback, whose result is reported with
        // hasExported true.
        if (saveSettings.isExportNecessary()) {
            // Start a exports and run the UI callback to finish editor.
            RenderServiceDispatcher.startExport(this, stateHandler, resultBroadcastAction, resultBroadcastPermission);
            if (resultBroadcastAction == null) {
                stateHandler.getStateModel(ProgressState.class).notifyExportStart();
                saveSettings.saveResult((resultStateHandler, inputUri, resultUri) ->
                        onResultReady(inputUri, resultUri, saveSettings.getSavePolicy(), true));
            }
        } else {
            // With no export needed, the source doubles as the result uri and the status becomes
            // DONE_WITHOUT_EXPORT.
            Uri inputPath = loadSettings.getSource();
            onResultReady(inputPath, inputPath, saveSettings.getSavePolicy(), false);
        }
    }

    @SuppressWarnings("PMD.UselessParentheses")
    @Override
    public void onBackPressed() {
        // An open confirm popup consumes the back press first. Otherwise the main menu panel
        // triggers the close flow, a cancelable tool is cancelled and any other tool is accepted.
        if (!ConfirmPopupView.onBackPressed(rootView)) {
            if (menuState.getCurrentTool() instanceof MenuToolPanel) {
                menuState.notifyCloseClicked();
            } else if (menuState.getCurrentTool().isCancelable()) {
                menuState.notifyCancelClicked();
            } else {
                menuState.notifyAcceptClicked();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause so each resume acquires the low priority encoding
        // exactly once.
        RoxSaveOperation.acquireLowPriorityBackgroundEncoding();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results so pending PermissionRequest callbacks receive the grant outcome.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RoxSaveOperation.releaseLowPriorityBackgroundEncoding();
        // Stops the shared orientation sensor while the editor is not in the foreground.
        OrientationSensor.getInstance().stop();
    }

    public void onResultReady(final Uri inputUri, final Uri resultUri, final SaveSettings.SavePolicy savePolicy, final boolean hasExported) {
        // The settings dump and any file deletion run on a sequenced worker task off the UI
        // thread; only the final result delivery is posted back to the UI thread.
        ThreadUtils.getWorker().addTask(new ThreadUtils.SequencedThreadRunnable("OnResultSaving") {
            @Override
            public void run() {
                final EditorSDKResult.Builder result = new EditorSDKResult.Builder(hasExported ? EditorSDKResult.Status.EXPORT_DONE : EditorSDKResult.Status.DONE_WITHOUT_EXPORT);

                // Dump the current state of the editor
                result.setSettingsList(getStateHandler().createSettingsListDump());

                // The save policy decides which uris the caller gets. An unknown policy throws on
                // the worker thread, so no result is set and the editor does not finish.
                switch (savePolicy) {
                    case KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT:
                    case KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY:
                        // Return the source and the generated output.
                        result.setSourceUri(inputUri);
                        result.setResultUri(resultUri);
                        break;
                    case RENDER_NOTHING_RETURN_SOURCE_AND_SETTINGS_LIST:
                        // Return only the source and the settings list.
                        result.setSourceUri(inputUri);
                        break;
                    case RETURN_ALWAYS_ONLY_OUTPUT:
                    case RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY:
                        // Return always only the output. But it could just be a reference to the source to make it faster.
                        // The source file gets deleted in this code block.
                        result.setResultUri(resultUri);
                        // Deletes the local file at inputUri's path only when the uri is non-null,
                        // differs from the result uri and the file exists. The return value of
                        // delete is ignored.
                        if (inputUri != null && !inputUri.equals(resultUri)) {
                            // The uri path is treated as a local file path; the source is only
                            // deleted when it differs from the result uri.
                            File fileToDelete = new File(inputUri.getPath());
                            if (fileToDelete.exists()) {
                                // noinspection ResultOfMethodCallIgnored
                                fileToDelete.delete();
                            }
                        }
                        break;
                    default:
                        // Throw a runtime exception to indicate that the SavePolicy was not handled.
                        throw new RuntimeException("Unsupported save policy");
                }

                // Export progress is closed and the result is set before finish, so the caller
                // receives the result when the activity ends.
                runOnUiThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        getStateHandler().getStateModel(ProgressState.class).notifyExportFinish();

                        // Set result and finish the editor.
                        setResult(result);
                        finish();
                    }
                });
            }
        });
    }

}
