package ly.img.android.pesdk.backend.model.state;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ly.img.android.PESDK;
import ly.img.android.R;
import ly.img.android.pesdk.backend.layer.base.LayerI;
import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.LayerList;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateObservable;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.utils.TransformedMotionEvent;

/**
 * This Model holds a list of {@link LayerSettings} and handles the interaction between them e.g. selection or states
 * This class is for internal use
 */
public class LayerListSettings extends ImglySettings {

    /**
     * Simple {@link LayerI} implementation, to avoid checking the layer not existing
     */
    private static final LayerI DUMMY_LAYER = new LayerI() {

        @Override
        public boolean doRespondOnClick(TransformedMotionEvent event) {return false;}

        @Override
        public boolean isRelativeToCrop() {return false;}

        @Override public boolean onAttached() {return false;}

        @Override public boolean onDetached() {return false;}

        @Override public void setImageRect(Rect imageRect) {}

        @Override public void onActivated() {}

        @Override public void onDeactivated() {}

        @Override public void onSizeChanged(int sW, int sH) {}

        @Override public void onMotionEvent(TransformedMotionEvent transformedMotionEvent) {}
    };

    public static final class Event {
        private static final String CLASS = "LayerListSettings.";
        /**
         * This event is triggered when the selected layer gets changed.
         */
        public static final String SELECTED_LAYER = "LayerListSettings.SELECTED_LAYER";
        /**
         * This event is triggered when the active layer gets changed.
         */
        public static final String ACTIVE_LAYER = "LayerListSettings.ACTIVE_LAYER";
        /**
         * This event is triggered when a layer gets added.
         */
        public static final String ADD_LAYER = "LayerListSettings.ADD_LAYER";
        /**
         * This event is triggered when a layer gets removed.
         */
        public static final String REMOVE_LAYER = "LayerListSettings.REMOVE_LAYER";
        /**
         * This event is triggered when a layer gets moved up to the front.
         */
        public static final String BRING_TO_FRONT = "LayerListSettings.BRING_TO_FRONT";
        /**
         * This event is triggered when the internal list of layers gets changed.
         */
        public static final String LAYER_LIST = "LayerListSettings.LAYER_LIST";
        /**
         * This event is triggered when the edited image need a new exporting.
         */
        public static final String PREVIEW_DIRTY = "LayerListSettings.PREVIEW_DIRTY";
        /**
         * This event is triggered when the background color gets changed.
         */
        public static final String BACKGROUND_COLOR = "LayerListSettings.BACKGROUND_COLOR";
        /**
         * This event is dispatched when the state gets reverted.
         */
        public static final String STATE_REVERTED = "LayerListSettings.STATE_REVERTED";
    }

    /**
     * This is a simple {@link LayerSettings} that points to an other singleton {@link LayerSettings} by its class,
     * it is used to store singleton layers in a {@link Parcel}
     */
    public static class StaticLayerReferance extends LayerSettings {
        /**
         * Only the class is kept. On restore, getStatic resolves it to the holder's single
         * instance of that class.
         */
        private Class<? extends Settings> classRef;

        StaticLayerReferance(Settings layerSettings) {
            this.classRef = layerSettings.getClass();
        }

        public LayerSettings getStatic(SettingsHolderInterface settingsHolder) {
            return (LayerSettings) settingsHolder.getSettingsModel(classRef);
        }

        @Override
        protected LayerI createLayer() {return null;}

        @Override
        public String getLayerToolId() {return null;}

        /**
         * Returning false keeps writeToParcel from wrapping a reference inside another reference.
         */
        @Override
        public boolean isSingleton() {return false;}

        @Override
        public boolean hasNonDefaults() {return false;}

        @Override
        public void bringToFront() {}

        @Override
        public float getScaleDownFactor() {return 1;}

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The class is written after the super fields, and the Parcel constructor reads it
            // back in the same order.
            super.writeToParcel(out, flags);
            out.writeSerializable(this.classRef);
        }


