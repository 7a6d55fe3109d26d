/*
 * Shows one form that switches between signing in and creating an account, and sends the entered
 * fields to the game service through RxJava. The register toggle shows the email and birth-date
 * fields, and picking a date sets selectedBirthDate. login then sends a register request when that
 * date is set and a login request otherwise. Both requests run on the io scheduler, report on the
 * main thread, and are held in loginRequest so they can be disposed. A successful login goes to
 * the host through LoginListener, and a successful registration returns the form to login mode
 * with the credentials filled in.
 */
package app.login.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.data.model.BaseResponse
import com.dranorex.gamebooster.data.model.User

import app.network.GameApiClient
import app.ui.LoadingDialogFragment
import datepicker.SpinnerDatePickerBuilder

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class LoginFragment : Fragment() {

    /**
     * Implemented by the host context. onAttach picks it up, and onLoginResponse calls it with the
     * returned user when the status is 200.
     */
    fun interface LoginListener {
        fun onLoginSuccess(user: User)
    }

    /**
     * Stays null when the host does not implement LoginListener. In that case a successful login
     * only closes the loading dialog.
     */
    private var loginListener: LoginListener? = null

    /**
     * State before the next tap. It starts false, so the first tap shows the password in plain
     * text.
     */
    private var passwordVisible = false
    lateinit var edtUsername: EditText
    lateinit var edtPassword: EditText
    lateinit var btnLogin: TextView
    lateinit var btnShowPass: ImageView
    lateinit var btnRegister: TextView
    lateinit var tvRegisterText: TextView
    lateinit var tvBirdth: TextView
    lateinit var edtEmail: EditText
    /**
     * Form title that switches between the login and register strings.
     */
    lateinit var textView14: TextView
    /**
     * Subscription of the last login or register request, kept so onDestroyView and onDetach can
     * dispose it before its callbacks touch released views.
     */
    private var loginRequest: Disposable? = null
    /**
     * Created anew by each login call and dismissed on every result path of both requests.
     */
    private var loadingDialog: LoadingDialogFragment? = null
    /**
     * Set only by the date picker. A non-null value makes login send a register request. It is
     * cleared when leaving register mode and after a successful registration.
     */
    private var selectedBirthDate: Date? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    /**
     * Disposes the pending request and closes the loading dialog. Exceptions from either call are
     * printed, not rethrown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            loginRequest?.dispose()
            loadingDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Disposes once more when the fragment leaves its host. RxJava's dispose has no effect on a
     * subscription that is already disposed.
     */
    override fun onDetach() {
        super.onDetach()
        try {
            loginRequest?.dispose()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize views
        edtUsername = view.findViewById(R.id.edtUsername)
        edtPassword = view.findViewById(R.id.edtPassword)
        btnLogin = view.findViewById(R.id.btnLogin)
        btnShowPass = view.findViewById(R.id.btnShowPass)
        btnRegister = view.findViewById(R.id.btnRegister)
        tvBirdth = view.findViewById(R.id.tvBirdth)
        edtEmail = view.findViewById(R.id.edtEmail)
        textView14 = view.findViewById(R.id.textView14)
        tvRegisterText = view.findViewById(R.id.tvRegisterText)

        // The method references give each handler the clicked View, which the handlers accept but
        // do not use.
        btnLogin.setOnClickListener(this::onLoginClicked)
        btnRegister.setOnClickListener(this::onToggleRegisterClicked)
        btnShowPass.setOnClickListener(this::onTogglePasswordClicked)
        // Shows the eye icon only while the password has text, by setting its alpha. Alpha alone
        // does not stop the icon from taking clicks.
        edtPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing one character gives length 1 and alpha 1. Deleting back to empty sets
                // alpha 0.
                if (s!!.isNotEmpty()) {
                    btnShowPass.alpha = 1.0f
                } else {
                    btnShowPass.alpha = 0.0f
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        tvBirdth.setOnClickListener(this::onBirthdayClicked)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checked at attach time only. A host that does not implement the interface leaves
        // loginListener null.
        if (context is LoginListener) {
            loginListener = context
        }
    }

    private fun onLoginClicked(view: View) {
        // Only username and password are checked, in both modes. Email and birth date are sent as
        // entered.
        if (edtUsername.text.isNotEmpty() && edtPassword.text.isNotEmpty()){
            login()
        } else {
            Toast.makeText(
                context,
                "Please fill to form",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun onToggleRegisterClicked(view: View) {
        // The visibility of edtEmail serves as the mode flag: visible means register mode. Leaving
        // register mode clears selectedBirthDate, which login uses to choose between login and
        // register.
        if (edtEmail.visibility == View.GONE) {
            tvRegisterText.text = getString(R.string.do_have_account)
            btnRegister.text = getString(R.string.login_now)
            btnLogin.text = getString(R.string.register)
            textView14.text = getString(R.string.register)
            edtEmail.visibility = View.VISIBLE
            tvBirdth.visibility = View.VISIBLE
        } else {
            selectedBirthDate = null
            tvRegisterText.text = getString(R.string.don_t_have_an_account)
            btnRegister.text = getString(R.string.register_now)
            btnLogin.text = getString(R.string.login)
            textView14.text = getString(R.string.login)
            edtEmail.visibility = View.GONE
            tvBirdth.visibility = View.GONE
        }
    }

    private fun onTogglePasswordClicked(view: View) {
        // When passwordVisible is true the field is masked again and the closed-eye icon is shown.
        // Otherwise the text is revealed.
        if (passwordVisible) {
            btnShowPass.setImageResource(R.drawable.ic_edt_hidde_password)
            edtPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            btnShowPass.setImageResource(R.drawable.ic_edt_showpass)
            edtPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        // Puts the cursor back at the end of the text after the transformation method is swapped.
        edtPassword.setSelection(edtPassword.length())
        passwordVisible = !passwordVisible
    }

    /**
     * Opens a spinner-style date dialog. The picked date is stored in selectedBirthDate, which
     * turns the next login into a register request, and is also shown on tvBirdth.
     */
    private fun onBirthdayClicked(view: View) {
        SpinnerDatePickerBuilder()
            .setContext(context)
            .setThemeResId(R.style.Theme_AppCompat_Light_Dialog)
            .setOnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                val calendar = Calendar.getInstance()
                // The Calendar starts from the current moment, so the stored Date keeps today's
                // time of day and only year, month and day are replaced.
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, monthOfYear)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                selectedBirthDate = calendar.time
                val dateFormat =
                    SimpleDateFormat("MMMM dd yyyy", Locale.getDefault())
                // For example, a 5 March 1990 selection shows as "March 05 1990" in an English
                // locale.
                tvBirdth.text = dateFormat.format(calendar.time)
            }
            .setDefaultDate(2017, 1, 1)
            .setMaxDate(2020, 1, 1)
            .setMinDate(1959, 1, 1)
            .build().show()
    }

    /**
     * Shows the loading dialog first, then chooses the request by selectedBirthDate. Null sends
     * login with username and password. Otherwise register is called with the email and the date
     * split into parts.
     */
    fun login() {
        loadingDialog = LoadingDialogFragment()
        loadingDialog?.show(childFragmentManager, "LoadingDialog")
        if (selectedBirthDate == null)
            loginRequest =
                GameApiClient.getInstance().getGameService().login(
                    edtUsername.text.toString(),
                    edtPassword.text.toString()
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onLoginResponse) { e ->
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Toast.makeText(
                            context,
                            getString(R.string.has_error_contact_admin),
                            Toast.LENGTH_SHORT
                        ).show()
                        loadingDialog?.dismiss()
                        e.printStackTrace()
                    }
        else {   // register
            val calendar = Calendar.getInstance()
            calendar.time = selectedBirthDate!!
            // Calendar.MONTH counts January as 0, so adding 1 sends the usual month number. For
            // example, 5 March 1990 passes day 5, month 3 and year 1990.
            register(edtUsername.text.toString(), edtPassword.text.toString(),edtEmail.text.toString(),calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.YEAR))
        }
    }

    /**
     * Stores its subscription in loginRequest and dismisses loadingDialog on every path, success
     * or failure.
     */
    fun register(username: String, password: String, email: String, day: Int, month: Int, year: Int) {
        loginRequest = GameApiClient.getInstance().getGameService().register(username, password, email, day, month, year)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loadingDialog?.dismiss()
                // A non-null user means the account was created. The form returns to login mode
                // with the same username and password filled in, so the next tap of the login
                // button signs in with them.
                if (it.user != null) {
                    tvRegisterText.text = getString(R.string.don_t_have_an_account)
                    btnRegister.text = getString(R.string.register_now)
                    btnLogin.text = getString(R.string.login)
                    textView14.text = getString(R.string.login)
                    edtEmail.visibility = View.GONE
                    tvBirdth.visibility = View.GONE
                    edtUsername.setText(username)
                    edtPassword.setText(password)
                    Toast.makeText(
                        context,
                        getString(R.string.register_success),
                        Toast.LENGTH_SHORT
                    ).show()
                    // With the date cleared, the next login call sends a login request instead of
                    // another registration.
                    selectedBirthDate = null
                } else {
                    // Each non-null error field is shown in its own toast, in the order dob,
                    // message, email, username. Exceptions while reading them are printed, and the
                    // form stays in register mode.
                    try {
                        if(it.errors.dob != null){
                            Toast.makeText(
                                context,
                                it.errors.dob,
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        if(it.errors.message != null){
                            Toast.makeText(
                                context,
                                it.errors.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        if(it.errors.email != null){
                            Toast.makeText(
                                context,
                                it.errors.email,
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        if(it.errors.username != null){
                            Toast.makeText(
                                context,
                                it.errors.username,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }, {
                // A failed request is answered as a failed login is.
                Toast.makeText(
                    context,
                    getString(R.string.has_error_contact_admin),
                    Toast.LENGTH_SHORT
                ).show()
                loadingDialog?.dismiss()
                it.printStackTrace()
            })
    }


    /**
     * Status 200 hands data to the listener as a User. Any other status shows the server's msg. A
     * null data makes the cast throw, and the catch turns that into the generic error toast.
     */
    private fun onLoginResponse(baseResponse: BaseResponse<User>) {
        try {
            // Dismissed before anything else, so the dialog closes even when the cast or the
            // listener throws.
            loadingDialog?.dismiss()
            if (baseResponse.statusCode == 200) {
                loginListener?.onLoginSuccess(baseResponse.data as User)
            } else {
                Toast.makeText(
                    context,
                    baseResponse.msg,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            Toast.makeText(
                context,
                getString(R.string.has_error_contact_admin),
                Toast.LENGTH_SHORT
            ).show()
            e.printStackTrace()
        }
    }

}
