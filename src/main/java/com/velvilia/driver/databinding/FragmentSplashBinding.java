// What the data-binding compiler generates for layout/fragment_splash.xml.
package com.velvilia.driver.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.velvilia.driver.R;

/**
 * Holds the splash layout's views. AppStart checks isShown on the login_part view to report
 * whether the login part appeared.
 */
public class FragmentSplashBinding extends ViewDataBinding {
    public final RelativeLayout homeLogin;
    public final ImageView imageView;
    public final LinearLayout linearLayout;
    public final LinearLayout loginPart;
    public final Button splashLoginBtn;
    public final TextView splashSupportTxt;

    /**
     * Six lookups run once under root, and a missing id gives null. The generic ids image_view and
     * linear_layout become the fields imageView and linearLayout unchanged.
     */
    protected FragmentSplashBinding(View root) {
        super(root);
        homeLogin = root.findViewById(R.id.home_login);
        imageView = root.findViewById(R.id.image_view);
        linearLayout = root.findViewById(R.id.linear_layout);
        loginPart = root.findViewById(R.id.login_part);
        splashLoginBtn = root.findViewById(R.id.splash_login_btn);
        splashSupportTxt = root.findViewById(R.id.splash_support_txt);
    }

    /**
     * Builds a binding over the inflated splash view and inflates nothing.
     */
    public static FragmentSplashBinding bind(View root) {
        return new FragmentSplashBinding(root);
    }
}
