package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ly.img.android.pesdk.backend.model.EventCall;

/**
 * Base of the {@code IMGLYEvents} event processors. Events are named "Owner.EVENT". A listener is
 * registered through the accessor class ({@link $EventSet}) its subclass maps it to, and gets each
 * event its accessor names: synchronously on the thread that dispatches it, or on the main thread.
 */
public abstract class ImglyEventDispatcher implements EventHandlerInterface {

    /**
     * Event name to its {@code $EventCall_*} instance; each such class puts itself here when it
     * loads.
     */
    public static final Map<String, EventCall> eventInterfaces = new ConcurrentHashMap<String, EventCall>();

    private static final String EVENT_CALL_PREFIX = "ly.img.android.events.$EventCall_";

    private final StateHandler stateHandler;
    /**
     * Every event dispatched so far; accessors replay these to a listener added later.
     */
    private final Set<String> initStates = ConcurrentHashMap.newKeySet();
    private final Map<Class<?>, $EventSet> eventSets = new HashMap<Class<?>, $EventSet>();
    private final Map<String, List<$EventSet>> syncSets = new ConcurrentHashMap<String, List<$EventSet>>();
    private final Map<String, List<$EventSet>> mainThreadSets = new ConcurrentHashMap<String, List<$EventSet>>();

    public ImglyEventDispatcher(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    /**
     * @return the accessor class for the listener, or null if it has none
     */
    protected abstract Class<?> getEventSetClass(Object model);

    @Override
    public abstract void init(SettingsHolderInterface settingsHolder);

    @Override
    public void register(Object listener) {
        Class<?> setClass = getEventSetClass(listener);
        if (setClass == null) {
            return;
        }
        $EventSet eventSet;
        synchronized (eventSets) {
            eventSet = eventSets.get(setClass);
            if (eventSet == null) {
                try {
                    eventSet = ($EventSet) setClass.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("Can not create event accessor " + setClass, e);
                }
                eventSet.bind(stateHandler, initStates);
                eventSets.put(setClass, eventSet);
                addTo(syncSets, eventSet.getSyncronEventNames(), eventSet);
                addTo(mainThreadSets, eventSet.getMainThreadEventNames(), eventSet);
            }
        }
        eventSet.add(listener);
    }

    @Override
    public void unregister(Object listener) {
        Class<?> setClass = getEventSetClass(listener);
        $EventSet eventSet;
        synchronized (eventSets) {
            eventSet = setClass != null ? eventSets.get(setClass) : null;
        }
        if (eventSet != null) {
            eventSet.remove(listener);
        }
    }

    @Override
    public void dispatch(String event) {
        initStates.add(event);
        final EventCall eventCall = eventInterfaces.get(event);
        if (eventCall == null) {
            return;
        }
        List<$EventSet> sync = syncSets.get(event);
        if (sync != null) {
            for ($EventSet eventSet : sync) {
                eventCall.call(eventSet);
            }
        }
        List<$EventSet> main = mainThreadSets.get(event);
        if (main != null) {
            for (final $EventSet eventSet : main) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    eventCall.callInMainThread(eventSet);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            eventCall.callInMainThread(eventSet);
                        }
                    });
                }
            }
        }
    }

    private static void addTo(Map<String, List<$EventSet>> sets, String[] eventNames, $EventSet eventSet) {
        for (String eventName : eventNames) {
            loadEventCall(eventName);
            List<$EventSet> list = sets.get(eventName);
            if (list == null) {
                list = new CopyOnWriteArrayList<$EventSet>();
                sets.put(eventName, list);
            }
            list.add(eventSet);
        }
    }

    /**
     * Loads the event's {@code $EventCall_*} class, which registers itself in
     * {@link #eventInterfaces}; "Owner.EVENT" is delivered by {@code $EventCall_Owner_EVENT}.
     */
    private static void loadEventCall(String eventName) {
        if (!eventInterfaces.containsKey(eventName)) {
            try {
                Class.forName(EVENT_CALL_PREFIX + eventName.replace('.', '_'));
            } catch (ClassNotFoundException e) {
                Log.w("IMGLY", "No event call for " + eventName);
            }
        }
    }
}
