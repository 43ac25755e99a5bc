// Local stand-in for androidx.databinding:databinding-runtime's ViewDataBinding (the library is not served).
package androidx.databinding;

import android.view.View;

/** Base of the generated binding classes: holds the layout's root view. */
public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
