/*
 * Drives the bank details screen end to end: each test opens it through the launcher as user 7,
 * then fills and saves the form. Afterwards it checks what the app server recorded, the toast,
 * whether the form is still shown and the stored preference. An AppServer on the app.server port
 * answers the posts, a plain HTTP server on that port replaces it for a non-JSON reply, and one
 * test starts no server at all.
 */
package com.valsarix.tiktak.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.valsarix.tiktak.R;
import com.valsarix.tiktak.Start;
import com.valsarix.tiktak.SimpleClasses.Variables;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class BankDetailsTest {

    private AppServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private void startServer() throws Exception {
        server = new AppServer(URI.create(System.getProperty("app.server")).getPort());
        server.start();
    }

    /** Opens the screen from the launcher, as a user would. */
    private static Activity openFromStart() {
        Activity start = Robolectric.buildActivity(Start.class).setup().get();
        // The user id written here is the key under which the tests read the server's records
        // back.
        start.getSharedPreferences(Variables.pref_name, 0).edit().putString(Variables.u_id, "7").commit();
        android.widget.LinearLayout screens = (android.widget.LinearLayout)
                ((android.view.ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the first child of the first view in the activity's content, and the intent this
        // starts is given to Bank_Details whatever its target, so every test depends on that
        // layout order in Start.
        screens.getChildAt(0).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(Bank_Details.class, next).setup().get();
    }

    private static void fill(Activity screen, String acc, String reAcc, String ifsc, String name) {
        // Edit is pressed first so the form can be filled; the four strings go to account number,
        // repeated account number, IFSC code and holder name, and save is pressed last.
        screen.findViewById(R.id.btnEdit).performClick();
        ((EditText) screen.findViewById(R.id.etAccNumber)).setText(acc);
        ((EditText) screen.findViewById(R.id.etReAcc_Number)).setText(reAcc);
        ((EditText) screen.findViewById(R.id.etIFSC)).setText(ifsc);
        ((EditText) screen.findViewById(R.id.etName)).setText(name);
        screen.findViewById(R.id.btnSave).performClick();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about ten seconds, and returns quietly on
        // timeout so that the assertions which follow report the failure; idling the main looper
        // each round runs callbacks that the reply posted there.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void saveReachesTheServerAndIsShownAgain() throws Exception {
        startServer();
        Activity screen = openFromStart();
        fill(screen, "12345", "12345", "ABCD0001", "Asha");
        // The edit area turning GONE marks a save that the screen accepted.
        await(() -> screen.findViewById(R.id.llEdit).getVisibility() == View.GONE);

        assertEquals("12345", server.bankDetailsOf("7").get("bank_number"));
        assertEquals("ABCD0001", server.bankDetailsOf("7").get("ifsc_code"));
        assertEquals("Asha", server.bankDetailsOf("7").get("name"));
        assertEquals("Bank details saved", ShadowToast.getTextOfLatestToast());
        assertEquals("12345", text(screen, R.id.tvAccNumber));

        // A new screen must show the same values, so they are loaded again and not only left in
        // the first screen's fields.
        Activity again = openFromStart();
        assertEquals("12345", text(again, R.id.tvAccNumber));
        assertEquals("ABCD0001", text(again, R.id.tvIFSC));
        assertEquals("Asha", text(again, R.id.tvUserName));
    }

    @Test
    public void aSuccessReplyThatIsNotTheExpectedJsonStoresNothingAndKeepsTheForm() throws Exception {
        // Binding the app.server port makes /addBankDetails answer with status 200 and an HTML
        // body instead of the JSON the screen expects.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getProperty("app.server")).getPort()), 0);
        busy.createContext("/addBankDetails", exchange -> {
            byte[] page = "<html>Service busy</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        busy.start();
        try {
            Activity screen = openFromStart();
            fill(screen, "555", "555", "IFSC9", "Ravi");
            // The screen logs the raw reply under this tag, so its first entry marks that the
            // reply has arrived.
            await(() -> !ShadowLog.getLogsForTag("onResponse: ").isEmpty());

            assertEquals("<html>Service busy</html>", ShadowLog.getLogsForTag("onResponse: ").get(0).msg);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.llEdit).getVisibility());
            assertEquals("", Variables.sharedPreferences.getString(Variables.bank_number, ""));
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void eachInvalidEntryStopsThePost() throws Exception {
        startServer();
        // Each row gives account, repeated account, IFSC, name and the expected toast, with
        // exactly one field wrong; the third row has two different account numbers.
        String[][] cases = {
                {"", "1", "I", "N", "Please enter account number"},
                {"1", "", "I", "N", "Please Re enter account number"},
                {"1", "2", "I", "N", "Account number not matched"},
                {"1", "1", "", "N", "Please enter IFSC code"},
                {"1", "1", "I", "", "Please enter account holder name"},
        };
        Activity screen = openFromStart();
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // A condition that never holds makes await run its full ten seconds, which gives any post
        // that went out anyway time to reach the server before the null check.
        await(() -> false);
        assertNull(server.bankDetailsOf("7"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llEdit).getVisibility());
    }

    @Test
    public void failedPostShowsTheErrorAndKeepsTheForm() throws Exception {
        // No server is started here, so the post to the app.server port fails and the error path
        // is taken.
        Activity screen = openFromStart();
        fill(screen, "555", "555", "IFSC9", "Ravi");
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(" error"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llEdit).getVisibility());
        assertEquals("", Variables.sharedPreferences.getString(Variables.bank_number, ""));
    }
}
