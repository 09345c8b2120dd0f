/*
 * Exercises a StateHandler built over a SettingsList. The handler hands each model out once as its
 * own bound copy and delivers events either on the dispatching thread or later on the main looper,
 * as the registered accessor declares. It also restores the layer list through HistoryState undo
 * and redo, and refuses a licence-gated edit with a log line. A listener and an accessor in the
 * shape of generated event code, plus a layer that does nothing, support these tests.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valsarix.tiktak.IMGLYEvents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import ly.img.android.IMGLY;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.pesdk.backend.layer.base.LayerI;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TrimSettings;

@RunWith(RobolectricTestRunner.class)
public class StateHandlerTest {

    /** Records on which thread each history event reached it. */
    public static class HistoryListener {
        /**
         * Threads on which HISTORY_CREATED was delivered, one entry per call.
         */
        final List<Thread> created = new ArrayList<>();
        final List<Thread> undone = new ArrayList<>();
    }

    /** An accessor in the shape of the generated ones: HISTORY_CREATED in sync, UNDO on the main thread. */
    public static class $HistoryListener_EventAccessor extends $EventSet implements
        $EventCall_HistoryState_HISTORY_CREATED.Synchrony<HistoryListener>,
        $EventCall_HistoryState_UNDO.MainThread<HistoryListener> {
        /**
         * Names of events delivered on the dispatching thread; the main-thread list below holds
         * the events posted to the main looper instead.
         */
        private static final String[] eventNames = {"HistoryState.HISTORY_CREATED"};
        private static final String[] mainThreadEventNames = {"HistoryState.UNDO"};

        @Override
        public String[] getSyncronEventNames() {
            return eventNames;
        }

        @Override
        public String[] getMainThreadEventNames() {
            return mainThreadEventNames;
        }

        @Override
        public void $callEvent_HistoryState_HISTORY_CREATED(HistoryListener object) {
            // Runs on the thread that dispatched the event, which the test compares against the
            // worker.
            object.created.add(Thread.currentThread());
        }

        @Override
        public void $callEvent_HistoryState_UNDO_MAIN_TREAD(HistoryListener object) {
            // Runs only once the main looper is idled, so it records the main thread.
            object.undone.add(Thread.currentThread());
        }
    }

    /** A layer no licence gates, with a layer that does nothing. */
    public static class TestLayer extends LayerListSettings.LayerSettings {
        @Override
        public boolean isSingleton() {
            // Reported as not a singleton; the undo test adds two of these to one list.
            return false;
        }

        @Override
        public String getLayerToolId() {
            return null;
        }

        @Override
        protected LayerI createLayer() {
            // The proxy answers every LayerI method with false when the method returns boolean,
            // and with null otherwise.
            return (LayerI) Proxy.newProxyInstance(LayerI.class.getClassLoader(), new Class<?>[]{LayerI.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        }

        @Override
        public boolean hasNonDefaults() {
            return false;
        }
    }

    private SettingsList settingsList;
    private StateHandler stateHandler;

    @Before
    public void setUp() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        // Maps the listener class to the accessor above, so registering a HistoryListener finds
        // its event methods.
        IMGLYEvents.classAccessorsMap.put(HistoryListener.class, $HistoryListener_EventAccessor.class);
        settingsList = new SettingsList();
        // 0xFF0000FF is opaque blue, so the handler's copy should read back {0, 0, 1, 1}.
        settingsList.getSettingsModel(LayerListSettings.class).setBackgroundRGBColor(0xFF0000FF);
        stateHandler = new StateHandler(settingsList);
    }

    @Test
    public void handsOutEachModelOnceAndBound() {
        LayerListSettings layerList = stateHandler.getStateModel(LayerListSettings.class);
        assertSame(layerList, stateHandler.getSettingsModel(LayerListSettings.class));
        // The session's own copy of the caller's model, with its values, bound to the session.
        assertNotSame(settingsList.getSettingsModel(LayerListSettings.class), layerList);
        assertArrayEquals(new float[]{0f, 0f, 1f, 1f}, layerList.getBackgroundColor(), 0.0001f);
        // The bound model resolves other models through the same handler, so both give the same
        // HistoryState.
        assertSame(stateHandler.getStateModel(HistoryState.class), layerList.getStateModel(HistoryState.class));
        assertSame(stateHandler, layerList.getSettingsHandler());
    }

    @Test
    public void deliversEventsInSyncAndOnTheMainThread() throws InterruptedException {
        HistoryListener listener = new HistoryListener();
        stateHandler.registerSettingsEventListener(listener);

        // Dispatching from a worker thread shows that sync events run on the caller's thread,
        // while main-thread events wait for the looper.
        Thread worker = new Thread(() -> {
            stateHandler.dispatchEvent(HistoryState.Event.HISTORY_CREATED);
            stateHandler.dispatchEvent(HistoryState.Event.UNDO);
        });
        worker.start();
        worker.join();

        assertEquals(List.of(worker), listener.created);
        // Before the main looper is idled, the UNDO call has only been posted, not run.
        assertTrue(listener.undone.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper().getThread()), listener.undone);
    }

    @Test
    public void undoAndRedoRestoreTheLayerList() {
        LayerListSettings layerList = stateHandler.getStateModel(LayerListSettings.class);
        HistoryState history = stateHandler.getStateModel(HistoryState.class);
        List<LayerListSettings.LayerSettings> initial = new ArrayList<>(layerList.getLayerSettingsList());

        layerList.addLayer(new TestLayer());
        // Each save records the layer list after the add, making one history step that can be
        // undone.
        history.save(0, LayerListSettings.class);
        List<LayerListSettings.LayerSettings> withOne = new ArrayList<>(layerList.getLayerSettingsList());
        layerList.addLayer(new TestLayer());
        history.save(0, LayerListSettings.class);
        List<LayerListSettings.LayerSettings> withTwo = new ArrayList<>(layerList.getLayerSettingsList());
        assertEquals(initial.size() + 2, withTwo.size());

        // Undo steps back one save at a time: two undos reach the list from before the first add,
        // and two redos return to the list with both layers.
        history.undo(0);
        assertEquals(withOne, layerList.getLayerSettingsList());
        history.undo(0);
        assertEquals(initial, layerList.getLayerSettingsList());
        history.redo(0);
        history.redo(0);
        assertEquals(withTwo, layerList.getLayerSettingsList());
    }

    @Test
    public void licenceGatedModelIgnoresAnEditAndLogsWhy() {
        TrimSettings trim = stateHandler.getStateModel(TrimSettings.class);
        // TrimSettings is gated by the licence in this session, so the set is dropped and the end
        // time stays at -1.
        trim.setEndTimeInNanoseconds(5_000L);

        assertEquals(-1L, trim.getEndTimeInNanoseconds());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IMGLY")) {
            // The refusal is logged under the IMGLY tag, and any log item containing this text is
            // enough.
            logged |= item.msg.contains("doesn't allow to edit TrimSettings");
        }
        assertTrue(logged);
    }
}
