// What the data-binding compiler generates for layout/dailog_log_out.xml.
package com.velvilia.driver.databinding;

import android.view.View;
import android.widget.Button;
import androidx.databinding.ViewDataBinding;
import com.velvilia.driver.R;

/**
 * References the cancel and log-out buttons of this dialog's layout.
 */
public class DailogLogOutBinding extends ViewDataBinding {
    public final Button btnCancelDialogId;
    public final Button btnLogOutId;

    /**
     * Lookups happen once here. A view later swapped into the tree is not seen by these final
     * fields.
     */
    protected DailogLogOutBinding(View root) {
        super(root);
        btnCancelDialogId = root.findViewById(R.id.btn_cancel_dialog_id);
        btnLogOutId = root.findViewById(R.id.btn_log_out_id);
    }

    /**
     * Expects the dialog's content view, already inflated.
     */
    public static DailogLogOutBinding bind(View root) {
        return new DailogLogOutBinding(root);
    }
}
