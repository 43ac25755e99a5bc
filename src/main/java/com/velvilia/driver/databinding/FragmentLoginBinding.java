// What the data-binding compiler generates for layout/fragment_login.xml.
package com.velvilia.driver.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.velvilia.driver.R;

/**
 * Holds the views of the phone-entry layout. The otp_line view is typed only as View, so any
 * widget class in the layout fits that field.
 */
public class FragmentLoginBinding extends ViewDataBinding {
    public final Button loginBackBtn;
    public final TextView loginCountrycodeTxt;
    public final Button loginCrossBtn;
    public final TextView loginErrorTxt;
    public final Button loginNextBtn;
    public final EditText loginPhoneEt;
    public final View otpLine;

    /**
     * Seven lookups run once under root. An id missing from this layout makes findViewById return
     * null, and because the fields are final, that field stays null for the binding's whole life.
     */
    protected FragmentLoginBinding(View root) {
        super(root);
        loginBackBtn = root.findViewById(R.id.login_back_btn);
        loginCountrycodeTxt = root.findViewById(R.id.login_countrycode_txt);
        loginCrossBtn = root.findViewById(R.id.login_cross_btn);
        loginErrorTxt = root.findViewById(R.id.login_error_txt);
        loginNextBtn = root.findViewById(R.id.login_next_btn);
        loginPhoneEt = root.findViewById(R.id.login_phone_et);
        otpLine = root.findViewById(R.id.otp_line);
    }

    /**
     * Expects the fragment's inflated view; it neither inflates nor verifies anything.
     */
    public static FragmentLoginBinding bind(View root) {
        return new FragmentLoginBinding(root);
    }
}
