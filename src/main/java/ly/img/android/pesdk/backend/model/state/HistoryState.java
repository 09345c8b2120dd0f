/*
 * Keeps undo and redo history for nested editing levels, each level holding its own list of
 * snapshots of Settings models. Each level has a cursor that points into its list. A level's entry
 * 0 is never stored in that level: it resolves to the current state of the level below, or to a
 * shared initial snapshot at level 0 and below. Undo, redo and revert restore every model captured
 * in the chosen snapshot and then dispatch an event. HistoryManager ties one tool to one level,
 * and must be started before use and accepted or discarded once at the end.
 */
package ly.img.android.pesdk.backend.model.state;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

public class HistoryState extends ImglyState {
    private static final boolean DEBUG = false;

    /**
     * Cursor for each level, keyed by level. A stored value may run past the list and is only read
     * through getPosition, which clamps it.
     */
    private SparseIntArray positions = new SparseIntArray();
    /**
     * Snapshot lists for each level, created on first access so a lookup never returns null.
     */
    private HistoryLevelList saveStates = new HistoryLevelList();
    /**
     * Base snapshot that entry 0 resolves to for level 0 and below.
     */
    private SaveState initialSaveState = new SaveState();

    public void saveInitialState(Class<? extends Settings> clazz, Settings.SaveState saveState) {
        initialSaveState.put(clazz, saveState);
    }

    /**
     * Save any state at the given level
     */
    @SafeVarargs
    public final void save(int level, Class<? extends Settings>... clazz) {
        SaveStateList saveState = saveStates.get(level);
        // Returns -1 when the new snapshot matches the current one, so the cursor is left alone
        // and no event fires.
        int position = saveState.save(clazz);
        if (position >= 0) {
            positions.append(level, position);
            dispatchEvent(Event.HISTORY_CREATED);
        }
    }

    @SafeVarargs
    public final void update(int level, Class<? extends Settings>... clazz) {
        SaveStateList saveState = saveStates.get(level);
        saveState.update(clazz);
        dispatchEvent(Event.HISTORY_CREATED);
    }

    @SafeVarargs
    public final void updateMissingStates(int level, Class<? extends Settings>... clazz) {
        SaveStateList saveState = saveStates.get(level);
        saveState.updateMissingStates(clazz);
        dispatchEvent(Event.HISTORY_CREATED);
    }

    protected SaveState getStateAt(int level, int position) {
        SaveStateList saveState = saveStates.get(level);
        int index = getPosition(level);

        // The offset is relative to the clamped cursor, so +1 and -1 give the neighbouring
        // entries.
        return saveState.get(index + position);
    }

    public boolean hasRedoState(int level) {
        SaveStateList saveState = saveStates.get(level);
        // True only when at least one stored entry lies past the cursor.
        return saveState.size() - 1 > getPosition(level);
    }

    public boolean hasUndoState(int level) {
        return getPosition(level) > 0;
    }

    public int getPosition(int level) {
        SaveStateList saveState = saveStates.get(level);
        // Clamps to the range 0 to size-1. For example, with two stored entries size() is 3, so a
        // stored 5 reads as 2 and a stored -1 reads as 0.
        return Math.min(Math.max(positions.get(level, 0), 0), saveState.size() - 1);
    }

    public SaveState getCurrentState(int level) {
        return getStateAt(level, 0);
    }

    protected SaveState getNextSate(int level) {
        return getStateAt(level, +1);
    }

    protected SaveState getPrevSate(int level) {
        return getStateAt(level, -1);
    }

    public void redo(int level) {
        SaveState state = getNextSate(level);
        // The cursor moves even when there is no next entry, but the next read clamps it back to
        // the last index.
        positions.append(level, getPosition(level) + 1);
        if (state != null) {
            state.revertState();
            dispatchEvent(Event.REDO);
        }
    }

    public void undo(int level) {
        SaveState state = getPrevSate(level);
        // At position 0 the previous entry resolves through get to the base state, and the stored
        // -1 is clamped back to 0 when read.
        positions.append(level, getPosition(level) - 1);
        if (state != null) {
            state.revertState();
            dispatchEvent(Event.UNDO);
        }
    }

    public void revertToInitial(int level) {
        SaveStateList saveStates = this.saveStates.get(level);
        // Index 0 is the level's base, either the lower level's current state or the initial
        // snapshot.
        SaveState state = saveStates.get(0);
        positions.append(level, 0);
        if (state != null) {
            state.revertState();
            dispatchEvent(Event.REDO);
        }
    }

