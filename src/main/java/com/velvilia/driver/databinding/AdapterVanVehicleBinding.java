// What the data-binding compiler generates for layout/adapter_van_vehicle.xml.
package com.velvilia.driver.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.velvilia.driver.R;

/**
 * Holds the city name and vehicle number text views of one vehicle row.
 */
public class AdapterVanVehicleBinding extends ViewDataBinding {
    public final TextView tvVanAdapterCityNameId;
    public final TextView tvVanAdapterVehicleNumberId;

    /**
     * Both lookups search the whole subtree under root, so the views may sit at any depth. A
     * missing id yields null.
     */
    protected AdapterVanVehicleBinding(View root) {
        super(root);
        tvVanAdapterCityNameId = root.findViewById(R.id.tv_van_adapter_city_name_id);
        tvVanAdapterVehicleNumberId = root.findViewById(R.id.tv_van_adapter_vehicle_number_id);
    }

    /**
     * Builds a fresh binding for an already inflated row.
     */
    public static AdapterVanVehicleBinding bind(View root) {
        return new AdapterVanVehicleBinding(root);
    }
}