        /**
         * A Parcelable constructor, which restores the referenced class.
         */
        @SuppressWarnings("unchecked")
        protected StaticLayerReferance(Parcel in) {
            super(in);
            this.classRef = (Class<? extends Settings>) in.readSerializable();
        }

        /**
         * Default {@link android.os.Parcelable.Creator}
         */
        public static final Parcelable.Creator<StaticLayerReferance> CREATOR = new Parcelable.Creator<StaticLayerReferance>() {
            /**
             * {@inheritDoc}
             */
            @Override
            public StaticLayerReferance createFromParcel(Parcel in) {
                return new StaticLayerReferance(in);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public StaticLayerReferance[] newArray(int size) {
                return new StaticLayerReferance[size];
            }
        };
    }

    /**
     * The {@link LayerSettings} is the base of all layer tools in the Photoeditor.
     * <p/>
     * It's handling all needed function to provide a layer behavior.
     */
    public static abstract class LayerSettings extends ImglySettings {
        protected Lock layerCreationLock = new ReentrantLock(true);
        private LayerListSettings layerListSettings = null;
        private LayerI layerI = null;
        public boolean isInEditMode = false;

        public LayerSettings() {
        }

        public LayerSettings(Class<? extends Enum> anEnum) {

        }

        public boolean excludeInParcel() {
            return false;
        }

        /**
         * The lookup is cached after the first non-null result.
         */
        public LayerListSettings getLayerListSettings() {
            if (layerListSettings == null) {
                layerListSettings = getSettingsModel(LayerListSettings.class);
            }
            return layerListSettings;
        }

        public void callPreviewDirty() {
            getLayerListSettings().callPreviewDirty();
        }

        /**
         * The cast makes Java pick the onBind overload by the static type StateHandler. A null
         * holder leaves the layer unbound.
         */
        protected void crossBind(SettingsHolderInterface settingsHolderInterface) {
            if (settingsHolderInterface instanceof StateHandler) {
                StateHandler stateHandler = (StateHandler) settingsHolderInterface;
                super.onBind(stateHandler);
            } else if (settingsHolderInterface != null) {
                super.onBind(settingsHolderInterface);
            }
        }

        /**
         * Whether only one instance of this layer exists, it is stored as a {@link StaticLayerReferance}
         *
         * @return true if the layer is a singleton
         */
        public abstract boolean isSingleton();

        /**
         * Get the id of the tool belonging to this layer
         *
         * @return the tool id
         */
        public abstract String getLayerToolId();

        /**
         * The canvas mode the {@link EditorShowState} gets when the layer becomes active.
         * If nothing will be returned the canvas mode stays the same
         *
         * @return the layerCanvasMode or null
         */
        public Integer layerCanvasMode() {
            return null;
        }

        protected abstract LayerI createLayer();

        protected void resetLayer() {
            this.layerI = null;
        }

        protected void onAttached() {
            if (hasStateHandler()) {
                getLayer().onAttached();
            }
        }

        protected void onDetached() {
            if (hasStateHandler()) {
                getLayer().onDetached();
            }
        }

        /**
         * Creates the layer lazily. The rects are read before the lock is taken, and size and
         * image rect are applied after it is released, so only createLayer itself runs under
         * layerCreationLock. Without a state handler, or when creation fails, DUMMY_LAYER is
         * returned, so callers never get null.
         */
        public final LayerI getLayer() {
            LayerI layerI = this.layerI;
            if (layerI == null && hasStateHandler()) {
                EditorShowState showState = getStateModel(EditorShowState.class);
                Rect imageRect = showState.getImageRect();
                Rect rect = showState.getRealStageRect();
                layerCreationLock.lock();
                // Second check under the lock: another thread, or releaseLayer, may have changed
                // this.layerI since the unlocked read above.
                if (this.layerI == null) {
                    try {
                        layerI = createLayer();
                        this.layerI = layerI;
                    } catch (StateObservable.StateUnbindedException sue) {
                        // The failed result is not stored, so the next call tries createLayer
                        // again. The finally block still releases the lock on these returns.
                        return DUMMY_LAYER;
                    } catch (Exception ignore) {
                        return DUMMY_LAYER;
                    } finally {
                        layerCreationLock.unlock();
                    }

                    // The new layer gets the current stage size and image rect once. Later changes
                    // reach it through setImageRect.
                    if (rect != null) {
                        layerI.onSizeChanged(rect.width(), rect.height());
                    }
                    if (imageRect != null) {
                        layerI.setImageRect(imageRect);
                    }
                    return layerI;

                } else {
                    // This branch also has to release the lock, because the finally block only
                    // covers the creation branch.
                    layerI = this.layerI;
                    layerCreationLock.unlock();
                }
            }
            if (layerI == null) {
                return DUMMY_LAYER;
            }
            return layerI;
        }

