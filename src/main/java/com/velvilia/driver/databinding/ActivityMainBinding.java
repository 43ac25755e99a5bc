// What the data-binding compiler generates for layout/activity_main.xml.
package com.velvilia.driver.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import com.velvilia.driver.R;

/**
 * Holds direct references to four views of the activity's main layout, each looked up once by id
 * under the root given to bind.
 */
public class ActivityMainBinding extends ViewDataBinding {
    public final RelativeLayout clActingToolbar;
    public final TextView logout;
    public final LinearLayout mainActivityCenterContainerId;
    public final Toolbar mainToolbarId;

    /**
     * Every field is set here and never again. An id absent from the root's tree leaves that field
     * null, because findViewById returns null rather than throwing.
     */
    protected ActivityMainBinding(View root) {
        super(root);
        clActingToolbar = root.findViewById(R.id.cl_acting_toolbar);
        logout = root.findViewById(R.id.logout);
        mainActivityCenterContainerId = root.findViewById(R.id.main_activity_center_container_id);
        mainToolbarId = root.findViewById(R.id.main_toolbar_id);
    }

    /**
     * Takes the layout's already inflated root; it neither inflates nor checks anything.
     */
    public static ActivityMainBinding bind(View root) {
        return new ActivityMainBinding(root);
    }
}
