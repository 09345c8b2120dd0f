package ly.img.android.pesdk.backend.model.state.manager;

import java.util.Arrays;
import java.util.Set;

import ly.img.android.pesdk.backend.model.EventSetInterface;

/**
 * Base of the generated {@code $X_EventAccessor} classes: the listeners of one class within one
 * {@link StateHandler}, with the names of the events they get on the firing thread and on the main
 * thread. {@link #initStates} holds every event the handler has dispatched so far; an accessor's
 * {@link #add} replays those to a new listener.
 */
public abstract class $EventSet implements EventSetInterface {

    protected Set<String> initStates;
    private StateHandler stateHandler;
    /**
     * Copied on each change, so an event call reads a stable array and listeners may be added or
     * removed from inside a callback.
     */
    private volatile Object[] objects = new Object[0];

    final void bind(StateHandler stateHandler, Set<String> initStates) {
        this.stateHandler = stateHandler;
        this.initStates = initStates;
    }

    public abstract String[] getSyncronEventNames();

    public abstract String[] getMainThreadEventNames();

    public synchronized void add(Object object) {
        Object[] old = objects;
        for (Object o : old) {
            if (o == object) {
                return;
            }
        }
        Object[] copy = Arrays.copyOf(old, old.length + 1);
        copy[old.length] = object;
        objects = copy;
    }

    public synchronized void remove(Object object) {
        Object[] old = objects;
        for (int i = 0; i < old.length; i++) {
            if (old[i] == object) {
                Object[] copy = new Object[old.length - 1];
                System.arraycopy(old, 0, copy, 0, i);
                System.arraycopy(old, i + 1, copy, i, old.length - i - 1);
                objects = copy;
                return;
            }
        }
    }

    @Override
    public boolean readLock() {
        return objects.length > 0;
    }

    @Override
    public Object get(int index) {
        Object[] current = objects;
        return index < current.length ? current[index] : null;
    }

    @Override
    public void readUnlock() {
    }

    public <StateClass extends StateObservable<?>> StateClass getStateModel(Class<StateClass> stateClass) {
        return stateHandler.getStateModel(stateClass);
    }
}
