// What the data-binding compiler generates for layout/adapter_passenger.xml.
package com.velvilia.driver.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.velvilia.driver.R;

/**
 * Gives one passenger row its placeholder image, tick image and two text views, all found under
 * the row's root.
 */
public class AdapterPassengerBinding extends ViewDataBinding {
    public final ImageView ivImagePalceHolderId;
    public final ImageView ivTickPassengerId;
    public final TextView tvPassengerNameId;
    public final TextView tvPassengerPlaceId;

    /**
     * findViewById searches the root and all its descendants, so the views may sit at any depth; a
     * missing id leaves the matching field null.
     */
    protected AdapterPassengerBinding(View root) {
        super(root);
        ivImagePalceHolderId = root.findViewById(R.id.iv_image_palce_holder_id);
        ivTickPassengerId = root.findViewById(R.id.iv_tick_passenger_id);
        tvPassengerNameId = root.findViewById(R.id.tv_passenger_name_id);
        tvPassengerPlaceId = root.findViewById(R.id.tv_passenger_place_id);
    }

    /**
     * Wraps a row view that is already inflated. Each call builds a new binding and repeats all
     * four lookups.
     */
    public static AdapterPassengerBinding bind(View root) {
        return new AdapterPassengerBinding(root);
    }
}
