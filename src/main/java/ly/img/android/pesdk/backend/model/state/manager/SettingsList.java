package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import ly.img.android.Feature;
import ly.img.android.IMGLYProduct;
import ly.img.android.PESDK;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.AssetConfig;

/**
 * The {@link SettingsList} holds the Main {@link Settings} objects of an editing session.
 * <p> If you get an {@link Settings} from the SettingsList {@link SettingsList#getSettingsModel(Class)}
 * that not exist. The {@link SettingsList} instance will create the Object. If there is no Constructor available a
 * {@link RuntimeException} will be thrown.
 */
@SuppressWarnings ("unchecked")
public class SettingsList implements Parcelable, SettingsHolderInterface {

    /**
     * Your EventHandler need an constructor with a {@link StateHandler} param.
     * Ensure that you have loaded a EventHandler class from your imglySDK
     */
    public static final Class<? extends EventHandlerInterface> EVENT_PROCESSOR_CLASS = getEventProcessorClass ();
    // Product of this session. It is written to and read from the parcel first.
    private final IMGLYProduct product;
    // Keyed by StateHandler.translateToClassKey, not necessarily by the requested class.
    protected Map<Class<? extends StateObservable<?>>, StateObservable<?>> settingsList;
    public static final Creator<SettingsList> CREATOR = new Creator<SettingsList> () {
        @Override
        public SettingsList createFromParcel(Parcel source) {
            return new SettingsList (source);
        }

        @Override
        public SettingsList[] newArray(int size) {
            return new SettingsList[size];
        }
    };

    @Deprecated
    @kotlin.Deprecated(message = "Please use `new PhotoEditorSettingsList()` instead.")
    public SettingsList() {
        this (IMGLYProduct.PESDK);
    }

    protected SettingsList(IMGLYProduct product) {
        this.product = product;
        settingsList = new ConcurrentHashMap<Class<? extends StateObservable<?>>, StateObservable<?>> ();
        try {
            // The handler must have a constructor taking a StateHandler. The (Object) cast passes
            // null as that single argument, not as a null varargs array. Failures are only
            // printed, and the list stays usable without a handler.
            EventHandlerInterface eventHandler =
              EVENT_PROCESSOR_CLASS.getConstructor (StateHandler.class)
                .newInstance ((Object) null);
            eventHandler.init (this);
        }
        catch (IllegalAccessException e) {
            e.printStackTrace ();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace ();
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace ();
        }
        catch (InstantiationException e) {
            e.printStackTrace ();
        }
    }

    protected SettingsList(IMGLYProduct product,
                           HashMap<Class<? extends StateObservable<?>>, StateObservable<?>> settingsListCreator) {
        this.product = product;
        // The given map is used as is, not copied.
        this.settingsList = settingsListCreator;
    }

