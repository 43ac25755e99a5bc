// What the data-binding compiler generates for layout/adapter_support.xml.
package com.velvilia.driver.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.velvilia.driver.R;

/**
 * Exposes the single phone text view of one support row.
 */
public class AdapterSupportBinding extends ViewDataBinding {
    public final TextView tvPhoneSupport;

    /**
     * A null field means the root given has no view with that id.
     */
    protected AdapterSupportBinding(View root) {
        super(root);
        tvPhoneSupport = root.findViewById(R.id.tv_phone_support);
    }

    /**
     * Each call repeats the lookup, and the root must already be inflated.
     */
    public static AdapterSupportBinding bind(View root) {
        return new AdapterSupportBinding(root);
    }
}
