/*
 * Checks the launcher's edit-video path: the button opens a picker for video, and the picked URI
 * is handed to the editor as the load source of a settings list with the video product selected.
 */
package com.valsarix.tiktak;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;

/**
 * The launcher's way to the video editor: "Edit a video", a picked file, the editor's intent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartVideoTest {

    /**
     * Depth-first search for the first TextView whose characters equal the text; returns null when
     * none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aPickedVideoOpensTheEditorAsTheVideoProductOnThatFile() {
        Activity start = Robolectric.buildActivity(Start.class).setup().get();
        // The label comes from the string resource, so the test follows whatever text that
        // resource holds.
        find(start.getWindow().getDecorView(), start.getString(R.string.edit_video)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(start).getNextStartedActivity();
        Uri picked = Uri.parse("file:///sdcard/clip.mp4");

        // Answering the picker with RESULT_OK and the URI makes the launcher start the editor,
        // whose intent is read next.
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // The intent wrapper reads back the settings list that the started editor intent carries.
        SettingsList settingsList = new ImgLyIntent(shadowOf(start).getNextStartedActivity(), EditorActivity.class)
                .internal_getSettingsList();
        assertEquals("video/*", pick.getType());
        assertEquals(IMGLYProduct.VESDK, settingsList.getProduct());
        assertEquals(picked, settingsList.getSettingsModel(LoadSettings.class).getSource());
    }
}