    /**
     * Restores the settings list from the dump file referenced in the parcel.
     */
    protected SettingsList(Parcel in) {
        // Reads in the same order writeToParcel writes: first the product, then the dump file.
        product = (IMGLYProduct) in.readSerializable ();
        FileInputStream is = null;
        Parcel tmp = Parcel.obtain ();
        try {
            File f = (File) in.readSerializable ();
            if (f == null) {
                throw new IOException ("No settings dump file");
            }
            is = new FileInputStream (f);

            ByteArrayOutputStream buffer = new ByteArrayOutputStream ();
            // Reads the whole file in 16384-byte chunks before unmarshalling it.
            byte[] byteBuffer = new byte[16384];
            int nRead;

            while ((nRead = is.read (byteBuffer, 0, byteBuffer.length)) != -1) {
                buffer.write (byteBuffer, 0, nRead);
            }

            buffer.flush ();

            byteBuffer = buffer.toByteArray ();
            tmp.unmarshall (byteBuffer, 0, byteBuffer.length);
            tmp.setDataPosition (0);


            // Dump layout: an int count, then pairs of class key and parcelable settings. Null
            // keys are skipped.
            int l = tmp.readInt ();
            HashMap<Class<? extends StateObservable<?>>, StateObservable<?>> newMap =
              new HashMap<Class<? extends StateObservable<?>>, StateObservable<?>>
                (l);

            Class<? extends StateObservable<?>> key;
            for (int i = 0; i < l; i++) {
                key = (Class<? extends StateObservable<?>>) tmp.readSerializable ();
                if (key != null) {
                    Settings value = (Settings) tmp.readParcelable (key.getClassLoader ());
                    newMap.put (key, value);
                }
            }

            // Assigned before any onBind, so lookups through this list during binding see the
            // restored models.
            settingsList = new HashMap<Class<? extends StateObservable<?>>, StateObservable<?>> (newMap);

            // All models are bound before any initial state is saved, because saveInitState looks
            // up HistoryState through this list.
            for (StateObservable<?> settings : newMap.values ()) {
                settings.onBind (this);
            }

            for (StateObservable<?> settings : newMap.values ()) {
                if (settings instanceof Settings) {
                    ((Settings) settings).saveInitState ();
                }
            }
            is.close ();
        }
        catch (IOException e) {
            e.printStackTrace ();
            try {
                if (is != null) {
                    is.close ();
                }
            }
            catch (IOException ignore) {
            }
            // If the file cannot be read, the session starts with an empty list.
            settingsList = new HashMap<Class<? extends StateObservable<?>>, StateObservable<?>> ();
        }
        tmp.recycle ();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IMGLYProduct getProduct() {
        return product;
    }

    /**
     * Used to set a EventTracker
     *
     * @param eventTracker the tracker to set
     * @return self
     */
    public SettingsList setEventTracker(EventTracker eventTracker) {
        // Keyed by the tracker's runtime class, so a tracker of the same class replaces the
        // previous one.
        settingsList.put (eventTracker.getClass (), eventTracker);
        eventTracker.onBind (this);
        return this;
    }

    /**
     * Get the asset config menusettings
     *
     * @return the asset config
     */
    public AssetConfig getConfig() {
        return getSettingsModel (AssetConfig.class);
    }

    /**
     * Returns a {@link Settings} object from the list or creates it, if there is no such instance available.
     *
     * @param <StateClass>     the provided {@link Settings} type
     * @param settingsRequired the class that should be returned
     * @return the instance of the {@link Settings}
     */
    public synchronized <StateClass extends Settings<?>> StateClass get(Class<StateClass>
                                                                          settingsRequired) {
        return getSettingsModel (settingsRequired);
    }

    /**
     * Returns a {@link Settings} object from the list or creates it, if there is no such instance available.
     *
     * @param <StateClass>     the provided {@link Settings} type
     * @param settingsRequired the class that should be returned
     * @return the instance of the {@link Settings}
     */
    public synchronized <StateClass extends Settings<?>> StateClass get(KClass<StateClass>
                                                                          settingsRequired) {
        return getSettingsModel (JvmClassMappingKt.getJavaClass (settingsRequired));
    }

    @Override
    public boolean hasFeature(Feature feature) {
        return product.hasFeature (feature);
    }

    /**
     * Same as {@link #getStateModel(Class)}, typed for {@link Settings} classes.
     *
     * @param settingsRequired A Class extends {@link Settings}
     * @return the settings instance
     */
    @Override
    public <StateClass extends Settings<?>> StateClass getSettingsModel(final Class<StateClass>
                                                                          settingsRequired) {
        return getStateModel (settingsRequired);
    }

    /**
     * Returns the {@link StateObservable} for the given class or creates it with its default constructor.
     * A newly created {@link Settings} object gets its initial state saved before it is returned.
     *
     * @param revertibleClass A Class extends {@link StateObservable}
     * @return the state instance
     */
    public synchronized <StateClass extends StateObservable<?>> StateClass getStateModel(final Class<StateClass>
                                                                                          revertibleClass) {
        Class<? extends StateClass> reverisibleInstance = StateHandler.translateClass (revertibleClass);
        Class<? extends StateObservable<?>> key = StateHandler.translateToClassKey (revertibleClass);
        StateClass stateModel = (StateClass) settingsList.get (key);

        if (stateModel == null) {

            Constructor<StateClass> defaultConstructor = null;
            try {
                // The constructor is taken from the translated class, while the map key comes from
                // the translated key.
                defaultConstructor = (Constructor<StateClass>) reverisibleInstance.getConstructor ();
            }
            catch (Exception e) {
                throw new RuntimeException ("Error while instance settings class",
                  new RuntimeException ("StateClass: \"" + reverisibleInstance + "\" has no default constructor"));
            }

            try {
                stateModel = defaultConstructor.newInstance ();
                // Stored before onBind and saveInitState, so lookups made during those calls find
                // this instance instead of creating a second one. The monitor is reentrant, so
                // such nested calls on the same thread do not block.
                settingsList.put (key, stateModel);
                stateModel.onBind (this);
                if (stateModel instanceof Settings) {
                    ((Settings) stateModel).saveInitState ();
                }
                return stateModel;
            }
            catch (Exception e) {
                throw new RuntimeException ("Error while instance settings class", e);
            }
        }
        return stateModel;
    }

    private static Class<? extends EventHandlerInterface> getEventProcessorClass() {
        // Called from a static initializer, so the PESDK app context and resources must be
        // available before this class loads. The SDK package is tried first, then the app package,
        // and the first match wins.
        String pkgList[] = new String[]{
          PESDK.getAppResource ().getString (R.string.imgly_pesdk_module_package) //IMGLY SDK
          , PESDK.getAppContext ().getPackageName() // APP
        };

        for (String pkg : pkgList) {
            String name = pkg + ".IMGLYEvents";
            try {
                return (Class<? extends EventHandlerInterface>) Class.forName (name);
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace ();
            }
        }

        throw new RuntimeException ("Could not find class \"" + pkgList[0] + ".PESDKEvents\" \nPlease add " +
          "\"proguardFiles getDefaultProguardFile('proguard-android.txt'), 'proguard-rules.pro'\" to your build " +
          "config and try again.\n" +
          "If this is not working add \"-keep " + pkgList[0] + ".PESDKEvents\" to your proguard rules");

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable (product);
        Parcel tmp = Parcel.obtain ();
        tmp.writeInt (settingsList.size ());
        for (Map.Entry<Class<? extends StateObservable<?>>, StateObservable<?>> entry : settingsList.entrySet ()) {
            // Only Settings entries are written, so trackers and other state objects are not
            // carried over.
            if (entry.getValue () instanceof Settings && entry.getKey () != null) {
                tmp.writeSerializable (entry.getKey ());
                tmp.writeParcelable ((Settings) entry.getValue (), flags);
            }
        }

        byte[] byteBuffer = tmp.marshall ();
        try {
            // Only the File goes into the parcel, which keeps it small, because Binder
            // transactions are limited in size. The file is deleted when the VM exits.
            File f = File.createTempFile ("settingsFile", "dump");
            f.deleteOnExit ();
            OutputStream os = new BufferedOutputStream (new FileOutputStream (f));
            try {
                os.write (byteBuffer);
            }
            finally {
                os.close ();
            }
            dest.writeSerializable (f);
        }
        catch (IOException e) {
            e.printStackTrace ();
            dest.writeSerializable (null);
        }

        tmp.recycle ();
    }
}
