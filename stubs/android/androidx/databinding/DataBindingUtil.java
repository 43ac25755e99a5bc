// Local stand-in for androidx.databinding:databinding-runtime's DataBindingUtil (the library is not served).
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;

/**
 * Inflates a layout and binds it with its generated class: layout fragment_login in package p
 * binds with p.databinding.FragmentLoginBinding.bind(View).
 */
public class DataBindingUtil {

    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T inflate(
            LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        View root = attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : view;
        return bind(root, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return bind(content.getChildAt(content.getChildCount() - 1), layoutId);
    }

    /** Binds a view inflated elsewhere (e.g. by a ViewStub) from its root tag "layout/NAME_0". */
    public static <T extends ViewDataBinding> T bind(View root) {
        Object tag = root.getTag();
        if (!(tag instanceof String) || !((String) tag).startsWith("layout/")) {
            throw new IllegalArgumentException("View is not a binding layout root, tag: " + tag);
        }
        String layout = ((String) tag).substring("layout/".length(), ((String) tag).lastIndexOf('_'));
        return bind(root, root.getContext().getPackageName(), layout);
    }

    private static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        android.content.res.Resources res = root.getResources();
        return bind(root, res.getResourcePackageName(layoutId), res.getResourceEntryName(layoutId));
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(View root, String pkg, String layout) {
        // The binding class name is built from the layout name alone, so a layout that names its
        // own binding class in its data element is not found here. The library instead resolves
        // bindings through its generated DataBinderMapper.
        StringBuilder name = new StringBuilder(pkg).append(".databinding.");
        for (String part : layout.split("_")) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        name.append("Binding");
        try {
            Class<?> type = Class.forName(name.toString(), true, DataBindingUtil.class.getClassLoader());
            return (T) type.getMethod("bind", View.class).invoke(null, root);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binding class " + name + " for layout " + layout, e);
        }
    }
}