        /**
         * This differs from the isInEditMode field. When no UI layer is active, it is true for the
         * selected layer.
         */
        public final boolean isInEditMode() {
            LayerListSettings listSettings = getLayerListSettings();
            return listSettings.getActive() == this;
        }

        /**
         * doActivate is true only when called from setInEditMode, which routes the change to the
         * list. The list calls back with false. The flag is set before the list is told, so that
         * callback sees no change and onActivated or onDeactivated runs only once.
         */
        private void internalSetInEditMode(boolean inEditMode, boolean doActivate) {
            if (!(this.isInEditMode == inEditMode)) {
                this.isInEditMode = inEditMode;
                if (inEditMode) {
                    Integer canvasMode = layerCanvasMode();
                    if (canvasMode != null) {
                        EditorShowState showState = getStateModel(EditorShowState.class);
                        showState.setCanvasMode(canvasMode);
                    }

                    if (doActivate)
                        getLayerListSettings().setSelected(this);

                    getLayer().onActivated();
                } else {
                    if (doActivate)
                        getLayerListSettings().deselect(this);
                    getLayer().onDeactivated();
                }
            }
        }

        public void setInEditMode(boolean inEditMode) {
            internalSetInEditMode(inEditMode, true);
        }


        /**
         * Use this function to bring the layer to front
         *
         * @see LayerListSettings#bringLayerToFront(LayerSettings)
         */
        public void bringToFront() {
            LayerListSettings stateModel = getSettingsModel(LayerListSettings.class);
            stateModel.bringLayerToFront(this);
        }

        /**
         * When you want to scale down the exporting of this layer
         *
         * @return the scale factor
         */
        public float getScaleDownFactor() {
            return 1;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
        }

        protected LayerSettings(Parcel in) {
            super(in);
        }

    }


    public static abstract class UILayerState extends LayerSettings {
        protected UILayerState(Parcel in) {
            super(in);
        }

        /**
         * A UILayer should excluded in {@link #writeToParcel(Parcel, int)}
         */
        @Override
        public boolean excludeInParcel() {
            return true;
        }

        public UILayerState() {
            super(Enum.class);
        }

        public UILayerState(Class<? extends Enum> anEnum) {
            super(anEnum);
        }

        /**
         * Because both methods are private, nothing is overridden. setActive, whose field is typed
         * UILayerState, reaches this version. setSelected reaches the LayerSettings one. UI layers
         * therefore become the active layer, not the selected one.
         */
        private void internalSetInEditMode(boolean inEditMode, boolean doActivate) {
            if (!(this.isInEditMode == inEditMode)) {
                this.isInEditMode = inEditMode;
                if (inEditMode) {
                    Integer canvasMode = layerCanvasMode();
                    if (canvasMode != null) {
                        EditorShowState showState = getStateModel(EditorShowState.class);
                        showState.setCanvasMode(canvasMode);
                    }

                    if (doActivate)
                        getLayerListSettings().setActive(this);

                    getLayer().onActivated();
                } else {
                    if (doActivate)
                        getLayerListSettings().deselect(this);
                    getLayer().onDeactivated();
                }

            }
        }

        @Override
        public void setInEditMode(boolean inEditMode) {
            internalSetInEditMode(inEditMode, true);
        }
    }

    private UILayerState active;
    private LayerSettings selected;

    @RevertibleField(strategy = RevertStrategy.SETTINGS_LIST_REVERT)
    private LayerList layerSettingsList = null;

