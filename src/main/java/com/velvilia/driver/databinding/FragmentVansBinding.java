// What the data-binding compiler generates for layout/fragment_vans.xml.
package com.velvilia.driver.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.velvilia.driver.R;

/**
 * Holds two RelativeLayouts found by the success and failed-message container ids, the vehicle
 * RecyclerView, a retry button and four text views.
 */
public class FragmentVansBinding extends ViewDataBinding {
    public final Button btnVehicleListRetryId;
    public final RelativeLayout rlFailedMessageContainerId;
    public final RelativeLayout rlVanSuccessContainerId;
    public final RecyclerView rvVehicleListId;
    public final TextView tvDriverHelloId;
    public final TextView tvDriverNameId;
    public final TextView tvDriverNumId;
    public final TextView tvVehicleListFailedMessageId;

    /**
     * Eight lookups run once under root. Several ids, including rl_van_success_container_id, are
     * shared with the vehicle layout. AppTest.openVehicleOptions searches the whole activity for
     * that id turning VISIBLE, so the wait is met by whichever of the two layouts is showing.
     */
    protected FragmentVansBinding(View root) {
        super(root);
        btnVehicleListRetryId = root.findViewById(R.id.btn_vehicle_list_retry_id);
        rlFailedMessageContainerId = root.findViewById(R.id.rl_failed_message_container_id);
        rlVanSuccessContainerId = root.findViewById(R.id.rl_van_success_container_id);
        rvVehicleListId = root.findViewById(R.id.rv_vehicle_list_id);
        tvDriverHelloId = root.findViewById(R.id.tv_driver_hello_id);
        tvDriverNameId = root.findViewById(R.id.tv_driver_name_id);
        tvDriverNumId = root.findViewById(R.id.tv_driver_num_id);
        tvVehicleListFailedMessageId = root.findViewById(R.id.tv_vehicle_list_failed_message_id);
    }

    /**
     * Wraps the inflated vans view in a new binding.
     */
    public static FragmentVansBinding bind(View root) {
        return new FragmentVansBinding(root);
    }
}
