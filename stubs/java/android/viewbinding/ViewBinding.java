/*
 * Stand-in for the data binding runtime's android.viewbinding.ViewBinding, which no served package
 * holds: ViewDataBinding implements it.
 */
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
