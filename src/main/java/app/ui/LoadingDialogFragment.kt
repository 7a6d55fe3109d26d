/*
 * Shows an untitled dialog with a loading animation that framework cancelling cannot close. Its
 * own key listener dismisses it when the back key is pressed.
 */
package app.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.dranorex.gamebooster.R
import com.wang.avi.AVLoadingIndicatorView

class LoadingDialogFragment : DialogFragment() {
    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Consumes only the back key and dismisses the dialog. Other keys return false so normal
     * handling continues.
     */
    private fun handleBackKey(di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            di.dismiss()
            return true
        } else {
            return false
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.MyDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setOnKeyListener { dialogInterface, keyCode, event -> handleBackKey(dialogInterface, keyCode, event) }
        dialog.setContentView(R.layout.custom_loading_layout)
        val loading = dialog.findViewById<AVLoadingIndicatorView>(R.id.prbLoading)
        // Turns off cancel on back and outside touch, so back closes the dialog only through
        // handleBackKey.
        isCancelable = false
        loading.show()
        return dialog
    }


}