    /**
     * Hold the background color
     */
    private float[] backgroundColor = null;
    private ReentrantReadWriteLock listLock = new ReentrantReadWriteLock();
    private Lock readLock = listLock.readLock();
    private Lock writeLock = listLock.writeLock();
    private volatile boolean waitForUISnapshot = false;
    private volatile boolean waitForGlSnapshot = false;
    private Bitmap testSnapshot = null;

    /**
     * Sets the background color
     *
     * @param argbColor a color as integer
     * @return the {@link LayerListSettings}
     * @see Color in android
     */
    public LayerListSettings setBackgroundRGBColor(int argbColor) {
        // Example: 0x80FF0000 becomes {1.0, 0.0, 0.0, 128/255 ≈ 0.502}.
        this.backgroundColor = new float[4];
        this.backgroundColor[0] = Color.red(argbColor) / 255f;
        this.backgroundColor[1] = Color.green(argbColor) / 255f;
        this.backgroundColor[2] = Color.blue(argbColor) / 255f;
        this.backgroundColor[3] = Color.alpha(argbColor) / 255f;
        dispatchEvent(Event.BACKGROUND_COLOR);
        return this;
    }

    /**
     * Sets the background color
     *
     * @param rgbaColorFloat the background color in RGBA, with 0f to 1f
     * @return the {@link LayerListSettings}
     */
    public LayerListSettings setBackgroundRGBColor(float[] rgbaColorFloat) {
        // The values are copied into a new array, so later changes to the argument do not affect
        // the stored color. They are not clamped to 0..1.
        if (rgbaColorFloat.length == 3 || rgbaColorFloat.length == 4) {
            this.backgroundColor = new float[4];
            this.backgroundColor[0] = rgbaColorFloat[0];
            this.backgroundColor[1] = rgbaColorFloat[1];
            this.backgroundColor[2] = rgbaColorFloat[2];
            // An RGB array without alpha is fully opaque
            this.backgroundColor[3] = rgbaColorFloat.length == 4 ? rgbaColorFloat[3] : 1f;
            dispatchEvent(Event.BACKGROUND_COLOR);
        } else {
            throw new IllegalArgumentException("The color array must have size 3 for RGB or size 4 RGBA, values are in range of 0f - 1f");
        }
        return this;
    }

    /**
     * Get the backgroundColor as an RGB array
     *
     * @return the backgroundColor as an RGBA array
     */
    public float[] getBackgroundColor() {
        // Returns the stored array itself. It stays null until a color has been set.
        return backgroundColor;
    }

    /**
     * Get the backgroundColor as an argb color interger
     *
     * @return an argb color
     */
    public int getBackgroundColorInt() {
        // Requires a color to be set first. Example: alpha 0.502 gives round(128.0) = 128.
        return Color.argb(
                Math.round(this.backgroundColor[3] * 255),
                Math.round(this.backgroundColor[0] * 255),
                Math.round(this.backgroundColor[1] * 255),
                Math.round(this.backgroundColor[2] * 255)
        );
    }

    /**
     * Use this function to dispatch a preview dirty
     *
     * @see Event#PREVIEW_DIRTY
     */
    public void callPreviewDirty() {
        dispatchEvent(Event.PREVIEW_DIRTY);
    }

    /**
     * For internal use only
     */
    public LayerListSettings() {
    }

