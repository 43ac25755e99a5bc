// What the data-binding compiler generates for layout/fragment_passenger.xml.
package com.velvilia.driver.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.velvilia.driver.R;

/**
 * Holds the passenger RecyclerView, the RelativeLayout around the list, and a second
 * RelativeLayout found by the no-passenger id.
 */
public class FragmentPassengerBinding extends ViewDataBinding {
    public final RelativeLayout rlListPassengerContainerId;
    public final RelativeLayout rlNoPassengerId;
    public final RecyclerView rvPassengerListId;

    /**
     * The three views are found once under root. Because findViewById searches all descendants,
     * the list may be nested inside its container.
     */
    protected FragmentPassengerBinding(View root) {
        super(root);
        rlListPassengerContainerId = root.findViewById(R.id.rl_list_passenger_container_id);
        rlNoPassengerId = root.findViewById(R.id.rl_no_passenger_id);
        rvPassengerListId = root.findViewById(R.id.rv_passenger_list_id);
    }

    /**
     * Each call makes a new binding over an inflated root.
     */
    public static FragmentPassengerBinding bind(View root) {
        return new FragmentPassengerBinding(root);
    }
}
