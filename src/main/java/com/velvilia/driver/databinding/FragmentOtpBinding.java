// What the data-binding compiler generates for layout/fragment_otp.xml.
package com.velvilia.driver.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.velvilia.driver.R;

/**
 * Holds the code-entry layout's views, including four separate EditText fields named one, two,
 * three and four.
 */
public class FragmentOtpBinding extends ViewDataBinding {
    public final Button btnOtpResend;
    /**
     * Fields are in alphabetical order, so four comes before one. Only the names, not the order,
     * tell which box is which.
     */
    public final EditText four;
    public final EditText one;
    public final Button optBackBtn;
    public final TextView otpDetailMsg;
    public final TextView otpEditNumber;
    public final TextView otpNumber;
    public final EditText three;
    public final TextView tvOtpError;
    public final EditText two;

    /**
     * All ten lookups run once under root; any id missing from the layout leaves its field null.
     */
    protected FragmentOtpBinding(View root) {
        super(root);
        btnOtpResend = root.findViewById(R.id.btn_otp_resend);
        four = root.findViewById(R.id.four);
        one = root.findViewById(R.id.one);
        optBackBtn = root.findViewById(R.id.opt_back_btn);
        otpDetailMsg = root.findViewById(R.id.otp_detail_msg);
        otpEditNumber = root.findViewById(R.id.otp_edit_number);
        otpNumber = root.findViewById(R.id.otp_number);
        three = root.findViewById(R.id.three);
        tvOtpError = root.findViewById(R.id.tv_otp_error);
        two = root.findViewById(R.id.two);
    }

    /**
     * Wraps an already inflated root in a new binding.
     */
    public static FragmentOtpBinding bind(View root) {
        return new FragmentOtpBinding(root);
    }
}