    public void removeAll(int level) {
        SaveStateList saveState = saveStates.get(level);
        // Clears only the stored entries. The base stays reachable, and the old cursor now clamps
        // to 0 because size() is 1.
        saveState.clear();
        dispatchEvent(Event.HISTORY_LEVEL_LIST_CREATED);
    }

    /**
     * Do NOT Use
     * Use {@code createHistoryManager(int toolHistoryLevel, Class<? extends Settings>... historySettings)}
     *
     * @deprecated <h1>You do not need an HistoryManager without historySettings</h1>
     */
    @Deprecated
    private HistoryManager createHistoryManager(int toolHistoryLevel) {
        // Always throws: a manager needs at least one settings class to track.
        throw new RuntimeException("You do not need an HistoryManager without historySettings");
    }

    @SafeVarargs
    public final HistoryManager createHistoryManager(
            int toolHistoryLevel,
            Class<? extends Settings>... historySettings) {
        return new HistoryManager(toolHistoryLevel, historySettings);
    }

    /**
     * Creates and stores an empty SaveStateList for any level that has none yet.
     */
    private class HistoryLevelList extends SparseArray<SaveStateList> {
        @Override
        public SaveStateList get(int key) {
            SaveStateList saveStateList = super.get(key);
            if (saveStateList == null) {
                saveStateList = new SaveStateList(key);
                put(key, saveStateList);
            }
            return saveStateList;
        }
    }

    public class SaveState {
        private HashMap<Class<? extends Settings>, Settings.SaveState> state = new HashMap<>();

        public void put(Class<? extends Settings> settingsClass, Settings.SaveState saveState) {
            state.put(settingsClass, saveState);
        }

        protected void revertState() {
            for (Map.Entry<Class<? extends Settings>, Settings.SaveState> mapEntry : state.entrySet()) {
                Settings model = getStateModel(mapEntry.getKey());
                model.revertState(mapEntry.getValue());
            }
        }

        /**
         * Compares only the classes present in the argument. It reports a change when one is
         * missing here or differs by nonEquals, and classes found only in this snapshot are
         * ignored.
         */
        protected boolean hasChanges(SaveState saveState) {
            for (Map.Entry<Class<? extends Settings>, Settings.SaveState> mapEntry : saveState.state.entrySet()) {
                Settings.SaveState currentSaveState = state.get(mapEntry.getKey());
                if (currentSaveState == null || currentSaveState.nonEquals(mapEntry.getValue())) {
                    return true;
                }
            }

            return false;
        }

        protected boolean contains(Class<? extends Settings> settingsClass) {
            return state.containsKey(settingsClass);
        }
    }

    /**
     * Exposes indexes shifted by one. Logical index i maps to stored index i-1, and logical 0 is
     * the base state.
     */
    protected class SaveStateList extends ArrayList<SaveState> {

        private final int level;

        public SaveStateList(int level) {
            super();
            this.level = level;
        }

        @SafeVarargs
        public final int save(Class<? extends Settings>... clazzes) {
            SaveState saveState = new SaveState();
            for (Class<? extends Settings> clazz : clazzes) {
                Settings model = getStateModel(clazz);
                saveState.put(clazz, model.createSaveState());
            }

            SaveState last = getCurrentState();
            // A snapshot is appended only if it differs from the entry at the cursor. Everything
            // after the cursor is dropped first, which discards any redo branch.
            if (last.hasChanges(saveState)) {
                deleteAfter(getPosition(level));
                add(saveState);
                // The return value is one past the new last index. For example, after the first
                // save size() gives 2, which getPosition clamps to 1, the new entry.
                return size();
            }
            return -1;
        }

        @SafeVarargs
        public final void update(Class<? extends Settings>... clazzes) {
            // Overwrites entries of the snapshot object at the cursor. At position 0 this is the
            // lower level's current state or the initial snapshot itself.
            SaveState saveState = getCurrentState();
            for (Class<? extends Settings> clazz : clazzes) {
                Settings model = getStateModel(clazz);
                saveState.put(clazz, model.createSaveState());
            }
        }

        @SafeVarargs
        public final void updateMissingStates(Class<? extends Settings>... clazzes) {
            SaveState currentState = getCurrentState();
            for (Class<? extends Settings> clazz : clazzes) {
                if (!currentState.contains(clazz)) {
                    Settings model = getStateModel(clazz);
                    Settings.SaveState stateSaveState = model.createSaveState();
                    // A class whose model yields a null snapshot is skipped, so it stays missing.
                    if (stateSaveState != null) {
                        currentState.put(clazz, stateSaveState);
                    }
                }
            }
        }

