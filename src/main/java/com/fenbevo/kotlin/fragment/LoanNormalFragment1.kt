/*
 * Shows a loan product as two amount choices and two period choices (its minimum and maximum), and
 * fetches the issue and repayment amounts for each combination the user picks. On apply, it caches
 * the chosen loan and asks the presenter to apply. The product arrives in the fragment arguments
 * built by newInstance and is read in initData. It can also be pushed in later through
 * setProductBean or updateProductSelection, and both of those end in refreshUI. refreshUI reads
 * the lateinit views, so it must run after initView has bound them. Every time the fragment is set
 * up or shown again, a message notifier checks for new messages.
 */
package com.fenbevo.kotlin.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.fbilqwih.ukahipfq.R
import com.fenbevo.indo.java.bean.LatestLoanAppBean
import com.fenbevo.indo.java.bean.TotalAmount
import com.fenbevo.indo.java.broadcast.InstallReferrerReceiver
import com.fenbevo.indo.java.common.SessionManager
import com.fenbevo.indo.java.common.model.SelectedProduct
import com.fenbevo.indo.java.util.FormatUtils
import com.fenbevo.indo.java.util.MessageNotifier
import com.fenbevo.indo.java.view.MainActivity
import com.fenbevo.indo.java.view.MessageBoxActivity
import com.fenbevo.indo.java.view.camera.FaceDetectorFragment
import com.fenbevo.indo.java.view.fragment.LoanView
import com.fenbevo.indo.java.view.fragment.presenter.LoanPresenter
import com.fenbevo.indo.java.view.fragment.presenter.LoanPresenterImpl
import com.fenbevo.indo.java.view.me.helpcenter.RepaymentRaidersInstruction2
import com.fenbevo.indo.java.widget.PreferenceHelper
import com.fenbevo.kotlin.data.LoaningAmoutBean
import com.fenbevo.kotlin.data.ProductBean
import com.fenbevo.kotlin.utils.StatisticalUtils
import com.x.leo.apphelper.data.cache.DataCache
import com.x.leo.apphelper.log.LogUtils

import com.jakewharton.rxbinding.widget.RxRadioGroup
import org.jetbrains.anko.sdk25.coroutines.onClick

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func2
import java.math.BigDecimal

