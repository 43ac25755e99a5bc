/*
 * Lists the numbers from the phone string-array resource in a RecyclerView and opens the dialer
 * for the one that is tapped. phoneListContent loads the array and passes it to a SupportAdapter,
 * which is created with this dialog as its AdapterListener. It also attaches a vertical
 * LinearLayoutManager. The adapter reports a tap by its position, and onItemClick uses that index
 * into the same array to build the dial intent.
 */
package com.velvilia.driver.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvilia.driver.R
import com.velvilia.driver.databinding.DailogSupportBinding
import com.velvilia.driver.service.ContextService
import com.velvilia.driver.ui.adapters.SupportAdapter
import com.velvilia.driver.utils.listener.AdapterListener

class SupportDailogConfirmation(context:Activity) : Dialog(context), AdapterListener {

    override fun onItemClick(position: Int) {
        val intent = Intent(Intent.ACTION_DIAL)
        // Spaces are removed before the tel URI is built, so "012 345 678" becomes
        // "tel:012345678". ACTION_DIAL fills in the number in the dialer without placing the call.
        // The position must fall within the array that onCreate loaded.
        intent.data = Uri.parse("tel:${phone!![position].replace(Regex(" "), "")}")
        context.startActivity(intent)
    }

    private var supportDialogBinding: DailogSupportBinding? = null
    private  var supportAdapter: SupportAdapter? = null
    private var phone:Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportDialogBinding = DataBindingUtil.inflate(
                LayoutInflater.from(context),
            R.layout.dailog_support, null,
            false
        )
        setContentView(supportDialogBinding!!.root)
        setListener()
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        phoneListContent()
        window!!.setBackgroundDrawable(ContextService.instance.appContext!!.resources.getDrawable(R.drawable.insets))
    }

    private fun phoneListContent() {
        supportAdapter = SupportAdapter(this)
        phone = context.resources.getStringArray(R.array.phone)
        supportAdapter!!.addPhoneList(phone!!)
        val  layoutManager = LinearLayoutManager(context)
        supportDialogBinding!!.rvVehicleListId.layoutManager = layoutManager
        supportDialogBinding!!.rvVehicleListId.adapter = supportAdapter
    }

    private fun setListener() {
    }
}
