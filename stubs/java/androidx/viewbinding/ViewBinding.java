package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.viewbinding:viewbinding (the view-binding runtime that the Android Gradle
 * plugin ships; not served here): the one interface every generated *Binding class implements.
 */
public interface ViewBinding {

    /**
     * The root view of the bound layout.
     */
    View getRoot();
}
