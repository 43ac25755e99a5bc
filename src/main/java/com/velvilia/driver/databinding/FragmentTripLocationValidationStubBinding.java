// What the data-binding compiler generates for layout/fragment_trip_location_validation_stub.xml.
package com.velvilia.driver.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.velvilia.driver.R;

/**
 * Holds the container and message text view of the location-validation layout.
 */
public class FragmentTripLocationValidationStubBinding extends ViewDataBinding {
    public final RelativeLayout rlLocationValidationContainerId;
    public final TextView tvLocationMessageId;

    /**
     * Both lookups search under root. If this binding is given the view that a ViewStub inflates,
     * that view must already exist, since before inflation these ids are absent from the tree.
     */
    protected FragmentTripLocationValidationStubBinding(View root) {
        super(root);
        rlLocationValidationContainerId = root.findViewById(R.id.rl_location_validation_container_id);
        tvLocationMessageId = root.findViewById(R.id.tv_location_message_id);
    }

    /**
     * Creates a new binding over the given root on each call.
     */
    public static FragmentTripLocationValidationStubBinding bind(View root) {
        return new FragmentTripLocationValidationStubBinding(root);
    }
}
