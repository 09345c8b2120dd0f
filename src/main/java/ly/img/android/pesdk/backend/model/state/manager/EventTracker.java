package ly.img.android.pesdk.backend.model.state.manager;

/**
 * A caller's observer of the editor's events ({@link SettingsList#setEventTracker}). It is bound
 * to the session like a state model, and gets events through its accessor class.
 */
public abstract class EventTracker extends ImglyState {
}
