/*
 * Checks how RootFragment handles a back press inside an activity from Start: it first offers the
 * press to a child fragment, which may consume it, and otherwise pops its own child back stack,
 * reporting false once nothing is left to pop.
 */
package com.valsarix.tiktak.Main_Menu.RelateToFragment_OnBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.FragmentManager;

import com.valsarix.tiktak.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootFragmentTest {

    /**
     * Child fragment that counts the presses it receives and always reports them consumed.
     */
    public static class Consuming extends RootFragment {
        int presses;

        @Override
        public boolean onBackPressed() {
            presses++;
            return true;
        }
    }

    private static RootFragment host(Activity activity) {
        RootFragment root = new RootFragment();
        // commitNow attaches the fragment at once, so its child fragment manager can be used as
        // soon as this returns.
        activity.getFragmentManager().beginTransaction().add(root, "root").commitNow();
        return root;
    }

    @Test
    public void backPressPopsTheChildBackStackThenIsNotConsumed() {
        RootFragment root = host(Robolectric.buildActivity(Start.class).setup().get());
        FragmentManager children = root.getChildFragmentManager();
        children.beginTransaction().add(new RootFragment(), "child").addToBackStack(null).commit();
        // commit only queues the transaction; executing it here puts the child and its one
        // back-stack entry in place before the presses.
        children.executePendingTransactions();

        assertTrue(root.onBackPressed());
        assertEquals(0, children.getFragments().size());
        assertFalse(root.onBackPressed());
    }

    @Test
    public void aListeningChildConsumesThePressFirst() {
        RootFragment root = host(Robolectric.buildActivity(Start.class).setup().get());
        Consuming child = new Consuming();
        root.getChildFragmentManager().beginTransaction().add(child, "child").addToBackStack(null).commit();
        root.getChildFragmentManager().executePendingTransactions();

        assertTrue(root.onBackPressed());
        assertEquals(1, child.presses);
        // The entry is still there, so the root did not pop its stack once the child had consumed
        // the press.
        assertEquals(1, root.getChildFragmentManager().getBackStackEntryCount());
    }
}
