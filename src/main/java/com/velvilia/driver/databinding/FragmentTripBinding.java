// What the data-binding compiler generates for layout/fragment_trip.xml.
package com.velvilia.driver.databinding;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import com.ripplepulse.RipplePulseLayout;
import com.velvilia.driver.R;

/**
 * Holds the trip screen's views plus a proxy for a ViewStub, whose layout is inflated only when
 * asked.
 */
public class FragmentTripBinding extends ViewDataBinding {
    /**
     * This field is a ViewStubProxy rather than a view. Once the stub inflates, it is removed from
     * the tree, and the proxy keeps the stub and, after inflation, the inflated root.
     */
    public final ViewStubProxy locationValidationViewStubId;
    public final RelativeLayout rlTripEndContentId;
    public final RelativeLayout rlTripStartContentId;
    public final RipplePulseLayout rlTripVehicleContainerId;
    public final Button tripPassengerId;
    public final Button tripShiftToggleId;
    public final TextView tvDriverNameId;
    public final TextView tvTripCityNameId;
    public final TextView tvTripDriverHelloId;
    public final TextView tvTripDurationId;
    public final TextView tvTripVehicleNumberId;

    /**
     * Ten plain lookups and one stub wrap, each done once under root; a plain lookup with a
     * missing id leaves its field null.
     */
    protected FragmentTripBinding(View root) {
        super(root);
        // The view with this id must be a ViewStub, or the cast throws ClassCastException. The
        // proxy has to be built before the stub inflates, because inflating removes the stub from
        // the tree and a later lookup would find nothing.
        locationValidationViewStubId = new ViewStubProxy((ViewStub) root.findViewById(R.id.location_validation_view_stub_id));
        rlTripEndContentId = root.findViewById(R.id.rl_trip_end_content_id);
        rlTripStartContentId = root.findViewById(R.id.rl_trip_start_content_id);
        rlTripVehicleContainerId = root.findViewById(R.id.rl_trip_vehicle_container_id);
        tripPassengerId = root.findViewById(R.id.trip_passenger_id);
        tripShiftToggleId = root.findViewById(R.id.trip_shift_toggle_id);
        tvDriverNameId = root.findViewById(R.id.tv_driver_name_id);
        tvTripCityNameId = root.findViewById(R.id.tv_trip_city_name_id);
        tvTripDriverHelloId = root.findViewById(R.id.tv_trip_driver_hello_id);
        tvTripDurationId = root.findViewById(R.id.tv_trip_duration_id);
        tvTripVehicleNumberId = root.findViewById(R.id.tv_trip_vehicle_number_id);
    }

    /**
     * Wraps the inflated trip view; the stub stays uninflated until used.
     */
    public static FragmentTripBinding bind(View root) {
        return new FragmentTripBinding(root);
    }
}
