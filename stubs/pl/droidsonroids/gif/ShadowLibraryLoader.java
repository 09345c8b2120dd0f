/*
 * Stand-in for loading the GIF package's native decoder (pl_droidsonroids_gif), which is built for
 * Android only: under Robolectric ShadowGifInfoHandle takes its place, so there is nothing to load.
 * Registered in robolectric.properties.
 */
package pl.droidsonroids.gif;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LibraryLoader.class)
public class ShadowLibraryLoader {
    @Implementation
    protected static void loadLibrary() {
    }
}