        public SaveState getLatestState() {
            // Returns the last stored entry, or the base when nothing is stored.
            return get(size() - 1);
        }

        public SaveState getCurrentState() {
            return get(getPosition(level));
        }

        @Override
        public SaveState get(int index) {
            index--;
            if (index >= 0) {
                if (index < super.size()) {
                    return super.get(index);
                } else {
                    // Returns null past the end, which redo treats as having nothing to restore.
                    return null;
                }
            } else {
                return level <= 0 ? initialSaveState : saveStates.get(level - 1).getCurrentState();
            }
        }

        @Override
        public int size() {
            // Counts the base entry too, so an empty list reports 1.
            return super.size() + 1;
        }

        public void deleteAfter(int index) {
            int size = size();
            // With three stored entries and the cursor at 1, size() is 4, so logical entries 2 and
            // 3 are removed.
            if (size > 0 && size >= index + 1) {
                removeRange(index + 1, size);
            }
        }

        @Override
        protected void removeRange(int fromIndex, int toIndex) {
            // Converts the logical range to stored indexes: logical 2 to 4 becomes stored 1 to 3.
            super.removeRange(fromIndex - 1, toIndex - 1);
        }
    }

    public class HistoryManager {
        protected int toolHistoryLevel;
        protected Class<? extends Settings>[] historySettings;

        /**
         * Lifecycle flags checked by checkStateIsValid: set at start, and set again at accept or
         * discard.
         */
        protected boolean entered = false;
        protected boolean leaved = false;

        @SafeVarargs
        protected HistoryManager(int toolHistoryLevel, Class<? extends Settings>... historySettings) {
            this.toolHistoryLevel = toolHistoryLevel;
            this.historySettings = historySettings;
        }

        /**
         * !!! Call this at startup of the Tool !!!
         */
        public HistoryManager startLevelHistory() {
            // Clears the tool level. It then makes sure the lower level's current state, which
            // becomes this level's base, holds a snapshot of every tracked class, so that
            // discarding can restore them.
            removeAll(toolHistoryLevel);
            updateMissingStates(toolHistoryLevel - 1, historySettings);

            entered = true;

            return this;
        }

        protected void checkStateIsValid() {
            if (!entered) {
                throw new IllegalStateException("You need to call startLevelHistory() before you can save the states");
            }
            if (leaved) {
                throw new IllegalStateException("Level is already accepted or discard, do not use this HistoryManager again");
            }
        }


        /**
         * !!! Call this at acceptAndClose of the Tool !!!
         */
        protected void acceptLevelHistory() {
            checkStateIsValid();
            leaved = true;
            // Commits the tool's result as one new entry on the lower level, if it differs from
            // that level's current state.
            save(toolHistoryLevel - 1, historySettings);
        }

        /**
         * !!! Call this at discardAndClose of the Tool !!!
         */
        protected void discardLevelHistory() {
            checkStateIsValid();
            leaved = true;
            // Restores the tool level's base, which is the lower level's current state.
            revertToInitial(toolHistoryLevel);
        }

        /**
         * !!! Call this when adding to the history!
         */
        public void saveState() {
            checkStateIsValid();
            save(toolHistoryLevel, historySettings);
        }

        /**
         * !!! Call this when calling redo!
         */
        public void redoState() {
            checkStateIsValid();
            redo(toolHistoryLevel);
        }

        /**
         * !!! Call this when calling undo!
         */
        public void undoState() {
            checkStateIsValid();
            // refresh the current state so a later redo returns to it
            update(toolHistoryLevel, historySettings);
            undo(toolHistoryLevel);
        }
    }

    /**
     * Event names passed to dispatchEvent, each prefixed with "HistoryState.".
     */
    public static final class Event {
        private static final String CLASS = "HistoryState.";
        public static final String UNDO = CLASS + "UNDO";
        public static final String REDO = CLASS + "REDO";
        public static final String HISTORY_CREATED = CLASS + "HISTORY_CREATED";
        public static final String CURRENT_STATE_UPDATED = CLASS + "CURRENT_STATE_UPDATED";
        public static final String HISTORY_LEVEL_LIST_CREATED = CLASS + "HISTORY_LEVEL_LIST_CREATED";
    }
}
