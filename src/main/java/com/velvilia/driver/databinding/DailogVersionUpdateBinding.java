// What the data-binding compiler generates for layout/dailog_version_update.xml.
package com.velvilia.driver.databinding;

import android.view.View;
import android.widget.Button;
import androidx.databinding.ViewDataBinding;
import com.velvilia.driver.R;

/**
 * Uses the same two button ids as the initialize-failed binding, but looks them up under a
 * different layout's root.
 */
public class DailogVersionUpdateBinding extends ViewDataBinding {
    public final Button btnLogOutId;
    public final Button btnUpdateDialogId;

    /**
     * Each field is resolved once. A null field means this layout lacks that id.
     */
    protected DailogVersionUpdateBinding(View root) {
        super(root);
        btnLogOutId = root.findViewById(R.id.btn_log_out_id);
        btnUpdateDialogId = root.findViewById(R.id.btn_update_dialog_id);
    }

    /**
     * Creates a new binding on every call.
     */
    public static DailogVersionUpdateBinding bind(View root) {
        return new DailogVersionUpdateBinding(root);
    }
}