    /**
     * For internal use only
     */
    @Override
    protected void onCreate() {
        // The list is ordered back to front. First come the strong-first layers at indices 0..n-1,
        // in array order. Then come the restored or added layers. Last come any persistent dynamic
        // layers that were not restored.
        super.onCreate();

        SettingsHolderInterface This = getSettingsHolder();
        if (layerSettingsList == null) {
            layerSettingsList = new LayerList(this);
        }

        StateHandler handler = getSettingsHandler();
        if (handler != null) {
            // Entries the handler returns as null are skipped in both arrays.
            LayerSettings[] persistentStrongFirstOrder = new LayerSettings[]{
                    handler.getStateModel("ly.img.android.pesdk.backend.model.state.ColorPipetteState", LayerSettings.class),
                    handler.getStateModel("ly.img.android.pesdk.backend.model.state.FocusSettings", LayerSettings.class),
                    handler.getStateModel("ly.img.android.pesdk.backend.model.state.OverlaySettings", LayerSettings.class),
                    handler.getStateModel("ly.img.android.pesdk.backend.model.state.TransformSettings", LayerSettings.class)
            };
            LayerSettings[] persistentDynamicOrder = new LayerSettings[]{
                    handler.getStateModel("ly.img.android.pesdk.backend.model.state.FrameSettings", LayerSettings.class),
                    handler.getStateModel("ly.img.android.pesdk.backend.model.state.BrushSettings", LayerSettings.class)
            };
            boolean[] doLayerAdd = new boolean[persistentDynamicOrder.length];
            int size = 0;

            // Inserting at the growing index keeps the array order: ColorPipette at the back, then
            // Focus, Overlay and Transform.
            for (LayerSettings layerSettings : persistentStrongFirstOrder) {
                if (layerSettings != null) {
                    addLayer(size, layerSettings);
                    size++;
                }
            }

            List<LayerSettings> list = getLayerSettingsList();
            // Starts after the freshly inserted layers, so only restored entries are resolved and
            // checked.
            for (int i = size; i < list.size(); i++) {
                LayerSettings layerSettings = list.get(i);
                // Parcel-restored singleton references are replaced by the handler's real instance
                // before binding.
                if (layerSettings instanceof StaticLayerReferance) {
                    StaticLayerReferance cast = (StaticLayerReferance) layerSettings;
                    layerSettings = cast.getStatic(handler);
                    list.set(i, layerSettings);
                }
                layerSettings.crossBind(This);
                // A dynamic layer found in the restored list keeps its restored position and is
                // not appended again below.
                for (int j = 0, toolsBrushStatesLength = persistentDynamicOrder.length; j < toolsBrushStatesLength; j++) {
                    if (persistentDynamicOrder[j] == layerSettings) {
                        doLayerAdd[j] = true;
                        break;
                    }
                }

                for (LayerSettings staticLayer : persistentStrongFirstOrder) {
                    // The staticLayer has the same reference as this one so this one is not needed
                    if (staticLayer == layerSettings) {
                        list.remove(i);
                        i--;
                        break;
                    }
                }
            }

            // Example: if BrushSettings was restored but FrameSettings was not, only FrameSettings
            // is appended, on top.
            for (int i = 0, doLayerAddLength = doLayerAdd.length; i < doLayerAddLength; i++) {
                if (doLayerAdd[i] == false) {
                    LayerSettings layerSettings = persistentDynamicOrder[i];
                    if (layerSettings != null) {
                        addLayer(layerSettings);
                    }
                }
            }

            // To be sure we have an color
            if (backgroundColor == null) {
                // A restored parcel may carry a null color. The theme attribute is then used, with
                // black if the attribute is missing.
                UiConfigTheme themeConf = getSettingsModel(UiConfigTheme.class);
                int theme = themeConf.getTheme();
                Context context = PESDK.getAppContext();
                TypedArray array = context.obtainStyledAttributes(theme, new int[]{R.attr.imgly_background_color});
                int colorInt = array.getColor(0, Color.BLACK);
                array.recycle();
                setBackgroundRGBColor((colorInt));
            }

            // Saved only after the list and color are complete, so a revert returns to this
            // layout.
            saveInitState();
        } else {
            // Without a state handler, the existing entries are only resolved and rebound in
            // place.
            for (int i = 0, listSize = layerSettingsList.size(); i < listSize; i++) {
                rebindLayerAt(i);
            }
        }

    }

    /**
     * Every call must be paired with releaseLayerReadLock. Writers such as addLayer and
     * releaseLayer block while any read lock is held.
     */
    public void acquireLayerReadLock() {
        readLock.lock();
    }

    public void releaseLayerReadLock() {
        readLock.unlock();
    }

