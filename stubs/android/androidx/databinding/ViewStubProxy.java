// Local stand-in for androidx.databinding:databinding-runtime's ViewStubProxy (the library is not served).
package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

/** Wraps a binding's ViewStub: the stub until it is inflated, then the inflated view. */
public class ViewStubProxy {
    private ViewStub viewStub;
    private View root;

    public ViewStubProxy(ViewStub viewStub) {
        this.viewStub = viewStub;
        viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                root = inflated;
                ViewStubProxy.this.viewStub = null;
            }
        });
    }

    /** The ViewStub, or null once it has been inflated. */
    public ViewStub getViewStub() {
        return viewStub;
    }

    /** The inflated view, or null before inflation. */
    public View getRoot() {
        return root;
    }
}
