/*
 * Shows loan products as a RecyclerView form with these rows in order: a tips row, one row per
 * distinct amount, a second tips row, one row per distinct period for the chosen amount, and a
 * bottom row with the service hotline and a submit button. rebuildItems turns the product list
 * into sorted amount and period lists, a map from corner amount-period pairs to products, and
 * itemTypeList, which supplies the item types and the item count. Two selection indices are shared
 * between binding and the click handlers, and a click on an amount rebuilds the period section
 * through updatePeriodsForAmount. Outcomes and refused actions go to the optional ActionListener,
 * and the hotline text is refreshed through DisplaySubscriber, which falls back to a cached value.
 */
package com.fenbevo.kotlin.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.fenbevo.indo.java.cache.CacheStore
import com.fenbevo.indo.java.util.FormatUtils
import com.fenbevo.indo.java.bean.LatestLoanAppBean
import com.fenbevo.indo.java.common.SessionManager
import com.fenbevo.indo.java.common.network.ApiClient
import com.fenbevo.kotlin.data.DisplayBean
import com.fenbevo.kotlin.data.ProductBean
import com.fbilqwih.ukahipfq.R
import com.x.leo.apphelper.data.cache.DataCache
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.Serializable
import java.util.Collections

/**
 * The init block builds rows only for a non-null, non-empty list, so an empty list leaves
 * itemTypeList empty and getItemCount returns 0.
 */