    /**
     * References are swapped and bound under the write lock, and onAttached runs after it is
     * released.
     */
    private void rebindLayerAt(int index) {
        writeLock.lock();
        LayerSettings layerSettings;
        try {
            SettingsHolderInterface This = getSettingsHolder();
            layerSettings = layerSettingsList.get(index);
            if (layerSettings instanceof StaticLayerReferance) {
                StaticLayerReferance cast = (StaticLayerReferance) layerSettings;
                layerSettings = cast.getStatic(This);
                layerSettingsList.set(index, layerSettings);
            }
            layerSettings.crossBind(This);
        } finally {
            writeLock.unlock();
        }
        // Dispatch calls after the write lock is removed
        layerSettings.onAttached();
    }

    /**
     * This function dispatches the {@link Event#ADD_LAYER} and {@link Event#LAYER_LIST} events.
     *
     * @param toWhere mark the position in the z-dimension, "0" stays in the back
     * @param layer   to add
     * @return the {@link LayerListSettings}
     */
    public LayerListSettings addLayer(int toWhere, LayerSettings layer) {
        // toWhere 0 places the layer at the back. layerSettingsList.size() places it on top, like
        // addLayer(layer).
        writeLock.lock();
        layerSettingsList.add(toWhere, layer);
        layer.crossBind(getSettingsHolder());
        writeLock.unlock();

        layer.onAttached();

        dispatchEvent(Event.ADD_LAYER);
        dispatchEvent(Event.LAYER_LIST);
        return this;
    }


    public LayerListSettings addAndSelectLayer(LayerSettings layerSettings) {
        addLayer(layerSettings);
        setSelected(layerSettings);
        return this;
    }

    /**
     * This function dispatches the {@link Event#ADD_LAYER} and {@link Event#LAYER_LIST} events.
     *
     * @param layer to add
     * @return the {@link LayerListSettings}
     */
    public LayerListSettings addLayer(LayerSettings layer) {
        writeLock.lock();
        layerSettingsList.add(layer);
        layer.crossBind(getSettingsHolder());
        writeLock.unlock();
        // dispatch calls after the write lock is removed
        layer.onAttached();
        dispatchEvent(Event.ADD_LAYER);
        dispatchEvent(Event.LAYER_LIST);
        return this;
    }

    /**
     * This function dispatches the {@link Event#LAYER_LIST} event.
     *
     * @param layer to get remove
     * @return the {@link LayerListSettings}
     */
    public LayerListSettings removeLayer(LayerSettings layer) {

        // REMOVE_LAYER is dispatched while the layer is still in the list and possibly still
        // selected.
        dispatchEvent(Event.REMOVE_LAYER);
        // Deselecting first runs the layer's deactivation while it is still attached.
        if (selected == layer) {
            setSelected(null);
        }
        writeLock.lock();
        layerSettingsList.remove(layer);
        writeLock.unlock();
        // Detached after the write lock is released, like onAttached in addLayer.
        layer.onDetached();
        dispatchEvent(Event.LAYER_LIST);
        return this;
    }

    /**
     * This function marks the layer as active. this smart menu state marker is quite complex, so
     * its not recommended to use this function. Better use {@link #setSelected(LayerSettings)}  w
     * ith the same layer again.
     *
     * @param layer to get marked
     * @return the {@link LayerListSettings}
     */
    public LayerListSettings setActive(UILayerState layer) {
        // The old layer leaves edit mode before the field changes. With null, the canvas falls
        // back to the default mode.
        if (this.active != layer) {
            if (this.active != null) {
                this.active.internalSetInEditMode(false, false);
            }
            this.active = layer;
            if (this.active != null) {
                this.active.internalSetInEditMode(true, false);
            } else {
                EditorShowState showState = getStateModel(EditorShowState.class);
                showState.setCanvasMode(EditorShowState.DEFAULT_CANVAS_MODE);
            }
            dispatchEvent(Event.ACTIVE_LAYER);
        }
        return this;
    }

