// What the data-binding compiler generates for layout/dailog_support.xml.
package com.velvilia.driver.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.velvilia.driver.R;

/**
 * Exposes the one RecyclerView of this dialog's layout.
 */
public class DailogSupportBinding extends ViewDataBinding {
    public final RecyclerView rvVehicleListId;

    /**
     * rv_vehicle_list_id also appears in the vans layout. The search stays under this root, so it
     * only finds the list inside this dialog.
     */
    protected DailogSupportBinding(View root) {
        super(root);
        rvVehicleListId = root.findViewById(R.id.rv_vehicle_list_id);
    }

    /**
     * Makes a new binding on each call.
     */
    public static DailogSupportBinding bind(View root) {
        return new DailogSupportBinding(root);
    }
}