class ProductAdapter(val products: ArrayList<ProductBean>?, private val listener: ActionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index into amountList of the chosen amount, or -1 for none; click handlers also use it to
     * find the previously selected row to redraw.
     */
    private var selectedAmountPosition = -1
    /**
     * Index into periodList of the chosen period, or -1 for none.
     */
    private var selectedPeriodPosition = -1
    /**
     * Non-null only while a logged-in user's latest application is SUBMITTED; it pins the amount
     * and period rows and turns taps on other rows into onLockedItemClick.
     */
    private var latestLoanSelection: AmountPeriodBean?=null
    private val amountList = ArrayList<Double>()
    /**
     * Maps each distinct amount to whether any product listing it has choose set; amountList holds
     * the same keys in ascending order.
     */
    private val amountChooseMap = LinkedHashMap<Double, Boolean>()
    private val periodList = ArrayList<PeriodBean>()
    /**
     * Same merge for the periods of the current amount; keys match by both period and unit through
     * data class equality.
     */
    private val periodChooseMap = LinkedHashMap<PeriodBean, Boolean>()
    // first adapter position of each item type
    private val positionMap = HashMap<Int, Int>()
    /**
     * One item type ordinal per adapter row, in row order.
     */
    private val itemTypeList = ArrayList<Int>()
    /**
     * Maps the four corner pairs of each product to that product; a later product with the same
     * corner replaces the earlier one.
     */
    private val allAmountPeriodMap = LinkedHashMap<AmountPeriodBean, ProductBean>()

    init {
        if (products != null && !products.isEmpty()) {
            rebuildItems(products)
        }
    }

    /**
     * Rebuilds only the period section: amounts are untouched, the period selection is dropped,
     * and the row layout is recreated from empty because buildItemLayout only appends. A product
     * contributes its min and max period once for each of its corner keys whose amount equals the
     * selected one.
     */
    private fun updatePeriodsForAmount(selectedAmount: Double) {
        resetPeriodPosition()
        clearItemTypes()

        periodList.clear()
        periodChooseMap.clear()
        for (bean in allAmountPeriodMap.keys) {
            if (bean.amount == selectedAmount) {
                val product = allAmountPeriodMap[bean]
                val minPeriod = PeriodBean(product!!.minPeriod, product.periodUnit)
                // A period becomes true once any contributing product has choose true: false then
                // true gives true, while true then false stays true.
                if (periodChooseMap[minPeriod] == null) {
                    periodChooseMap[minPeriod] = product.choose
                } else if (!periodChooseMap[minPeriod]!!) {
                    periodChooseMap[minPeriod] = product.choose
                }
                val maxPeriod = PeriodBean(product.maxPeriod, product.periodUnit)
                if (periodChooseMap[maxPeriod] == null) {
                    periodChooseMap[maxPeriod] = product.choose
                } else if (!periodChooseMap[maxPeriod]!!) {
                    periodChooseMap[maxPeriod] = product.choose
                }
            }
        }
        for (b in periodChooseMap.keys) {
            periodList.add(b)
        }
        // Sorted by PeriodBean.compareTo, so the row order follows the period number.
        Collections.sort(periodList)
        buildItemLayout()
    }

    /**
     * Fetches the display bean on an IO thread and delivers it on the main thread, where
     * DisplaySubscriber writes to the TextView. It runs each time the bottom row is bound.
     */
    private fun loadServiceHotline(context: Context, tvServiceHotline: TextView) {
        ApiClient.get().displayBean()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DisplaySubscriber(context, tvServiceHotline))
    }

    private fun resetAmountPosition() {
        selectedAmountPosition = -1
    }

    /**
     * Clears every list, map and selection before refilling, so it can run again for a new product
     * list. With a pinned application the periods come from its amount and no indices are preset;
     * otherwise the first enabled amount and the first enabled period are preselected.
     */
    private fun rebuildItems(products: ArrayList<ProductBean>) {
        latestLoanSelection = null
        allAmountPeriodMap.clear()
        amountList.clear()
        amountChooseMap.clear()
        periodList.clear()
        periodChooseMap.clear()
        resetAmountPosition()
        resetPeriodPosition()
        clearItemTypes()
        val latestLoanApp = DataCache.get(32, LatestLoanAppBean::class.java)
        // Any other status, a missing application or a logged-out session leaves
        // latestLoanSelection null.
        if (SessionManager.getInstance().isLoggedIn && latestLoanApp != null && "SUBMITTED" == latestLoanApp.status) {
            latestLoanSelection = AmountPeriodBean(latestLoanApp.amount, PeriodBean(latestLoanApp.period, latestLoanApp.periodUnit))
        }
        // For a product with amounts 500 to 1000 and periods 7 to 14, the keys are (500, 7),
        // (1000, 7), (500, 14) and (1000, 14), each with the product's period unit.
        for (product in products) {
            val minAmountBean = AmountPeriodBean(product.minAmount, PeriodBean(product.minPeriod, product.periodUnit))
            allAmountPeriodMap[minAmountBean] = product
            val maxAmountBean = AmountPeriodBean(product.maxAmount, PeriodBean(product.minPeriod, product.periodUnit))
            allAmountPeriodMap[maxAmountBean] = product
            val minPeriodBean = AmountPeriodBean(product.minAmount, PeriodBean(product.maxPeriod, product.periodUnit))
            allAmountPeriodMap[minPeriodBean] = product
            val maxPeriodBean = AmountPeriodBean(product.maxAmount, PeriodBean(product.maxPeriod, product.periodUnit))
            allAmountPeriodMap[maxPeriodBean] = product
        }
        // Same merge as the periods: an amount is enabled if at least one product listing it as
        // min or max amount has choose true.
        for (product in products) {
            if (amountChooseMap[product.minAmount] == null) {
                amountChooseMap[product.minAmount] = product.choose
            } else if (!amountChooseMap[product.minAmount]!!) {
                amountChooseMap[product.minAmount] = product.choose
            }
            if (amountChooseMap[product.maxAmount] == null) {
                amountChooseMap[product.maxAmount] = product.choose
            } else if (!amountChooseMap[product.maxAmount]!!) {
                amountChooseMap[product.maxAmount] = product.choose
            }
        }
        for (a in amountChooseMap.keys) {
            amountList.add(a)
        }
        // Ascending order, so a row's index within the amount section equals its index here.
        Collections.sort(amountList)
        var defaultAmount = 0.0
        if (latestLoanSelection == null) {
            periodChooseMap.clear()
            periodList.clear()
            // Takes the first enabled amount in ascending order. If none is enabled,
            // selectedAmountPosition stays -1 and defaultAmount stays 0.0, so only corners whose
            // amount is 0.0 supply periods.
            for (i in amountList.indices) {
                if (amountChooseMap[amountList[i]]!!) {
                    selectedAmountPosition = i
                    defaultAmount = amountList[i]
                    break
                }
            }
            for (bean in allAmountPeriodMap.keys) {
                if (bean.amount != defaultAmount) {
                    continue
                }
                val product = allAmountPeriodMap[bean]
                val minPeriod = PeriodBean(product!!.minPeriod, product.periodUnit)
                if (periodChooseMap[minPeriod] == null) {
                    periodChooseMap[minPeriod] = product.choose
                } else if (!periodChooseMap[minPeriod]!!) {
                    periodChooseMap[minPeriod] = product.choose
                }
                val maxPeriod = PeriodBean(product.maxPeriod, product.periodUnit)
                if (periodChooseMap[maxPeriod] == null) {
                    periodChooseMap[maxPeriod] = product.choose
                } else if (!periodChooseMap[maxPeriod]!!) {
                    periodChooseMap[maxPeriod] = product.choose
                }
            }
            for (b in periodChooseMap.keys) {
                periodList.add(b)
            }
            Collections.sort(periodList)
            // First enabled period in sorted order; if none, selectedPeriodPosition stays -1.
            for (i in periodList.indices) {
                if (periodChooseMap[periodList[i]]!!) {
                    selectedPeriodPosition = i
                    break
                }
            }
        } else {
            // No indices are set here: bindItemView records them when it draws the rows equal to
            // latestLoanSelection, so hasAmountSelection is false until the matching amount row
            // has been bound.
            periodChooseMap.clear()
            periodList.clear()
            for (bean in allAmountPeriodMap.keys) {
                if (bean.amount != latestLoanSelection!!.amount) {
                    continue
                }
                val product = allAmountPeriodMap[bean]
                val minPeriod = PeriodBean(product!!.minPeriod, product.periodUnit)
                if (periodChooseMap[minPeriod] == null) {
                    periodChooseMap[minPeriod] = product.choose
                } else if (!periodChooseMap[minPeriod]!!) {
                    periodChooseMap[minPeriod] = product.choose
                }
                val maxPeriod = PeriodBean(product.maxPeriod, product.periodUnit)
                if (periodChooseMap[maxPeriod] == null) {
                    periodChooseMap[maxPeriod] = product.choose
                } else if (!periodChooseMap[maxPeriod]!!) {
                    periodChooseMap[maxPeriod] = product.choose
                }
            }
            for (b in periodChooseMap.keys) {
                periodList.add(b)
            }
            Collections.sort(periodList)
        }
        buildItemLayout()
    }

    private fun resetPeriodPosition() {
        selectedPeriodPosition = -1
    }

    private fun clearItemTypes() {
        positionMap.clear()
        itemTypeList.clear()
    }

    /**
     * With 3 amounts and 2 periods the rows are amount tips 0, amounts 1 to 3, period tips 4,
     * periods 5 and 6, and bottom 7, so getItemCount is 8 and positionMap holds 0, 1, 4, 5 and 7.
     * Callers must clear itemTypeList first.
     */
    private fun buildItemLayout() {
        positionMap[ProductItemType.ITEM_SELECT_AMOUNT_TIPS.ordinal] = 0
        positionMap[ProductItemType.ITEM_AMOUNT.ordinal] = 1
        positionMap[ProductItemType.ITEM_SELECT_PERIOD_TIPS.ordinal] = 1 + amountList.size
        positionMap[ProductItemType.ITEM_PERIOD.ordinal] = 1 + amountList.size + 1
        positionMap[ProductItemType.ITEM_BOTTOM.ordinal] = 1 + amountList.size + 1 + periodList.size
        itemTypeList.add(ProductItemType.ITEM_SELECT_AMOUNT_TIPS.ordinal)
        for (a in amountList.indices) {
            itemTypeList.add(ProductItemType.ITEM_AMOUNT.ordinal)
        }
        itemTypeList.add(ProductItemType.ITEM_SELECT_PERIOD_TIPS.ordinal)
        for (a in periodList.indices) {
            itemTypeList.add(ProductItemType.ITEM_PERIOD.ordinal)
        }
        itemTypeList.add(ProductItemType.ITEM_BOTTOM.ordinal)
    }

    private fun hasAmountSelection(): Boolean {
        return selectedAmountPosition != -1
    }

    private fun hasPeriodSelection(): Boolean {
        return selectedPeriodPosition != -1
    }

    /**
     * Picks the layout by item type; any type not matched earlier gets the bottom row layout.
     */
    fun createItemHolder(group: ViewGroup, viewType: Int): ProductAdapter.ItemHolder {
        var viewHolder: ItemHolder? = null
        if (viewType == ProductItemType.ITEM_SELECT_AMOUNT_TIPS.ordinal) {
            val itemView = LayoutInflater.from(group.context).inflate(R.layout.dx, group, false)
            viewHolder = ItemHolder(itemView)
        } else if (viewType == ProductItemType.ITEM_AMOUNT.ordinal) {
            val itemView = LayoutInflater.from(group.context).inflate(R.layout.du, group, false)
            viewHolder = ItemHolder(itemView)
        } else if (viewType == ProductItemType.ITEM_SELECT_PERIOD_TIPS.ordinal) {
            val itemView = LayoutInflater.from(group.context).inflate(R.layout.dy, group, false)
            viewHolder = ItemHolder(itemView)
        } else if (viewType == ProductItemType.ITEM_PERIOD.ordinal) {
            val itemView = LayoutInflater.from(group.context).inflate(R.layout.dw, group, false)
            viewHolder = ItemHolder(itemView)
        } else {//ProductItemType.ITEM_BOTTOM
            val itemView = LayoutInflater.from(group.context).inflate(R.layout.dv, group, false)
            viewHolder = ItemHolder(itemView)
        }
        return viewHolder
    }

    /**
     * Converts the adapter position into an index within its section by subtracting the section's
     * first position: with the layout traced in buildItemLayout, position 6 is a period row with
     * index 1.
     */
    fun bindItemView(holder: ItemHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        val truePosition = position - positionMap[itemViewType]!!
        val hasLatestLoan = latestLoanSelection != null
        if (itemViewType == ProductItemType.ITEM_SELECT_AMOUNT_TIPS.ordinal) {
        } else if (itemViewType == ProductItemType.ITEM_AMOUNT.ordinal) {
            // Compares the amount alone; the pinned period is checked separately on period rows.
            val isSameAsLatestSelection = latestLoanSelection?.amount == amountList[truePosition]
            val tvAmount = holder.itemView.findViewById<TextView>(R.id.ua)
            tvAmount.text = FormatUtils.formatAmount(amountList[truePosition], holder.itemView.context)
            tvAmount.isEnabled = amountChooseMap[amountList[truePosition]]!!
            val indicator = holder.itemView.findViewById<View>(R.id.bs)
            indicator.isEnabled = amountChooseMap[amountList[truePosition]]!!
            // Binding the row that matches the pinned amount also stores its index, which is how
            // the pinned case gets a selection.
            if (isSameAsLatestSelection || selectedAmountPosition == truePosition) {
                selectedAmountPosition = truePosition
                tvAmount.isSelected = true
            } else {
                tvAmount.isSelected = false
            }
            // Without a pinned loan, choosing another amount redraws the old row, stores the new
            // index and rebuilds the period section. notifyDataSetChanged follows because the
            // period count and row positions can change. When nothing was selected, the old index
            // -1 resolves to row 0, the tips row. With a pinned loan, taps on other amounts only
            // reach onLockedItemClick.
            tvAmount.setOnClickListener(View.OnClickListener { v ->
                if (!hasLatestLoan && selectedAmountPosition != truePosition) {
                    notifyItemChanged(positionMap[itemViewType]!! + selectedAmountPosition)
                    selectedAmountPosition = truePosition
                    v.isSelected = true
                    updatePeriodsForAmount(amountList[truePosition])
                    notifyDataSetChanged()
                } else if (hasLatestLoan) {
                    if (!isSameAsLatestSelection) {
                        if (listener != null) {
                            listener.onLockedItemClick()
                        }
                    }
                }
            })
        } else if (itemViewType == ProductItemType.ITEM_SELECT_PERIOD_TIPS.ordinal) {
        } else if (itemViewType == ProductItemType.ITEM_PERIOD.ordinal) {
            // Compares the whole PeriodBean, so the unit must match as well as the number.
            val isSameAsLatestSelection = if (latestLoanSelection?.periodBean != null) latestLoanSelection?.periodBean == periodList[truePosition] else false
            val tvPeriod = holder.itemView.findViewById<TextView>(R.id.ub)
            tvPeriod.text = FormatUtils.formatPeriod(holder.itemView.context, periodList[truePosition].period.toDouble(), periodList[truePosition].periodUnit!!)
            // Before an amount is chosen every period is drawn enabled; afterwards enabled follows
            // the merged choose flag.
            if (hasAmountSelection()) {
                tvPeriod.isEnabled = periodChooseMap[periodList[truePosition]]!!
                val indicator = holder.itemView.findViewById<View>(R.id.bs)
                indicator.isEnabled = periodChooseMap[periodList[truePosition]]!!
            } else {
                tvPeriod.isEnabled = true
                val indicator = holder.itemView.findViewById<View>(R.id.bs)
                indicator.isEnabled = true
            }
            // && binds tighter than ||, so a row matching the pinned period is selected even
            // without an amount selection.
            if (hasAmountSelection() && selectedPeriodPosition == truePosition || isSameAsLatestSelection) {
                selectedPeriodPosition = truePosition
                tvPeriod.isSelected = true
            } else {
                tvPeriod.isSelected = false
            }
            // Taps are refused with onAmountRequired until an amount is chosen. Switching periods
            // redraws only the old and new rows, because the layout does not change.
            tvPeriod.setOnClickListener(View.OnClickListener { v ->
                if (!hasAmountSelection()) {
                    if (listener != null) {
                        listener.onAmountRequired()
                    }
                    return@OnClickListener
                }
                if (!hasLatestLoan && selectedPeriodPosition != truePosition) {
                    notifyItemChanged(positionMap[itemViewType]!! + selectedPeriodPosition)
                    selectedPeriodPosition = truePosition
                    v.isSelected = true
                    notifyItemChanged(positionMap[itemViewType]!! + selectedPeriodPosition)
                } else if (hasLatestLoan) {
                    if (!isSameAsLatestSelection) {
                        if (listener != null) {
                            listener.onLockedItemClick()
                        }
                    }
                }
            })
        } else {
            // The text is first built around the fixed number literal with a colour span and a
            // dial span; loadServiceHotline may then replace it with the fetched or cached number.
            val servicePhone = holder.itemView.findViewById<TextView>(R.id.u9)
            val hotlineFormat = servicePhone.context.getString(R.string.fi)
            val str = String.format(hotlineFormat, "080000000000")
            val ssb = SpannableStringBuilder(str)
            ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(servicePhone.context, R.color.fq)), str.indexOf("080000000000"), str.indexOf("080000000000") + "080000000000".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // LinkMovementMethod lets the ClickableSpan receive taps.
            servicePhone.movementMethod = LinkMovementMethod.getInstance()
            ssb.setSpan(PhoneSpan(servicePhone), str.indexOf("080000000000"), str.indexOf("080000000000") + "080000000000".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            servicePhone.text = ssb
            loadServiceHotline(servicePhone.context, servicePhone)
            val button = holder.itemView.findViewById<Button>(R.id.cp)
            // Checks run in order: login, then amount, then period. Only when all pass is the
            // product for the chosen pair looked up and passed to onSubmit with its amount, period
            // and unit.
            button.setOnClickListener(View.OnClickListener { v ->
                if (!SessionManager.getInstance().isLoggedIn) {
                    if (listener != null) {
                        listener.onLoginRequired()
                    }
                } else if (!hasAmountSelection()) {
                    if (listener != null) {
                        listener.onAmountRequired()
                    }
                } else if (!hasPeriodSelection()) {
                    if (listener != null) {
                        listener.onPeriodRequired()
                    }
                } else if (!hasAmountSelection() && !hasPeriodSelection()) {
                    if (listener != null) {
                        listener.onSelectionRequired()
                    }
                } else {
                    // The lookup finds a product only when this pair, unit included, equals one of
                    // the corner keys built in rebuildItems.
                    val key = AmountPeriodBean(amountList[selectedAmountPosition], periodList[selectedPeriodPosition])
                    if (listener != null) {
                        listener.onSubmit(v, allAmountPeriodMap[key]!!, amountList[selectedAmountPosition], periodList[selectedPeriodPosition].period, periodList[selectedPeriodPosition].periodUnit)
                    }
                }
            })
        }
    }

    /**
     * Copies the new products into the constructor's list when that list is non-null, rebuilds the
     * derived state only for a non-empty list, and notifies the RecyclerView in every case, so an
     * empty list keeps the previous rows.
     */
    fun setProducts(products: ArrayList<ProductBean>?) {
        this.products?.clear()
        this.products?.addAll(products!!)
        if (products != null && !products.isEmpty()) {
            rebuildItems(products)
        }
        notifyDataSetChanged()
    }

    /**
     * Callbacks fired from the click handlers; each call is skipped when no listener was given.
     */
    interface ActionListener {
        fun onSubmit(view: View, product: ProductBean, amount: Double, period: Int, periodUnit: String?)
        fun onLoginRequired()
        fun onAmountRequired()
        fun onPeriodRequired()
        fun onSelectionRequired()
        fun onLockedItemClick()
    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * The ordinals serve as view types and as positionMap keys, and their order matches the row
     * order.
     */
    enum class ProductItemType {
        ITEM_SELECT_AMOUNT_TIPS,//0
        ITEM_AMOUNT,//1
        ITEM_SELECT_PERIOD_TIPS,//2
        ITEM_PERIOD,//3
        ITEM_BOTTOM;//4
    }

    data class PeriodBean(
            var period: Int = 0,
            var periodUnit: String? = null
    ) : Serializable, Comparable<PeriodBean> {
        /**
         * Orders by period number only: 7 against 30 gives -23, and equal numbers with different
         * units compare as 0.
         */
        override fun compareTo(other: PeriodBean): Int {
            return period - other.period
        }
    }

    /**
     * Used as the key of allAmountPeriodMap; data class equality compares the amount exactly and
     * the whole PeriodBean.
     */
    data class AmountPeriodBean(
            var amount: Double = 0.0,
            var periodBean: PeriodBean? = null
    ) : Serializable

    /**
     * Holds the TextView only for the Context that starts the dial activity.
     */
    class PhoneSpan(private val textView: TextView) : ClickableSpan() {

        override fun onClick(v: View?) {
            val intent = Intent(Intent.ACTION_DIAL)
            // Dials the number this span covers, not the whole text of the clicked view.
            val text = (v as TextView?)?.text as Spanned?
            intent.setData(Uri.parse("tel:" + text?.subSequence(text.getSpanStart(this), text.getSpanEnd(this))))
            // ACTION_DIAL opens the dialer with the number filled in; the user still places the
            // call.
            textView.context.startActivity(intent)
        }
    }

    /**
     * Receives the display bean for loadServiceHotline and writes the hotline into the TextView,
     * caching each received bean for use on a later error.
     */
    class DisplaySubscriber(private val context: Context, private val textView: TextView) : Subscriber<DisplayBean>() {

        /**
         * Nothing runs on completion; all the work happens in onNext or onError.
         */
        override fun onCompleted() {

        }

        /**
         * Falls back to the bean cached by showCustomerMobile. Without a cached non-empty mobile,
         * the text is left unchanged. The text set here carries the colour and dial spans.
         */
        override fun onError(e: Throwable) {
            //把缓存展示出来
            val cacheDisplayBean = CacheStore.get(context).getObject("acache_display_bean")
            // The type check also covers a cached object of another type under the same key.
            if (cacheDisplayBean != null && cacheDisplayBean is DisplayBean && !TextUtils.isEmpty(cacheDisplayBean.customerMobile)) {
                val hotlineFormat = context.getString(R.string.fi)
                val phone = cacheDisplayBean.customerMobile
                val str = String.format(hotlineFormat, phone)
                val ssb = SpannableStringBuilder(str)
                // Both spans cover the first occurrence of the phone number in the formatted text,
                // so the tap target matches the coloured part.
                ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.fq)), str.indexOf(phone), str.indexOf(phone) + phone.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.setSpan(PhoneSpan(textView), str.indexOf(phone), str.indexOf(phone) + phone.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                textView.text = ssb
            }
        }

        /**
         * Delivers each received bean to showCustomerMobile.
         */
        override fun onNext(displayBean: DisplayBean?) {
            showCustomerMobile(displayBean)
        }

        /**
         * Stores the bean under the key onError reads before checking it, so a null bean or an
         * empty mobile is cached too; the text changes only for a non-empty mobile.
         */
        fun showCustomerMobile(displayBean: DisplayBean?) {
            //存数据
            CacheStore.get(context).put("acache_display_bean", displayBean)
            if (displayBean != null && !TextUtils.isEmpty(displayBean.customerMobile)) {
                val hotlineFormat = context.getString(R.string.fi)
                val phone = displayBean.customerMobile
                val str = String.format(hotlineFormat, phone)
                val ssb = SpannableStringBuilder(str)
                ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.fq)), str.indexOf(phone), str.indexOf(phone) + phone.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.setSpan(PhoneSpan(textView), str.indexOf(phone), str.indexOf(phone) + phone.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                textView.text = ssb
            }
        }
    }

    /**
     * Row types come from itemTypeList, which rebuildItems and updatePeriodsForAmount refill.
     */
    override fun  getItemViewType(position: Int): Int {
        return itemTypeList[position]
    }

    override fun getItemCount(): Int {
        return itemTypeList.size
    }

    /**
     * Holder creation and binding are delegated to createItemHolder and bindItemView.
     */
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(group, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemHolder returns an ItemHolder for every view type.
        bindItemView(holder as ProductAdapter.ItemHolder, position)
    }
}