    /**
     * Get the active layer, the selected get returned if there was no active set
     *
     * @return the active {@link LayerSettings} or at least the selected
     */
    public LayerSettings getActive() {
        // Example: with no UI layer active and a sticker selected, the sticker is returned.
        return active == null ? selected : active;
    }

    /**
     * Get the selected layer, this may returns null
     *
     * @return the selected layer
     */
    public LayerSettings getSelected() {
        return selected;
    }

    /**
     * This function marks the layer as selected.
     *
     * @param layer to get selected. Pass null to deselect
     * @return the {@link LayerListSettings}
     */
    public LayerListSettings setSelected(LayerSettings layer) {
        LayerSettings layerSettings = selected;
        // Calling this again with the current layer does not toggle it. It only re-applies that
        // layer's canvas mode, or the default when it has none.
        if (layerSettings != layer) {
            if (layerSettings != null) {
                layerSettings.internalSetInEditMode(false, false);
            }

            selected = layer;

            if (selected != null) {
                selected.internalSetInEditMode(true, false);
            } else {
                EditorShowState showState = getStateModel(EditorShowState.class);
                showState.setCanvasMode(EditorShowState.DEFAULT_CANVAS_MODE);
            }

            dispatchEvent(Event.SELECTED_LAYER);
        } else if (layerSettings != null) {
            // Ensure that the current mode is set
            Integer canvasMode = layerSettings.layerCanvasMode();
            EditorShowState showState = getStateModel(EditorShowState.class);
            showState.setCanvasMode(canvasMode != null ? canvasMode : EditorShowState.DEFAULT_CANVAS_MODE);
        }
        return this;
    }


    /**
     * This function unselect the layer
     *
     * @param layer to get return true when it gets unselect
     */
    public boolean deselect(LayerSettings layer) {
        // Clearing the active UI layer hands control back to the selected layer. setSelected with
        // the same layer re-applies its canvas mode.
        if (active == layer) {
            active = null;
            dispatchEvent(Event.ACTIVE_LAYER);
            setSelected(selected);
            return true;
        } else if (selected == layer) {
            setSelected(null);
            dispatchEvent(Event.SELECTED_LAYER);
            return true;
        }
        return false;
    }

    /**
     * Compares given {@link LayerSettings} to the layer that lies on top and returns a boolean
     * representing whether they're equal.
     *
     * @param layerSettings the instance to compare to the top layer.
     * @return {@code true} if the given {@code layerSettings} equals the top layer, {@code false} otherwise.
     */
    public Boolean isLayerAtTop(LayerSettings layerSettings) {
        readLock.lock();
        try {
            // A negative top index, such as for an empty list, yields false.
            int topIndex = layerSettingsList.topLayerIndex();
            return (topIndex >= 0 && (layerSettingsList.get(topIndex) == layerSettings));
        } finally {
            readLock.unlock();
        }
    }

    /**
     * This brings the {@link LayerSettings} to the last position in the layer list
     *
     * @param layerSettings to move
     * @return the {@link LayerListSettings}
     */
    public LayerListSettings bringLayerToFront(LayerSettings layerSettings) {
        // BRING_TO_FRONT is dispatched before the move, even when the layer is already on top.
        // LAYER_LIST follows only if the order changed.
        this.dispatchEvent(Event.BRING_TO_FRONT);
        writeLock.lock();
        // remove takes out the first occurrence and add appends it, so the layer ends at the last
        // position.
        int lastIndex = layerSettingsList.lastIndexOf(layerSettings);
        if (lastIndex != layerSettingsList.topLayerIndex()) {
            layerSettingsList.remove(layerSettings);
            layerSettingsList.add(layerSettings);
            writeLock.unlock();
            dispatchEvent(Event.LAYER_LIST);
        } else {
            writeLock.unlock();
        }
        return this;
    }

    /**
     * Returns the position of the {@link LayerSettings} in the layer list
     *
     * @param LayerSettings to look up
     * @return the position
     */
    public int getZIndexOf(LayerSettings LayerSettings) {
        // Returns -1 for a layer that is not in the list.
        return layerSettingsList.indexOf(LayerSettings);
    }

