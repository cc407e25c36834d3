/*
 * Collects the buyer's name, email, phone and, for INR buyers without a recurring plan, a state,
 * and turns the host OrderDetailsActivity's proceed button on or off as the fields change.
 * onViewCreated reads the session, fills in and locks fields whose values are already known, and
 * then every text watcher calls updateSubmitState. validateInputs checks the fields in a fixed
 * order and shows a dialog for the first one that fails. submitBillingDetails copies the fields
 * into the host and into the JSON objects. It then either posts the profile in UpdateProfileTask
 * and proceeds to payment after a 200, or proceeds at once for guests.
 */
package activespeaker

import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.galridex.reader.activity.OrderDetailsActivity
import com.witbox.courses.R
import org.json.JSONObject
import app.databinding.AbstractPhoneInputBinding
import network.HttpClient
import network.HttpResponse
import app.assessment.AnalyticsHelper
import app.assessment.AnalyticsTracker
import app.assessment.AppUtils
import app.assessment.UserSession2
import java.util.HashMap

class BillingDetailsFragment : Fragment() {
    /**
     * Set in onCreateView; being lateinit, any read before that throws.
     */
    lateinit var binding: AbstractPhoneInputBinding
    private lateinit var sessionUtility: UserSession2
    private var currencyCode: String? = null
    /**
     * Parsed from the session only when the user is logged in. For guests it stays null, so the
     * ?.put calls in saveBillingDetails do nothing.
     */
    private var savedUserInfo: JSONObject? = null
    /**
     * Read from the org setting "recurSubscriptionPlan2". When true, the state section is hidden
     * and the chosen state is always OUTSIDE_INDIA.
     */
    private var isRecurring: Boolean = false
    private val TAG = "BillingDetailsFragment"
    /**
     * Payload sent as "userData" by UpdateProfileTask. It is the same object on every save, so
     * repeated saves overwrite the same keys.
     */
    private val checkoutData = JSONObject()
    /**
     * Inserted at position 1 of the dropdown list, and findStateIndex maps it to 1 so it passes
     * validation.
     */
    private val OUTSIDE_INDIA = "Outside India"
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_billing_details_checkout_v2, container, false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as OrderDetailsActivity).getBinding().headerView.visibility = View.GONE

        sessionUtility = UserSession2.getInstance(requireActivity())
        currencyCode = sessionUtility.getCurrencyCode()

        if (sessionUtility.isLoggedIn()) {
            savedUserInfo = JSONObject(sessionUtility.getUserData())
        }

        // The match ignores case, so "TRUE" or "True" also turns on recurring mode.
        isRecurring = sessionUtility.getOrgString("recurSubscriptionPlan2").equals("true", ignoreCase = true)

        // The setup calls come before updateSubmitState so the first button state reflects
        // prefilled values. setupStateField also sets the contentLayout visibility that
        // updateSubmitState reads.
        setupNameField()
        setupEmailField()
        setupStateField()
        setupPhoneField()
        updateSubmitState()
    }

    private fun setupEmailField() {
        binding.edtEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateSubmitState()
            }
        })

        binding.edtEmail.hint =
            AnalyticsTracker.getApplicationLevel().getLocalizedString(R.string.enter_email, "enter_email")
        val editorsValue = sessionUtility.getUserEmail()
        // A non-empty session email is shown and locked, so the user cannot change it here.
        if (!editorsValue.isNullOrEmpty()) {
            binding.edtEmail.setText(editorsValue)
            binding.edtEmail.isEnabled = false
        }
    }

    private fun setupNameField() {
        binding.edtName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateSubmitState()
            }
        })

        binding.edtName.hint =
            AnalyticsTracker.getApplicationLevel().getLocalizedString(R.string.enter_name, "enter_name")
        val editorsValue = sessionUtility.getUserField("fname")
        if (!editorsValue.isNullOrEmpty()) {
            binding.edtName.setText(editorsValue)
            binding.edtName.isEnabled = false
        }
    }

    /**
     * Returns 1 for OUTSIDE_INDIA, otherwise the first case-insensitive match in the raw resource
     * array, or 0 when nothing matches. The raw array lacks the inserted entry, so for array
     * [A,B,C] the dropdown shows [A, Outside India, B, C] and "B" gives 1. Index 0, meaning entry
     * A or no match, is treated as invalid by validateInputs.
     */
    private fun findStateIndex(state: String): Int {
        val stateList = resources.getStringArray(R.array.state_list)
        if (state == OUTSIDE_INDIA) return 1
        for (i in stateList.indices) {
            if (stateList[i].equals(state, ignoreCase = true)) {
                return i
            }
        }

        return 0
    }

    private fun setupStateField() {
        // Hiding contentLayout is also the flag that makes updateSubmitState and validateInputs
        // skip every state check.
        if (isRecurring || currencyCode != "INR") {
            binding.contentLayout.visibility = View.GONE
            return
        } else {
            binding.contentLayout.visibility = View.VISIBLE
        }


        val stateList = mutableListOf<String>()
        stateList.addAll(resources.getStringArray(R.array.state_list))
        // The insert happens after the copy, so the first array entry stays at position 0 as the
        // default placeholder.
        stateList.add(1, OUTSIDE_INDIA)
        val stateAdapter = ArrayAdapter(
            requireActivity(), R.layout.item_field_list_item, stateList.toTypedArray()
        )
        binding.stateActv?.setAdapter(stateAdapter)
        binding.stateActv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateSubmitState()
            }
        })

        // Passing false skips filtering, so the dropdown does not pop open. The placeholder maps
        // to index 0 and fails validation until a real state is picked.
        binding.stateActv.setText(stateList[0], false)
        // A non-empty saved gstState replaces the placeholder and locks the field.
        if (savedUserInfo != null && savedUserInfo!!.has("gstState")) {
            val state = savedUserInfo!!.getString("gstState")
            if (state.isNotEmpty()) {
                binding.stateActv.setText(savedUserInfo!!.getString("gstState"))
                binding.stateActv.isEnabled = false
            }
        }
    }

    private fun setupPhoneField() {
        // Linking the number field to the picker must happen before the default country is applied
        // and the code is read below.
        binding.countryCodePicker.registerCarrierNumberEditText(binding.edtPhoneNumber)
        binding.countryCodePicker.setDefaultCountryUsingNameCodeAndApply(
            AppUtils.getCountryNameCode(
                requireActivity(),
                null
            )
        )
        binding.edtPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateSubmitState()
            }
        })

        val mobileNumber = sessionUtility.getUserField("phone")
        // Read after the default country is applied, so the prefix matches that country.
        val countryCode =
            binding.countryCodePicker.getSelectedCountryCodeWithPlus()

        if (mobileNumber.isNotEmpty()) {
            // For example, "+919876543210" with code "+91" becomes "9876543210". A number without
            // that prefix is shown as it is.
            val number = if (mobileNumber.startsWith(countryCode))
                mobileNumber.replace(countryCode, "")
            else mobileNumber
            binding.edtPhoneNumber.hint =
                AnalyticsTracker.getApplicationLevel().getLocalizedString(R.string.enter_phone_number, "enter_phone_number")
            binding.edtPhoneNumber.setText(number)
            binding.edtPhoneNumber.isEnabled = false
            binding.countryCodePicker.isEnabled = false
        }
    }

    /**
     * When the state section is shown, an empty name, phone or state turns proceed off, and
     * anything else turns it on. When the section is hidden, an empty name or phone returns
     * without touching the button. Email is not checked here; validateInputs checks it.
     */
    fun updateSubmitState() {
        if (binding.contentLayout.visibility == View.VISIBLE) {
            if (binding.edtName.text.toString().isEmpty()
                || binding.edtPhoneNumber.text.toString().isEmpty()
                || binding.edtPhoneNumber.text.toString().isEmpty()
            ) {
                (activity as OrderDetailsActivity).setProceedEnabled(false)
                return
            }

            if (binding.stateActv.text.toString().isEmpty()) {
                (activity as OrderDetailsActivity).setProceedEnabled(false)
                return
            }
        } else if (binding.edtName.text.toString()
                .isEmpty() || binding.edtPhoneNumber.text.toString().isEmpty()
        ) {
            return
        }

        (activity as OrderDetailsActivity).setProceedEnabled(true)
    }

    /**
     * The when takes only the first failing branch, in the order email, phone, state. It shows
     * that branch's localized title and message and returns false; if all checks pass it returns
     * true without a dialog.
     */
    fun validateInputs(): Boolean {
        val analyticsWrapper = AnalyticsTracker.getApplicationLevel()
        var title = ""
        var message = ""
        when {
            !AppUtils.isValidEmail(binding.edtEmail.text.toString()) -> {
                title = analyticsWrapper.getLocalizedString(R.string.error, "error")
                message = analyticsWrapper.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert")
            }

            // Trimming every char up to a space removes spaces and control characters, so a phone
            // made only of spaces fails.
            binding.edtPhoneNumber.text.toString().trim { it <= ' ' }.isEmpty() -> {
                title = analyticsWrapper.getLocalizedString(R.string.error, "error")
                message =
                    analyticsWrapper.getLocalizedString(R.string.valid_phone_number_alert, "valid_phone_number_alert")
            }

            // The state fails when it is empty or maps to index 0, such as the untouched
            // placeholder; "Outside India" passes as index 1.
            binding.contentLayout.visibility == View.VISIBLE && (binding.stateActv.text.toString()
                .isEmpty() || findStateIndex(binding.stateActv.text.toString()) == 0) -> {
                title = analyticsWrapper.getLocalizedString(R.string.error, "error")
                message =
                    analyticsWrapper.getLocalizedString(R.string.valid_state_alert, "valid_state_alert")
            }

            else -> return true

        }


        AppUtils.showDialog(
            requireActivity(), title,
            message
        )
        return false
    }

    /**
     * Saves first so both branches see the current fields. Logged-in users have the updated
     * savedUserInfo written to the session before the network call, and payment waits for
     * onPostExecute.
     */
    fun submitBillingDetails() {
        saveBillingDetails()
        if (sessionUtility.isLoggedIn()) {
            sessionUtility.saveUserData(savedUserInfo.toString())
            UpdateProfileTask().execute()
        } else {
            (requireActivity() as OrderDetailsActivity).proceedToPayment()
        }
    }

    private fun saveBillingDetails() {
        // String plus Editable calls toString on the text, so "+91" and "9876543210" give
        // "+919876543210".
        val mobileNumber =
            binding.countryCodePicker.getSelectedCountryCodeWithPlus() + binding.edtPhoneNumber.text
        (requireActivity() as OrderDetailsActivity).setPhoneNumber(mobileNumber.toString())
        savedUserInfo?.put("phone", mobileNumber)
        checkoutData.put("phone", mobileNumber)
        savedUserInfo?.put("fname", binding.edtName.text.toString())
        checkoutData.put("fname", binding.edtName.text.toString())

        (requireActivity() as OrderDetailsActivity).setUserName(binding.edtName.text.toString())
        (requireActivity() as OrderDetailsActivity).setEmail(binding.edtEmail.text.toString())
        (requireActivity() as OrderDetailsActivity).setSelectedState(if (isRecurring) OUTSIDE_INDIA else binding.stateActv.text.toString())
        // gstState is read back from the host after setSelectedState and is written to both
        // objects only when it is non-empty.
        if (!(requireActivity() as OrderDetailsActivity).getGstState()
                .isNullOrEmpty()
        ) {
            checkoutData.put(
                "gstState",
                (requireActivity() as OrderDetailsActivity).getGstState()
            )
            savedUserInfo?.put(
                "gstState",
                (requireActivity() as OrderDetailsActivity).getGstState()
            )
        }
        checkoutData.put("checkout", true)
    }

    companion object {
        /**
         * The bundle is empty; nothing in this class reads arguments.
         */
        fun createInstance(): BillingDetailsFragment {
            val fragment = BillingDetailsFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * An inner class, so the task can reach binding, checkoutData and the host activity of the
     * outer fragment.
     */
    inner class UpdateProfileTask :
        AsyncTask<Void, Void, String>() {

        /**
         * Starts with AppUtils.DEFAULT_RESPONSE_CODE, so if post throws, the status check reads
         * that default instead of null.
         */
        private var response: HttpResponse? = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)

        override fun doInBackground(vararg p0: Void?): String {
            try {
                val params = HashMap<String, String>()
                // Rebuilds checkoutData from the current fields just before it is serialized.
                saveBillingDetails()
                params.put("userData", checkoutData.toString())
                response =
                    HttpClient.post(
                        "/users/" + AnalyticsTracker.getApplicationLevel()
                            .getUserId() + "/profile",
                        params
                    )
                Log.d(
                    TAG,
                    "UpdateUserProfile: " + response?.getStatusCode()
                        .toString() + " : " + response?.getBody()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Only status 200 gives "true"; any other code, including the default after an
            // exception, gives "false".
            return if (response!!.getStatusCode() == 200) "true" else "false"
        }

        override fun onPostExecute(obj: String) {
            super.onPostExecute(obj)
            // The loader is hidden on both outcomes. On "false" nothing else happens, so the user
            // stays on this screen.
            AnalyticsHelper.hideLoader()

            if (obj == "true") {
                (activity as? OrderDetailsActivity)?.proceedToPayment()
            }
        }


    }
}
