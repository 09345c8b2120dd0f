/*
 * Stand-in for loading the native JPEG library: under Robolectric ShadowRoxSaverJPEG takes its
 * place, so there is nothing to load. Registered in robolectric.properties.
 */
package ly.img.android.pesdk.backend.operator.rox.saver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "ly.img.android.pesdk.backend.operator.rox.saver.LoadNativeLibKt")
public class ShadowLoadNativeLib {
    @Implementation
    protected static void loadNativeLib() {
    }
}