class LoanNormalFragment1 : FaceDetectorFragment<LoanPresenter>(),
    LoanView {

    /**
     * Set only by setProductBean or updateProductSelection, so reading it before either has run
     * throws UninitializedPropertyAccessException. In the pinned case refreshUI overwrites this
     * object's min/max fields.
     */
    private lateinit var productBean : ProductBean
    private lateinit var moneyRadioGroup : RadioGroup
    private lateinit var termRadioGroup : RadioGroup
    private lateinit var moneyRadioButton01 : RadioButton
    private lateinit var moneyRadioButton02 : RadioButton
    private lateinit var moneyMiddleGap : View
    private lateinit var termRadioButton01 : RadioButton
    private lateinit var termRadioButton02 : RadioButton
    private lateinit var termMiddleGap : View
    private lateinit var issueAmountTextView : TextView
    private lateinit var repaymentAmountTextView : TextView
    private lateinit var currentLoanButton : Button
    private lateinit var repaymentInstructionTextView : TextView
    /**
     * Created on first use by showMessage rather than at construction.
     */
    private var messageNotifier : MessageNotifier? = null

    /**
     * Current choice, sent to the presenter on every radio change and copied into TotalAmount on
     * apply; zero counts as "no preset selection" in initData and refreshUI.
     */
    private var selectedAmount = 0.0
    private var selectedPeriod = 0
    /**
     * Only updateProductSelection changes these two; with the defaults "" and false, refreshUI
     * never pins the product to one option.
     */
    private var periodUnit : String = ""
    private var productChosen = false

    companion object {
        /**
         * Carries only the product, so initData finds the other keys at their Bundle defaults
         * (0.0, 0, null, false) and takes the setProductBean path.
         */
        fun newInstance(productBean: ProductBean) : LoanNormalFragment1 {
            val fragment = LoanNormalFragment1()
            val args = Bundle()
            args.putSerializable("extra_product_bean", productBean)
            fragment.arguments = args

            return fragment
        }

        /**
         * Carries a full preset selection; initData honours it only when amount and period are
         * non-zero, the unit is non-empty and productChosen is true, otherwise it falls back to
         * the product alone.
         */
        fun newInstance(productBean: ProductBean, selectedAmount:Double, selectedPeriod: Int, selectedPeriodUnit:String, productChosen:Boolean) : LoanNormalFragment1{
            val fragment = LoanNormalFragment1()
            val args = Bundle()
            args.putSerializable("extra_product_bean", productBean)
            args.putDouble("extra_selected_amount", selectedAmount)
            args.putInt("extra_selected_period", selectedPeriod)
            args.putString("extra_selected_period_unit", selectedPeriodUnit)
            args.putBoolean("extra_is_product_chose", productChosen)
            fragment.arguments = args

            return fragment
        }
    }

    override fun submitButtonStateUpdate(isEnable: Boolean) {

    }

    /**
     * The listener stores any non-empty message in preferences under
     * InstallReferrerReceiver.MESSAGE_KEY; null or empty messages are dropped.
     */
    private fun initMessageNotifier(){
        messageNotifier = MessageNotifier()
        messageNotifier!!.setListener(object : MessageNotifier.Listener {
            override fun onMessage(message: String?) {
                if (!TextUtils.isEmpty(message)) {
                    PreferenceHelper.getInstance(context).putString(InstallReferrerReceiver.MESSAGE_KEY, message)
                }
            }
        })
    }

    override fun initPresenter(): LoanPresenter {
        return LoanPresenterImpl()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_loan_normal
    }

    override fun doPreBuildHeader(): Boolean {
        return false
    }

    override fun initData() {
        // Runs before the product is read, so the message check does not depend on arguments being
        // present.
        showMessage()

        arguments?.let {
            val serializable = it.getSerializable("extra_product_bean")
            val amount = it.getDouble("extra_selected_amount")
            val period = it.getInt("extra_selected_period")
            val periodUnit = it.getString("extra_selected_period_unit")
            val productChosen = it.getBoolean("extra_is_product_chose")

            // These are the same four tests refreshUI uses to pin the product, so a preset that
            // passes here will collapse both radio pairs to one option.
            if (serializable != null && amount != 0.0
                && period != 0
                && !TextUtils.isEmpty(periodUnit)
                && productChosen) {
                updateProductSelection(serializable as ProductBean, amount, period, periodUnit!!, productChosen)
            }else if (serializable != null){
                // Without a preset the selection starts at the product minimum; if no product was
                // passed at all, nothing is set and productBean stays uninitialized.
                setProductBean(serializable as ProductBean)
            }
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.let {
            val appCompatActivity = activity as AppCompatActivity?
            appCompatActivity?.setSupportActionBar(it)
            // Title is blanked so the toolbar shows only the options menu set up next.
            toolbar.title = ""
        }

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true)

        moneyRadioGroup = view.findViewById<RadioGroup>(R.id.money_radio_group)
        termRadioGroup = view.findViewById<RadioGroup>(R.id.term_radio_group)
        moneyRadioButton01 = view.findViewById<RadioButton>(R.id.money_radio_button_01)
        moneyRadioButton02 = view.findViewById<RadioButton>(R.id.money_radio_button_02)
        moneyMiddleGap = view.findViewById<View>(R.id.money_middle_gap)
        termRadioButton01 = view.findViewById<RadioButton>(R.id.term_radio_button_01)
        termRadioButton02 = view.findViewById<RadioButton>(R.id.term_radio_button_02)
        termMiddleGap = view.findViewById<View>(R.id.term_middle_gap)
        issueAmountTextView = view.findViewById<TextView>(R.id.issue_amount_text_view)
        repaymentAmountTextView = view.findViewById<TextView>(R.id.repayment_amount_text_view)
        currentLoanButton = view.findViewById<Button>(R.id.current_loan_button)
        repaymentInstructionTextView = view.findViewById<TextView>(R.id.repayment_instruction_text_view)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d("LoanNormalFragment1", "onHiddenChanged()")
        // Hidden/shown switching does not recreate the view, so the message check is repeated here
        // whenever the fragment becomes visible.
        if (!hidden){
            showMessage()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        // Cleared first so rebuilding the menu after invalidateOptionsMenu does not stack both
        // menus; the choice depends only on whether the "has_new_message" key exists, not on its
        // value.
        menu?.clear()
        if (PreferenceHelper.getInstance(mActivity).contains("has_new_message")){
            inflater?.inflate(R.menu.menu_new_message, menu)
        }else{
            inflater?.inflate(R.menu.menu_message, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item != null) {
            when (item.itemId) {
                R.id.action_message -> {
                    // Removing the flag and then invalidating makes onCreateOptionsMenu inflate
                    // menu_message instead of menu_new_message.
                    PreferenceHelper.getInstance(mActivity).remove("has_new_message")
                    startActivity(Intent(mActivity, MessageBoxActivity::class.java))
                    getActivity()?.invalidateOptionsMenu()
                    return true
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun setLoanAmounts(loanAmount: LoaningAmoutBean?) {
        // loanAmount, issueAmount and dueAmount are all asserted non-null; a null here throws a
        // NullPointerException instead of leaving the text unchanged.
        issueAmountTextView.text = FormatUtils.formatAmount(loanAmount!!.issueAmount!!, issueAmountTextView.context)
        repaymentAmountTextView.text = FormatUtils.formatAmount(loanAmount.dueAmount!!, repaymentAmountTextView.context)
    }

    /**
     * Starts the selection at the product minimum but leaves periodUnit and productChosen as
     * earlier calls set them, and refreshUI still checks those.
     */
    fun setProductBean(productBean: ProductBean) {
        this.productBean = productBean
        this.selectedAmount = productBean.minAmount
        this.selectedPeriod = productBean.minPeriod

        refreshUI()
    }

    fun updateProductSelection(productBean: ProductBean, selectedAmount:Double, selectedPeriod:Int, selectedPeriodUnit:String, productChosen:Boolean){
        this.productBean = productBean
        this.selectedAmount = selectedAmount
        this.selectedPeriod = selectedPeriod
        this.periodUnit = selectedPeriodUnit
        this.productChosen = productChosen

        refreshUI()
    }

    /**
     * Rebuilds both radio groups from productBean, subscribes to their changes, wires the two
     * click handlers and then sets the default checks, which fire the first amount request.
     */
    private fun refreshUI(){
        Log.d("LoanNormalFragment1", "refreshUI()")
        if (selectedAmount!=0.0
                && selectedPeriod!=0
                && !TextUtils.isEmpty(periodUnit)
                && productChosen){
            // Pinning sets min and max to the same selected value. For example, with 1,000,000 for
            // 14 days, both amounts are 1,000,000 and both periods are 14, so the equality tests
            // below hide the second buttons and gaps.
            productBean.maxAmount = selectedAmount
            productBean.minAmount = selectedAmount
            productBean.minPeriod = selectedPeriod
            productBean.maxPeriod = selectedPeriod
            productBean.periodUnit = periodUnit
        }
        moneyRadioButton01.text = FormatUtils.formatAmount(productBean.minAmount, moneyRadioButton01.context)
        moneyRadioButton02.text = FormatUtils.formatAmount(productBean.maxAmount, moneyRadioButton02.context)
        // The second amount button and its gap are hidden only when max equals min exactly; double
        // == is used, so the values must match bit for bit.
        moneyRadioButton02.visibility = if(productBean.maxAmount == productBean.minAmount) View.GONE else View.VISIBLE
        moneyMiddleGap.visibility = if (productBean.maxAmount == productBean.minAmount) View.GONE else View.VISIBLE
        termRadioButton01.text = FormatUtils.formatPeriod(termRadioButton01.context, productBean.minPeriod.toDouble(), productBean.periodUnit)
        termRadioButton02.text = FormatUtils.formatPeriod(termRadioButton02.context, productBean.maxPeriod.toDouble(), productBean.periodUnit)
        termRadioButton02.visibility = if(productBean.maxPeriod == productBean.minPeriod) View.GONE else View.VISIBLE
        termMiddleGap.visibility = if (productBean.maxPeriod != productBean.minPeriod) View.VISIBLE else View.GONE

        // combineLatest emits only after both groups have emitted. RxBinding emits the current
        // checked id on subscribe, so after that any change in either group re-emits the pair,
        // e.g. (money_radio_button_02, term_radio_button_01).
        Observable.combineLatest(RxRadioGroup.checkedChanges(moneyRadioGroup), RxRadioGroup.checkedChanges(termRadioGroup),
                Func2<Int?, Int?, Pair<Int?, Int?>> { moneyId, termId -> Pair(moneyId, termId) })
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<Pair<Int?, Int?>> {
            //check amount
            when(it.first){
                // An id matching neither button (such as -1 when nothing is checked) falls through
                // both branches and keeps the previous amount.
                R.id.money_radio_button_01 ->{
                    if(selectedAmount != productBean.minAmount){
                        selectedAmount = productBean.minAmount
                    }
                }

                R.id.money_radio_button_02 ->{
                    if (selectedAmount != productBean.maxAmount){
                        selectedAmount = productBean.maxAmount
                    }
                }
            }

            //check period
            when(it.second){
                R.id.term_radio_button_01 ->{
                    if(selectedPeriod != productBean.minPeriod){
                        selectedPeriod = productBean.minPeriod
                    }
                }

                R.id.term_radio_button_02->{
                    if (selectedPeriod != productBean.maxPeriod) {
                        selectedPeriod = productBean.maxPeriod
                    }
                }
            }

            // Called for every emitted pair, including the ones caused by the isChecked
            // assignments further down in this method.
            mPresenter.loadLoaningAmount(selectedAmount, selectedPeriod, productBean.periodUnit, productBean.id)
        })

        currentLoanButton.onClick{
            StatisticalUtils.onEvent("btn_apply", null)
            LogUtils.e("LoanNormalFragment current loan clicked!", 10)
            // The chosen loan is written to DataCache under key 104 and
            // MainActivity.isProductSelected is set before applyLoan is called.
            val resultBean = TotalAmount()
            resultBean.amount = selectedAmount
            resultBean.day = selectedPeriod
            // Truncated, not rounded, from the decimal rate, so 0.29 gives 29. For example, 0.015
            // gives 1.5, which is stored as 1.
            resultBean.rate = BigDecimal.valueOf(productBean.interestRate).movePointRight(2).toInt()
            resultBean.periodUnit = productBean.periodUnit
            resultBean.productId = productBean.id
            DataCache.put(104, SelectedProduct(resultBean))
            MainActivity.isProductSelected = true
            mPresenter.applyLoan()
        }

        //repayment instruction
        repaymentInstructionTextView.onClick{
            startActivity(Intent(this@LoanNormalFragment1.context, RepaymentRaidersInstruction2::class.java))
        }

        //check loan status and set RadioGroup default or disable
        val loanAppBean : LatestLoanAppBean? = DataCache.get(32, LatestLoanAppBean::class.java)
        // With a logged-in user and a SUBMITTED application, the radios are locked to the
        // submitted values. Any amount other than the minimum is treated as the maximum: with min
        // 500,000 and a loan of 800,000, the second button is checked and the first becomes
        // unclickable.
        if ((loanAppBean != null) && ("SUBMITTED" == loanAppBean.status) && SessionManager.getInstance().isLoggedIn()){

            if (productBean.minAmount == loanAppBean.amount){
                moneyRadioButton01.isChecked = true
                moneyRadioButton01.isClickable = true
                moneyRadioButton02.isChecked = false
                moneyRadioButton02.isClickable = false
            }else{
                moneyRadioButton01.isChecked = false
                moneyRadioButton01.isClickable = false
                moneyRadioButton02.isChecked = true
                moneyRadioButton02.isClickable = true
            }

            if (productBean.minPeriod == loanAppBean.period){
                termRadioButton01.isChecked = true
                termRadioButton01.isClickable = true
                termRadioButton02.isChecked = false
                termRadioButton02.isClickable = false
            }else{
                termRadioButton01.isChecked = false
                termRadioButton01.isClickable = false
                termRadioButton02.isChecked = true
                termRadioButton02.isClickable = true
            }
        }else{
            // Without a submitted application both minimums are checked, which through the
            // subscription above triggers the first amount request, and every button stays
            // clickable.
            moneyRadioButton01.isChecked = true
            termRadioButton01.isChecked = true
            moneyRadioButton01.isClickable = true
            moneyRadioButton02.isClickable = true
            termRadioButton01.isClickable = true
            termRadioButton02.isClickable = true
        }

        // "loan_submitted" is shown only for a logged-in user whose latest application is
        // SUBMITTED; every other case shows "apply_loan".
        if (SessionManager.getInstance().isLoggedIn()) {
            if ((loanAppBean != null) && ("SUBMITTED" == loanAppBean.status)) {
                currentLoanButton.text = getString(R.string.loan_submitted)
            } else {
                currentLoanButton.text = getString(R.string.apply_loan)
            }
        }else{
            currentLoanButton.text = getString(R.string.apply_loan)
        }
    }

    override fun onLoginRequired() {
        toLogin()
    }

    /**
     * Called from initData and from onHiddenChanged; the notifier is created once and then reused,
     * and each call runs a fresh check against baseActivity.
     */
    fun showMessage(){
        if (messageNotifier == null) {
            initMessageNotifier()
        }
        messageNotifier!!.check(baseActivity)
    }
}