    /**
     * Clone the layer list
     *
     * @return a new list
     */
    public List<LayerSettings> cloneLayerSettingsList() {
        // Shallow copy: the new list holds the same LayerSettings instances.
        LayerList layerList = new LayerList(this);
        layerList.addAll(layerSettingsList);
        return layerList;
    }

    /**
     * Get the Layer list for all layers
     *
     * @return the layer list
     * @see #cloneLayerSettingsList() to copy the list
     */
    public List<LayerSettings> getLayerSettingsList() {
        // This is the live list, so callers should hold acquireLayerReadLock while iterating.
        return layerSettingsList;
    }

    /**
     * This function releases all layers
     *
     * @see LayerI#onDetached()
     */
    public void releaseLayer() {
        // The lock order is list write lock, then each layer's creation lock. Holding the creation
        // lock keeps a concurrent getLayer from storing a layer that is cleared here. The next
        // getLayer creates a fresh one.
        writeLock.lock();
        try {
            for (LayerSettings layerSettings : layerSettingsList) {
                layerSettings.layerCreationLock.lock();
                try {
                    LayerI layer = layerSettings.layerI;
                    if (layer != null) {
                        layer.onDetached();
                    }
                    layerSettings.layerI = null;

                } finally {
                    layerSettings.layerCreationLock.unlock();
                }
            }


        } finally {
            writeLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        LayerListSettings that = (LayerListSettings) o;
        try {
            readLock.lock();
            // Only this instance's read lock is held. The other list is read without its lock.
            return layerSettingsList.equals(that.layerSettingsList);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNonDefaults() {
        for (LayerSettings layer : layerSettingsList) {
            if (layer.hasNonDefaults()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set the image position relative to the canvas
     *
     * @param editorShowState to get all values from
     */
    void setImageRect(EditorShowState editorShowState) {
        Rect imageRect = editorShowState.getImageRect();

        for (LayerSettings layer : layerSettingsList) {
            Rect stage = editorShowState.getRealStageRect();
            // getLayer may create layers here. Each one gets the current stage size and image
            // rect.
            LayerI layerI = layer.getLayer();
            layerI.onSizeChanged(stage.width(), stage.height());
            layerI.setImageRect(imageRect);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + layerSettingsList.hashCode();
        return result;
    }

    /**
     * Specify the Parcels additional description. See {@link Parcel#describeContents()}
     */
    @Override
    public int describeContents() {
        return 0; // Return none default
    }

    /**
     * Store the {@link LayerList} in the {@link Parcel}, {@link UILayerState} will be excluded it should recreate them self
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // UI layers are dropped, because they are recreated at runtime. Singletons are written as
        // StaticLayerReferance, so onCreate can map them back to the handler's instance.
        ArrayList<LayerSettings> layerSettingsList = new ArrayList<>(this.layerSettingsList.size());

        for (int i = 0; i < this.layerSettingsList.size(); i++) {
            LayerSettings layerSettings = this.layerSettingsList.get(i);
            if (!layerSettings.excludeInParcel()) {
                if (layerSettings.isSingleton()) {
                    layerSettings = new StaticLayerReferance(layerSettings);
                }
                layerSettingsList.add(layerSettings);
            }
        }

        dest.writeList(layerSettingsList);
        // A null array is written as null, and createFloatArray reads it back as null.
        dest.writeFloatArray(backgroundColor);
    }

    protected LayerListSettings(Parcel in) {
        super(in);
        // The read order must match writeToParcel: super fields, then the list, then the color.
        this.layerSettingsList = new LayerList(this);
        in.readList(this.layerSettingsList, LayerSettings.class.getClassLoader());
        this.backgroundColor = in.createFloatArray();
    }

    /**
     * Default {@link android.os.Parcelable.Creator}
     */
    public static final Creator<LayerListSettings> CREATOR = new Creator<LayerListSettings>() {
        /**
         * {@inheritDoc}
         */
        @Override
        public LayerListSettings createFromParcel(Parcel in) {
            return new LayerListSettings(in);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public LayerListSettings[] newArray(int size) {
            return new LayerListSettings[size];
        }
    };

}
