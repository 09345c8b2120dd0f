/*
 * Stand-in for androidx.fragment's Fragment, which no registry here serves. It hands on to the
 * framework's Fragment; getChildFragmentManager() lists the child fragments that back presses
 * go down to.
 */
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
