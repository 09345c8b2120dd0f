/*
 * Runs the editor under Robolectric with native graphics, so JPEGs are really encoded and decoded
 * and views really draw. Each test gets the editor intent that a caller activity started, either
 * through Start's pick-result handler or through an EditorBuilder with a hand-made settings list.
 * It then builds the editor from that intent, drives it directly, and idles the main looper so
 * posted work runs before the asserts. The checks cover the opening state, undo and redo colours,
 * back presses, export results and how Start shows them, tool panels, and the error popup for an
 * unreadable file.
 */
package com.valsarix.tiktak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.state.CropMaskSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.SaveSettingsExportTest;
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.EditorBuilder;
import ly.img.android.pesdk.ui.widgets.ConfirmPopupView;
import ly.img.android.pesdk.ui.widgets.ErrorPopupView;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;
import ly.img.android.pesdk.ui.panels.FilterToolPanel;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The editor as the launcher opens it on a picked photo: its screen, and closing it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFromStartTest {

    /**
     * Each test gets a fresh directory for its photo files, and the rule deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Helpers set these fields. Tests then feed the editor's result back into this same Start
     * instance.
     */
    private Start start;
    private EditorActivity editor;

    /** Starts the launcher, picks a 64x48 JPEG through its "Edit a photo" entry and opens the editor. */
    private Uri openEditorOnPhoto() throws Exception {
        // A real JPEG is written so the editor can decode it. Its width of 64 is what the export
        // test checks later.
        File photo = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        start = Robolectric.buildActivity(Start.class).setup().get();
        Uri source = Uri.fromFile(photo);
        ShadowActivity launcher = shadowOf(start);
        // This calls Start's result handler as a photo picker would. Start is expected to respond
        // by starting the editor for a result.
        start.onActivityResult(Start.PICK_PHOTO, Activity.RESULT_OK, new Intent().setData(source));
        // This takes the recorded intent, so a second call would not return it again.
        ShadowActivity.IntentForResult editorIntent = launcher.getNextStartedActivityForResult();
        assertEquals(Start.EDIT, editorIntent.requestCode);
        editor = Robolectric.buildActivity(EditorActivity.class, editorIntent.intent).setup().get();
        // Idling runs the main-thread work the editor posted during setup, so tests see the loaded
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        return source;
    }

    /**
     * Collects the text of every TextView in the tree, depth first, one per line. Views that are
     * neither TextViews nor ViewGroups add nothing.
     */
    private static String texts(android.view.View view) {
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void aPickedPhotoOpensTheEditorOnItsMainMenuWithNoToolWithoutLicence() throws Exception {
        Uri source = openEditorOnPhoto();
        // The editor's source equals the picked Uri, so Start passed it on unchanged.
        assertEquals(source, editor.getStateHandler().getSettingsModel(LoadSettings.class).getSource());
        UiStateMenu menu = editor.getStateHandler().getStateModel(UiStateMenu.class);
        assertTrue(menu.getCurrentTool() instanceof MenuToolPanel);
        assertEquals(0, editor.getStateHandler().getStateModel(UiConfigMainMenu.class).getToolList().size());
    }

    /** The colour the main menu's quick option at this place (after its leading space: undo, redo) draws near the top of its icon. */
    private int quickOptionColour(int position) {
        // getChildAt picks among the RecyclerView's current child views, not adapter positions.
        // Measure specs of 0 are UNSPECIFIED, so the row takes the size it wants before it is laid
        // out and drawn into a bitmap.
        android.view.View row = ((android.support.v7.widget.RecyclerView) editor.findViewById(ly.img.android.pesdk.ui.all.R.id.quickOptionList)).getChildAt(position);
        row.measure(0, 0);
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        Bitmap drawn = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new android.graphics.Canvas(drawn));
        // The sample is taken at the horizontal centre, a quarter of the way down.
        return drawn.getPixel(row.getWidth() / 2, row.getHeight() / 4);
    }

    @Test
    public void afterOneChangeUndoDrawsInItsEnabledColourAndRedoInTheDisabledOne() throws Exception {
        openEditorOnPhoto();
        // The baseline is undo's colour before any change, while it is still disabled.
        int disabledUndo = quickOptionColour(1);
        // Changing a setting and saving it to the history gives undo something to revert.
        editor.getStateHandler().getSettingsModel(CropMaskSettings.class).setRadius(10);
        editor.getStateHandler().getStateModel(HistoryState.class).save(0, CropMaskSettings.class);
        // Idling lets the quick options redraw after the history change.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(disabledUndo, quickOptionColour(1));
        // Redo still matches undo's earlier colour, so both use the same disabled colour.
        assertEquals(disabledUndo, quickOptionColour(2));
    }

    @Test
    public void closingAnUnchangedProtectedSourceEndsTheEditorAtOnceAsCanceled() throws Exception {
        Uri source = openEditorOnPhoto();
        // The source came through Start, and one back press ends the editor with no popup.
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // The result carries the CANCELED status and the original source, both directly and in the
        // returned settings list.
        EditorSDKResult result = new EditorSDKResult(shadowOf(editor).getResultIntent());
        assertEquals(EditorSDKResult.Status.CANCELED, result.getResultStatus());
        assertEquals(source, result.getSourceUri());
        assertEquals(source, result.getSettingsList().getSettingsModel(LoadSettings.class).getSource());

        // "CANCELED " + null concatenates to "CANCELED null", so Start shows a null result Uri for
        // a cancel.
        start.onActivityResult(Start.EDIT, Activity.RESULT_CANCELED, shadowOf(editor).getResultIntent());
        assertTrue(texts(start.getWindow().getDecorView()).contains("CANCELED " + null));
    }

    @Test
    public void acceptingWritesAJpegWhereTheLauncherShowsIt() throws Exception {
        openEditorOnPhoto();
        // The helper from SaveSettingsExportTest drives the accept.
        SaveSettingsExportTest.accept(editor);
        EditorSDKResult result = new EditorSDKResult(shadowOf(editor).getResultIntent());
        assertEquals(EditorSDKResult.Status.EXPORT_DONE, result.getResultStatus());

        start.onActivityResult(Start.EDIT, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Start shows the status and the result Uri.
        assertTrue(texts(start.getWindow().getDecorView()).contains("EXPORT_DONE " + result.getResultUri()));
        android.graphics.BitmapFactory.Options bounds = SaveSettingsExportTest.bounds(new File(result.getResultUri().getPath()));
        assertEquals("image/jpeg", bounds.outMimeType);
        // A width of 64 means the export kept the source's width.
        assertEquals(64, bounds.outWidth);
    }

    @Test
    public void closingAnUnprotectedSourceAsksFirstAndBackAnswersThePopup() throws Exception {
        // This Start instance only serves as the activity that launches the editor.
        Activity caller = Robolectric.buildActivity(Start.class).setup().get();
        PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
        // The file is empty, and this test never idles the looper, so it only exercises the
        // back-press handling.
        settingsList.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(folder.newFile("any.jpg")), false);
        new EditorBuilder(caller).setSettingsList(settingsList).startActivityForResult(caller, 1);
        editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        android.view.ViewGroup root = editor.findViewById(ly.img.android.pesdk.ui.all.R.id.rootView);

        // The first back press puts a ConfirmPopupView on top of rootView and leaves the editor
        // running.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof ConfirmPopupView);
        // The second back press closes the popup, not the editor.
        editor.onBackPressed();
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof ConfirmPopupView);
        assertFalse(editor.isFinishing());

        // A third press opens the popup again, and dismissing it with true finishes the editor as
        // canceled.
        editor.onBackPressed();
        ((ConfirmPopupView) root.getChildAt(root.getChildCount() - 1)).dismiss(true);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void savingAnUnchangedUnprotectedSourceReturnsItAndKeepsTheFile() throws Exception {
        // A real JPEG is needed here because the editor loads it before the save policy decides
        // whether to export.
        File photo = folder.newFile("keep.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity caller = Robolectric.buildActivity(Start.class).setup().get();
        PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
        settingsList.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(photo), false);
        // With this policy and no change, the result is DONE_WITHOUT_EXPORT with the same Uri, and
        // the file remains.
        settingsList.getSettingsModel(SaveSettings.class).setSavePolicy(SaveSettings.SavePolicy.RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY);
        new EditorBuilder(caller).setSettingsList(settingsList).startActivityForResult(caller, 1);
        editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SaveSettingsExportTest.accept(editor);
        EditorSDKResult result = new EditorSDKResult(shadowOf(editor).getResultIntent());
        assertEquals(EditorSDKResult.Status.DONE_WITHOUT_EXPORT, result.getResultStatus());
        assertEquals(Uri.fromFile(photo), result.getResultUri());
        assertTrue(photo.exists());
    }

    /** Opens the editor on a photo with the caller's tool list holding the one tool. */
    private UiStateMenu openEditorWithTool(ToolItem tool) throws Exception {
        // Unlike the test above, this passes true as setSource's flag, and the single tool
        // replaces the main menu's tool list.
        Activity caller = Robolectric.buildActivity(Start.class).setup().get();
        PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
        settingsList.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(folder.newFile("any.jpg")), true);
        settingsList.getSettingsModel(UiConfigMainMenu.class).setToolList(tool);
        new EditorBuilder(caller).setSettingsList(settingsList).startActivityForResult(caller, 1);
        editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor.getStateHandler().getStateModel(UiStateMenu.class);
    }

    @Test
    public void aToolListTheCallerSetsIsShownAndATaskOpensItsPanel() throws Exception {
        // The arguments are an id, a label and an icon.
        ToolItem filter = new ToolItem("imgly_tool_filter", "Filter", ImageSource.create(ly.img.android.pesdk.ui.all.R.drawable.imgly_icon_tool_filters));
        UiStateMenu menu = openEditorWithTool(filter);

        android.support.v7.widget.RecyclerView tools = editor.findViewById(ly.img.android.pesdk.ui.all.R.id.optionList);
        // The option list holds exactly the one tool the caller gave.
        assertEquals(1, tools.getAdapter().getItemCount());
        ((MenuToolPanel) menu.getCurrentTool()).onItemClick(filter);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.getCurrentTool() instanceof FilterToolPanel);
    }

    @Test
    public void aCancelTextButtonIsHiddenOnTheMainMenuAndShownInACancelableTool() throws Exception {
        ToolItem filter = new ToolItem("imgly_tool_filter", "Filter", ImageSource.create(ly.img.android.pesdk.ui.all.R.drawable.imgly_icon_tool_filters));
        UiStateMenu menu = openEditorWithTool(filter);
        // The button is made in the test and added to rootView. After idling, it is hidden while
        // the main menu is the current tool.
        ly.img.android.pesdk.ui.widgets.buttons.CancelTextButton cancel = new ly.img.android.pesdk.ui.widgets.buttons.CancelTextButton(editor);
        ((android.view.ViewGroup) editor.findViewById(ly.img.android.pesdk.ui.all.R.id.rootView)).addView(cancel);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, cancel.getVisibility());

        ((MenuToolPanel) menu.getCurrentTool()).onItemClick(filter);
        // After the filter panel opens, the same button turns visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, cancel.getVisibility());
    }

    @Test
    public void theFrameToolShowsItsListOverItsOptionsPanel() throws Exception {
        // The id comes from FrameOptionToolPanel, yet clicking it makes FrameToolPanel the current
        // tool.
        ToolItem frame = new ToolItem(FrameOptionToolPanel.TOOL_ID, "Frame", ImageSource.create(ly.img.android.pesdk.ui.all.R.drawable.imgly_icon_tool_frame));
        UiStateMenu menu = openEditorWithTool(frame);

        ((MenuToolPanel) menu.getCurrentTool()).onItemClick(frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.getCurrentTool() instanceof FrameToolPanel);
        // The options panel stays on the stack, hidden under the list with its view.
        AbstractToolPanel options = menu.getToolStack().get(1).toolPanel;
        assertTrue(options instanceof FrameOptionToolPanel);
        assertEquals(android.view.View.INVISIBLE, options.getView().getVisibility());
    }

    @Test
    public void aBrokenSourceShowsTheErrorPopup() throws Exception {
        // The file has a .jpg name but holds text, so decoding it fails.
        File notAPhoto = folder.newFile("notes.jpg");
        java.nio.file.Files.write(notAPhoto.toPath(), "not a photo".getBytes());
        start = Robolectric.buildActivity(Start.class).setup().get();
        start.onActivityResult(Start.PICK_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPhoto)));
        editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(start).getNextStartedActivityForResult().intent).setup().get();
        android.view.ViewGroup root = editor.findViewById(ly.img.android.pesdk.ui.all.R.id.rootView);
        // Polls for up to 100 rounds of 50 ms, about 5 seconds. Sleeping lets work on other
        // threads go on, and idling runs whatever they post to the main thread. The loop stops
        // early once the popup is the top child.
        for (int i = 0; i < 100 && !(root.getChildAt(root.getChildCount() - 1) instanceof ErrorPopupView); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof ErrorPopupView);
    }
}
