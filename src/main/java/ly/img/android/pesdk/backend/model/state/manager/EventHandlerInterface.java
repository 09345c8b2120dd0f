package ly.img.android.pesdk.backend.model.state.manager;

/**
 * The event processor of a session (an {@code IMGLYEvents} class, see
 * {@link SettingsList#EVENT_PROCESSOR_CLASS}): it runs the modules' INITs and routes events from
 * the models to the listeners registered through the accessor classes.
 */
public interface EventHandlerInterface {
    /**
     * Runs the INIT of every module, registering its panels and assets.
     */
    void init(SettingsHolderInterface settingsHolder);

    void register(Object listener);

    void unregister(Object listener);

    void dispatch(String event);
}
