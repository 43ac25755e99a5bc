// What the data-binding compiler generates for layout/dailog_trip_end.xml.
package com.velvilia.driver.databinding;

import android.view.View;
import android.widget.Button;
import androidx.databinding.ViewDataBinding;
import com.velvilia.driver.R;

/**
 * Holds the cancel and confirm buttons of this dialog's layout.
 */
public class DailogTripEndBinding extends ViewDataBinding {
    public final Button btnCancelEndTripDialogId;
    public final Button btnConfirmEndTripId;

    /**
     * Both buttons are looked up once under root. If the layout drops either id, that field is
     * null, and setting a listener on it would throw.
     */
    protected DailogTripEndBinding(View root) {
        super(root);
        btnCancelEndTripDialogId = root.findViewById(R.id.btn_cancel_end_trip_dialog_id);
        btnConfirmEndTripId = root.findViewById(R.id.btn_confirm_end_trip_id);
    }

    /**
     * Wraps an inflated root; nothing is inflated here.
     */
    public static DailogTripEndBinding bind(View root) {
        return new DailogTripEndBinding(root);
    }
}
