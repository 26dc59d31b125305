/*
 * Keeps the customer's active orders in one list and shows one of them at a time in a bottom
 * sheet, with previous/next arrows, a floating image that toggles the sheet, and a cancel path.
 * The shared instance comes from the companion's getInstance, and its init seeds
 * currentActiveOrder from the first order of the shared Collections store. initView must run
 * before anything that touches the lateinit views or bottomSheetBehavior. The
 * updateInfoActiveOrder overloads merge incoming orders into activeOrders and set
 * currentOrderPosition. The inner OrderHolder then fills the sheet's views and runs a 400 ms timer
 * for the search-dots animation. mapOrderStatuses records every order seen in the
 * driverwaitcustomer status, and the callback interface reports collapse, expand, switch and hide
 * to a listener.
 */
package ru.meltavan.customerclient.activitys.main_2.helpers

import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.File
import java.util.Timer
import ru.meltavan.customer.R
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections
import ru.meltavan.customerclient.NewDataSharing._Order
import ru.meltavan.customerclient.ServerManager.Server
import ru.meltavan.customerclient.ServerManager.ServerManager
import ru.meltavan.customerclient.activitys.active_orders_activity.HelperOrderNotification
import ru.meltavan.customerclient.activitys.main_2.MainActivity
import ru.meltavan.customerclient.activitys.main_2.TarrifRepositoryAdapter
import ru.meltavan.customerclient.activitys.main_2.fragments.MenuOptionsFragment
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction
import ru.meltavan.customerclient.common.AsyncAction.IActionFeedback
import ru.meltavan.customerclient.common.AsyncAction.ProgressDialogHelper
import ru.meltavan.customerclient.common.FacebookLogger.FacebookAnalyticHelper
import ru.meltavan.customerclient.common.LINQ.QueryList
import ru.meltavan.customerclient.common.LogUtil
import ru.meltavan.customerclient.common.MessageBox.MessageBox
import ru.meltavan.customerclient.common.NotificatorManager
import ru.meltavan.customerclient.common.SystemManagers.Prefs
import ru.meltavan.customerclient.common.changeBrigness
import ru.meltavan.customerclient.common.getAnimation
import ru.meltavan.customerclient.common.getDisplayWidth
import ru.meltavan.customerclient.common.setMaxLength
import ru.meltavan.customerclient.enums.OrderStatuses

class ActiveOrdersHelper {

    /**
     * Sheet container: initView finds it, wraps it in bottomSheetBehavior and may set its height,
     * and prepareSize resizes it later.
     */
    private var llbottomSheet: LinearLayout? = null
    /**
     * Set only in initView, so expand, collapse and the floating-image click throw if they run
     * before it.
     */
    lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    var floatingImage: ImageView? = null

    var llNavigationPanel: LinearLayout? = null
    lateinit var ivPrevOrder: FrameLayout
    lateinit var ivNextOrder: FrameLayout
    lateinit var ivRouteInfo: ImageView
    /**
     * Index into activeOrders of the order shown in the sheet. It stays in 0..size-1 except for
     * the -1 that cancelOrder leaves when the last order goes. updateInfoActiveOrder and the arrow
     * handlers index with it directly.
     */
    var currentOrderPosition = 0
    var currentActiveOrder : ActiveOrder? = null

    private var animationClick: Animation ?= null
    private var activeOrdersViewListener: ActiveOrdersViewStateHandlerCallback ?= null
    var showedDriverWait = false

    private var orderHolder: OrderHolder ?= null
    /**
     * Time in milliseconds of the last driver-photo request that was sent. It starts at 0, so the
     * first getDriverPhoto call always goes through.
     */
    var lastGetDriverPhotoTimeRequest = 0L

    /**
     * Volatile because the Timer thread started in startTimer runs in the background, while the UI
     * thread sets and clears this flag. startTimer and updateSearchStatus read it.
     */
    @Volatile
    private var isRunningTimer = false

    /**
     * cancelOrder passes this same list back into updateInfosActiveOrder, which assigns it to
     * itself.
     */
    var activeOrders   = ArrayList<ActiveOrder>()
    /**
     * Id of the last order given to OrderHolder.updateData. It is written on the companion's
     * shared instance as well as on the outer instance.
     */
    var currentOrderID = -1
    /**
     * Every updateData call sets this to true just before reading it, so both status assignments
     * there run on each call.
     */
    @Volatile
    private var takeStatusFromOrder = false

    /**
     * Order id to status. Only driverwaitcustomer is ever stored, and an entry is removed only to
     * be put back at once, so an order stays recorded after its status changes. mutableMapOf keeps
     * insertion order, so the remove-then-put moves the id to the end of iteration.
     */
    private val mapOrderStatuses = mutableMapOf<Int, OrderStatuses>()
    private var lastOrderStatus = OrderStatuses.unknown

    /**
     * Runs once per instance. It sets only currentActiveOrder, not activeOrders, so the list stays
     * empty until an update method fills it.
     */
    init {
        if (currentActiveOrder == null){
            if (!Collections.me().activeOrders.isEmptyOrders) {
                currentActiveOrder = ActiveOrder(Collections.me().activeOrders.allOrders[0],ActiveOrder.initPoints(Collections.me().activeOrders.allOrders[0]))
            }
        }
    }

    /**
     * Добавляет недостающие заказы и обновляет отображение текущего активного заказа
     */
    fun updateInfoActiveOrder(orders: ArrayList<_Order> = ArrayList(), currentOrder: _Order){
       // Only orders whose id no held entry contains are appended. Entries already held keep their
       // old order object and points, so newer data for them passed here is not applied.
       if (orders.isNotEmpty()){
            for (order in orders){
                val matchingOrder =  this.activeOrders.find {
                                        it.containsOrder(order.id) }
                if (matchingOrder == null) {
                    this.activeOrders.add(ActiveOrder(order, ActiveOrder.initPoints(order)))
                }
            }
       }
        // The status comes from the order that was current on entry, before the reassignment
        // below. When none is current yet (the helper was made while the shared collection had no
        // orders), it comes from currentOrder.
        val status = OrderStatuses.getShortStatus((currentActiveOrder?.order ?: currentOrder).status.id)

        // Takes the last index whose id equals currentOrder.id. If no entry matches, the earlier
        // position is kept.
        if (this.activeOrders.isNotEmpty()) {
            this.activeOrders.forEachIndexed { index, order ->
                if (order.order.id == currentOrder.id) {
                    currentOrderPosition = index
                }
            }
        }

        // Precondition: activeOrders is non-empty and currentOrderPosition is in range, because it
        // is indexed without a check. The holder is filled before currentActiveOrder is
        // reassigned.
        orderHolder?.updateData(this.activeOrders[currentOrderPosition].order)
        currentActiveOrder = this.activeOrders[currentOrderPosition]
        orderHolder?.invalidate()


        LogUtil.log(1,"Current order ID: ${this.activeOrders[currentOrderPosition].order.id} Status: ${status.name}")

        // The key is the order that is now current, and the status is the value read before the
        // reassignment.
        if (status == OrderStatuses.driverwaitcustomer) {
            if (mapOrderStatuses.containsKey(currentActiveOrder!!.order.id)) {
                mapOrderStatuses.remove(currentActiveOrder!!.order.id)
                mapOrderStatuses[currentActiveOrder!!.order.id] = status
            } else mapOrderStatuses[currentActiveOrder!!.order.id] = status
        }
    }

    /**
     * Same as the first updateInfoActiveOrder but without merging. It swaps in the given list and
     * does nothing further while currentActiveOrder is null. Only cancelOrder calls it.
     */
    private fun updateInfosActiveOrder(activeOrders: ArrayList<ActiveOrder>, currentOrder: _Order){
        this.activeOrders = activeOrders
        if (currentActiveOrder != null) {
            // Read before the position changes, so it belongs to the order that was current on
            // entry.
            val status = OrderStatuses.getShortStatus(currentActiveOrder!!.order.status.id)

            if (activeOrders.isNotEmpty()) {
                activeOrders.forEachIndexed { index, order ->
                    if (order.order.id == currentOrder.id) {
                        currentOrderPosition = index
                    }
                }
            }

            orderHolder?.updateData(this.activeOrders[currentOrderPosition].order)
            currentActiveOrder = this.activeOrders[currentOrderPosition]
            orderHolder?.invalidate()

            LogUtil.log(1,"Current order ID: ${this.activeOrders[currentOrderPosition].order.id} Status: ${status.name}")

            if (status == OrderStatuses.driverwaitcustomer) {
                if (mapOrderStatuses.containsKey(currentActiveOrder!!.order.id)) {
                    mapOrderStatuses.remove(currentActiveOrder!!.order.id)
                    mapOrderStatuses[currentActiveOrder!!.order.id] = status
                } else mapOrderStatuses[currentActiveOrder!!.order.id] = status
            }
        }
    }

    /**
     * Обновляет список активных заказов по переданным заказам,
     * сохраняя точки уже известных заказов
     */

    fun updateInfoActiveOrder(orders: QueryList<_Order>) {
       for (order in orders) {
           var activeOrder  = activeOrders.find  {it.containsOrder(order.id) }
            if(activeOrder == null){   activeOrders.add(ActiveOrder(order,ActiveOrder.initPoints(order)))  }
            else {
                val points = activeOrder.points
                activeOrders.remove(activeOrder)
                activeOrders.add(ActiveOrder(order,points))
            }
       }

       // Orders that are no longer sent are dropped only through this rebuild. Example: held
       // [A,B], incoming [B,C], the loop gives [A,B',C], and since 2 < 3 the list becomes [B,C].
       // Points kept by the loop are discarded here.
       if(orders.size < activeOrders.size){
            activeOrders.clear()
            for (order in orders) {   activeOrders.add(ActiveOrder(order,ActiveOrder.initPoints(order))) }
       }

        // currentOrderPosition is not clamped to the new size here, except that a single order
        // resets it to 0.
        showOrHideButtons()
    }

    /**
     * Показывает или скрывает кнопки навигации в зависимости
     * от количества активных заказов и текущей позиции
     */

    private fun showOrHideButtons(){

       // One order keeps the panel but hides both arrows. Otherwise the arrows follow the
       // position: with 3 orders, position 1 shows both, position 2 shows only previous and
       // position 0 shows only next.
       if(activeOrders.size == 1){
           currentOrderPosition = 0
           llNavigationPanel?.visibility = View.VISIBLE
           ivNextOrder.visibility = View.INVISIBLE
           ivPrevOrder.visibility = View.INVISIBLE
        }
        else{

           llNavigationPanel?.visibility = View.VISIBLE
           if(currentOrderPosition == activeOrders.size - 1){
                ivNextOrder.visibility = View.INVISIBLE
                ivPrevOrder.visibility = View.VISIBLE
           }
           else if(currentOrderPosition == 0){
               ivPrevOrder.visibility = View.INVISIBLE
               ivNextOrder.visibility = View.VISIBLE
           }
           else{
               ivPrevOrder.visibility = View.VISIBLE
               ivNextOrder.visibility = View.VISIBLE
            }

        }

    }

    /**
     * Only one listener is held, and a later call replaces the earlier one.
     */
    fun onBindViewStateListener(activeOrdersViewStateCallback: ActiveOrdersViewStateHandlerCallback){
        activeOrdersViewListener = activeOrdersViewStateCallback
    }

    /**
     * Setting the state makes the behaviour call the callback registered in initCallbacks, which
     * fills the sheet for the current order.
     */
    fun expand(){
        floatingImage?.visibility = View.VISIBLE
        llbottomSheet?.visibility = View.VISIBLE
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun collapse(){
        floatingImage?.visibility = View.VISIBLE
        llbottomSheet?.visibility = android.view.View.VISIBLE
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Empties the list but leaves currentOrderPosition and currentActiveOrder as they were. Other
     * code must keep an empty list in mind before indexing.
     */
    fun hide(){
        MenuOptionsFragment.getInstance().showTarrifs(MenuOptionsFragment.getInstance().lastTarrifs, MenuOptionsFragment.getInstance().tarrifsTypeOfView,false)
        MenuOptionsFragment.getInstance().cl_active_orders?.visibility = View.GONE
        floatingImage?.visibility = View.GONE
        llbottomSheet?.visibility = View.GONE
        activeOrders.clear()
    }

    /**
     * Must run before expand, collapse, prepareSize or any OrderHolder refresh, since those touch
     * the lateinit arrows, ivRouteInfo and bottomSheetBehavior. BottomSheetBehavior.from throws if
     * the sheet view does not have that behaviour in its layout.
     */
    fun initView(view:View){
        llbottomSheet = view.findViewById<LinearLayout>(R.id.bottom_sheet)

        floatingImage = view.findViewById<ImageView>(R.id.cv_orders_panel)

        llNavigationPanel = view.findViewById<LinearLayout>(R.id.ll_navigation_panel)
        ivNextOrder = view.findViewById<FrameLayout>(R.id.iv_next_order)
        ivPrevOrder = view.findViewById<FrameLayout>(R.id.iv_prev_order)
        bottomSheetBehavior = BottomSheetBehavior.from(llbottomSheet!!)
        ivRouteInfo = view.findViewById<ImageView>(R.id.iv_order_detail)

        // view.height is 0 until the view has been laid out, so the sheet gets the height only if
        // initView runs after layout.
        if(MenuOptionsFragment.getInstance().tarrifsTypeOfView == TarrifRepositoryAdapter.TypeOfView.SHOW_PRICE_REGISTER ){
           llbottomSheet?.layoutParams?.height = view.height
        }

        // The holder keeps the view for invalidate and looks up its child views in its own
        // initView.
        orderHolder = OrderHolder(view)
        orderHolder!!.initView(view)
        animationClick = getAnimation(view.context, R.anim.button_click)

        // Navigation runs before the click animation starts. The animation runs even when
        // nextOrder or prevOrder changed nothing.
        ivNextOrder.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                nextOrder()
                ivNextOrder.startAnimation(animationClick)
            }
        })
        ivPrevOrder.setOnClickListener (object: View.OnClickListener{
            override fun onClick(view: View?) {
                prevOrder()
                ivPrevOrder.startAnimation(animationClick)
            }
        })

        initClickListeners()
        initCallbacks()
    }

    private fun initClickListeners(){
        floatingImage?.setOnClickListener (object: View.OnClickListener{
            override fun onClick(view: View?) {
                when {
                    bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED -> collapse()
                    else -> {
                        // A position of -1 (left by cancelling the last order) is reset too.
                        if (activeOrders.size == 1 || currentOrderPosition < 0){
                            currentOrderPosition = 0
                        }

                        // Skipped on an empty list so that nothing is indexed. The sheet still
                        // expands, and the callback then reports null.
                        if (activeOrders.size != 0) {
                            orderHolder?.updateData(activeOrders[currentOrderPosition].order)
                            orderHolder?.invalidate()
                        }

                        expand()
                    }
                }
            }
        })
    }

    /**
     * Every state change, whether from expand/collapse or from the user dragging the sheet, comes
     * through here.
     */
    private fun initCallbacks(){
        bottomSheetBehavior.setBottomSheetCallback(object:BottomSheetBehavior.BottomSheetCallback(){
            override fun onStateChanged(bottomSheet: View, newState: Int) {

                LogUtil.log(1,"New State $newState")

                when(newState){
                    BottomSheetBehavior.STATE_COLLAPSED -> {

                        MenuOptionsFragment.getInstance().showTarrifs(MenuOptionsFragment.getInstance().lastTarrifs, MenuOptionsFragment.getInstance().tarrifsTypeOfView,false)
                        activeOrdersViewListener?.onCollapsed()
                        // The image is turned 180 degrees when collapsed, 0 when expanded with
                        // content, and animated to 90 degrees over 300 ms when half-expanded.
                        floatingImage?.setRotation(180F)

                    }

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // While expanded, the tariff list is redrawn with the HIDE_PRICE view
                        // type, and collapsing restores the stored type.
                        MenuOptionsFragment.getInstance().showTarrifs(MenuOptionsFragment.getInstance().lastTarrifs, TarrifRepositoryAdapter.TypeOfView.HIDE_PRICE,false)
                        MenuOptionsFragment.getInstance().cl_active_orders?.visibility = android.view.View.VISIBLE
                        // An empty list reports null. The range check below covers a position left
                        // over from a longer list or the -1 left by cancelling the last order.
                        if (activeOrders.size == 0){
                            activeOrdersViewListener?.onExpanded(null)

                            floatingImage?.setRotation(0F)
                        }
                        else if (activeOrders.size == 1){
                            currentOrderPosition = 0
                        }

                        if (activeOrders.size != 0 && currentOrderPosition in 0 until activeOrders.size){
                            activeOrdersViewListener?.onExpanded(activeOrders[currentOrderPosition])
                            floatingImage?.setRotation(0F)
                        }
                    }

                    BottomSheetBehavior.STATE_HALF_EXPANDED ->
                                floatingImage?.animate()!!.rotation(90f)!!.setDuration(300L)!!.start()
                }

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /**
     * Кнопка "вперед"
     */

    private fun nextOrder(){

        if(activeOrders.size == 1){ return }

        if(activeOrders.size == 0){
            activeOrdersViewListener?.onSwiched(null)
            return
        }

        if(currentOrderPosition < activeOrders.size-1){
            currentOrderPosition++

            orderHolder?.updateData(activeOrders[currentOrderPosition].order)

            currentActiveOrder = activeOrders[currentOrderPosition]
            orderHolder?.invalidate()
            // Called only after the holder has been refreshed, so the listener sees the new order
            // in the views.
            activeOrdersViewListener?.onSwiched(currentActiveOrder!!)

            val status = OrderStatuses.getShortStatus(currentActiveOrder!!.order.status.id)

            if (status == OrderStatuses.driverwaitcustomer) {
                if (mapOrderStatuses.containsKey(currentActiveOrder!!.order.id)) {
                    mapOrderStatuses.remove(currentActiveOrder!!.order.id)
                    mapOrderStatuses[currentActiveOrder!!.order.id] = status
                } else mapOrderStatuses[currentActiveOrder!!.order.id] = status
            }
        }
    }

    /**
     * Кнопка "назад"
     */

    private fun prevOrder(){
        if(activeOrders.size == 1){ return }
        if(currentOrderPosition > 0){
            currentOrderPosition --

            orderHolder?.updateData(activeOrders[currentOrderPosition].order)

            currentActiveOrder = activeOrders[currentOrderPosition]
            orderHolder?.invalidate()
            activeOrdersViewListener?.onSwiched(currentActiveOrder!!)

            val status = OrderStatuses.getShortStatus(currentActiveOrder!!.order.status.id)

            if (status == OrderStatuses.driverwaitcustomer) {
                if (mapOrderStatuses.containsKey(currentActiveOrder!!.order.id)) {
                    mapOrderStatuses.remove(currentActiveOrder!!.order.id)
                    mapOrderStatuses[currentActiveOrder!!.order.id] = status
                } else mapOrderStatuses[currentActiveOrder!!.order.id] = status
            }

        }
    }

    /**
     * Shows a progress dialog and runs CancelOrderFunc through AsyncAction. Both outcomes dismiss
     * the dialog and log an analytics event. A server reply logs true even when it refused the
     * cancel, and only an exception logs false.
     */
    fun cancelOrder(orderItem: _Order){
        val pd = ProgressDialogHelper.show(MainActivity.Instance,MainActivity.Instance.getString(R.string.CancelledOrder))
        AsyncAction.run(CancelOrderFunc(orderItem),object : IActionFeedback<Server>{
            override fun onResponse(server: Server) {
                pd?.dismiss()
                var result = ""
                if(server.isSuccess) {
                    result = MainActivity.Instance.getString(R.string.CancelOrderSuccess)

                    // The order leaves the shared store before the local list, so later reads of
                    // Collections no longer see it.
                    Collections.me().activeOrders.removeOrderByID(orderItem.id)

                    var index = -1
                    // Precondition: the order is in activeOrders, or the !! throws inside the
                    // callback and the rest is skipped.
                    val cancelledOrder =    this@ActiveOrdersHelper.activeOrders.find { ao -> ao.order.id == orderItem.id }
                    val id = cancelledOrder?.order!!.id

                    this@ActiveOrdersHelper.activeOrders.remove(cancelledOrder)

                    // After the remove this scan finds an entry only if the list held a second
                    // entry with the same id, which is then removed too. Otherwise index stays -1.
                    activeOrders.forEachIndexed { i, activeOrder -> if (activeOrder.order.id == orderItem.id) index = i }

                    LogUtil.log(1,"IndexForDelete: $index")
                    if (index >= 0) activeOrders.removeAt(index)

                    // The sheet jumps to the first remaining order, not to a neighbour: cancelling
                    // C at position 2 of [A,B,C] shows A.
                    if(activeOrders.size != 0){
                        this@ActiveOrdersHelper.currentOrderPosition = 0
                        this@ActiveOrdersHelper.currentActiveOrder = activeOrders[currentOrderPosition]
                        updateInfosActiveOrder(activeOrders,currentActiveOrder!!.order)
                        activeOrdersViewListener?.onSwiched(currentActiveOrder!!)
                    }
                    else{
                        // Clearing the flag lets startTimer schedule a new timer next time, and
                        // makes updateSearchStatus clear the dots.
                        currentOrderPosition = -1
                        activeOrdersViewListener?.onHided()
                        isRunningTimer = false
                    }
                    LogUtil.log(1,"Need to start NotificatorManager")
                    // The sound notification for the cancel is shown only when the
                    // VIBRATION_NOTIFY preference is false.
                    if (!Prefs.getBool("VIBRATION_NOTIFY")) NotificatorManager.getInstance().showCompatibilityNotification(MainActivity.Instance.applicationContext, result, MainActivity.Instance.resources.getString(R.string.Information_about_order), null, R.raw.cancel_order, true, id,0L)
                    HelperOrderNotification.getInstance().deleteInformationFromMap(orderItem.id.toString())
                }
                else{
                    result = MainActivity.Instance.getString(R.string.cancellation_not_possible)
                }

                MessageBox.show(MainActivity.Instance, result)
                FacebookAnalyticHelper.AddEventCancelOrder(orderItem.id,true)
            }

            override fun onFailure(e: Exception) {
                pd?.dismiss()
                MessageBox.show(MainActivity.Instance, e.message)
                FacebookAnalyticHelper.AddEventCancelOrder(orderItem.id,false)
            }
        })
    }

    /**
     * Copies the road into each held entry with the same id. The held order object is changed in
     * place and no view is refreshed.
     */
    fun updateRoad(order: _Order) {
        activeOrders.forEach { activeOrder ->
            if (order.id == activeOrder.order.id) activeOrder.order.road = order.road
        }
    }

    /**
     * True when the order's id was ever recorded while its status was driverwaitcustomer.
     */
    fun containsSuchOrder(order: _Order): Boolean {
        return (mapOrderStatuses.containsKey(order.id) && mapOrderStatuses[order.id] == OrderStatuses.driverwaitcustomer)
    }

    /**
     * Needs initView first, since the sheet is dereferenced with !!, and a parent that has been
     * laid out, or the height set is 0.
     */
    fun prepareSize(parentView: FrameLayout) {
        LogUtil.log(1,"ParentHeight:  ${parentView.height}")
        llbottomSheet!!.layoutParams!!.height = parentView.height
        llbottomSheet!!.invalidate()
    }

    /**
     * Inner class, so it reads and writes the outer activeOrders, currentOrderPosition, arrows,
     * ivRouteInfo and isRunningTimer directly.
     */
    inner class OrderHolder constructor(private val mainView:View) {

        private var tvActiveOrdersView: CoordinatorLayout ?= null
        internal var tvPoints: TextView ?= null
        private var tvAdditional: TextView ?= null
        internal var tvCrunchLeft: TextView ?= null
        private var tvStatus: TextView ?= null
        private var tvAdressFirst: TextView ?= null
        private var tvAdressSecond: TextView ?= null
        private var tvTarrifName: TextView ?= null
        private var tvPriceInfo: TextView ?= null
        private var tvTypeOfPaymentInfo: TextView ?= null
        private var tvDate: TextView ?= null
        private var tvID: TextView ?= null
        private var llAdditionalInfoContainer: LinearLayout ?= null
        private var llTariffContainer: LinearLayout ?= null
        private var llPriceContainer: LinearLayout ?= null
        private var llPaymentTypeContainer: LinearLayout ?= null
        private var btnCall: Button ?= null
        internal var ivDriverPhoto: ImageView ?= null
        internal var ivDeleteOrder: ImageView ?= null
        private var ivCall: ImageView ?= null
        internal var tvCarInfo: TextView ?= null
        private var timer: Timer ?= null

        /**
         * Number of steps in the search-dots cycle. lastStatus starts at 2 and is kept in 0..4 by
         * updateSearchStatus.
         */
        private var maxPoints = 4
        internal var lastStatus = maxPoints / 2

        fun initView(itemView:View){

            tvCrunchLeft = itemView.findViewById<TextView>(R.id.tv_crunch_left)
            tvPoints = itemView.findViewById<TextView>(R.id.tv_loading)
            tvStatus = itemView.findViewById<TextView>(R.id.tv_status)
            tvAdressFirst = itemView.findViewById<TextView>(R.id.tv_first_address)
            tvAdressSecond = itemView.findViewById<TextView>(R.id.tv_second_adress)
            tvCarInfo = itemView.findViewById<TextView>(R.id.tv_car_info)
            btnCall = itemView.findViewById<Button>(R.id.btn_call)
            tvTarrifName = itemView.findViewById<TextView>(R.id.tv_tarrif_name)
            llTariffContainer = itemView.findViewById<LinearLayout>(R.id.ll_tarrif_info)
            llPriceContainer = itemView.findViewById<LinearLayout>(R.id.ll_order_price_info)
            tvPriceInfo = itemView.findViewById<TextView>(R.id.tv_price_info)
            tvTypeOfPaymentInfo = itemView.findViewById<TextView>(R.id.tv_type_of_payment_info)
            llPaymentTypeContainer = itemView.findViewById<LinearLayout>(R.id.ll_payment_type)
            tvDate = itemView.findViewById<TextView>(R.id.tv_date_order)
            tvID = itemView.findViewById<TextView>(R.id.tv_order_id)
            llAdditionalInfoContainer =  itemView.findViewById<LinearLayout>(R.id.ll_additionals_info)
            tvAdditional = itemView.findViewById<TextView>(R.id.tv_additional_info)
            ivDeleteOrder = itemView.findViewById<ImageView>(R.id.iv_delete)
            ivDriverPhoto = itemView.findViewById<ImageView>(R.id.iv_driver_photo)
            ivCall = itemView.findViewById<ImageView>(R.id.iv_call)

            // The default colour of the dots view goes through changeBrigness into an HSV array,
            // which then colours both the status text and the dots.
            val hsv = changeBrigness(tvPoints?.textColors!!.defaultColor)

            itemView.findViewById<TextView>(R.id.tv_status).setTextColor(Color.HSVToColor(hsv))
            itemView.findViewById<TextView>(R.id.tv_loading).setTextColor(Color.HSVToColor(hsv))

            // The status length limit follows the display width: at most 480 gives 15 characters,
            // 481 to 720 gives 19 and anything wider gives 30. A width of 600 gives 19.
            val displayWidth = getDisplayWidth(MainActivity.MainActivityInstance)
            if (displayWidth <= 480) setMaxLength(15,tvStatus!!)
            else if (displayWidth <= 720) setMaxLength(19,tvStatus!!)
            else setMaxLength(30,tvStatus!!)

        }

        /**
         * Precondition: the order has a route with at least one point, since the route is
         * dereferenced and indexed without a check. The arrow logic is the same as in
         * showOrHideButtons.
         */
        fun updateData(order: _Order){
            if(activeOrders.size== 1){
                currentOrderPosition = 0
                llNavigationPanel?.visibility = android.view.View.VISIBLE
                ivNextOrder.visibility = View.INVISIBLE
                ivPrevOrder.visibility = View.INVISIBLE
            }
            else{
                llNavigationPanel?.visibility = android.view.View.VISIBLE
                if(currentOrderPosition == activeOrders.size - 1){
                    ivNextOrder.visibility = View.INVISIBLE
                    ivPrevOrder.visibility = View.VISIBLE
                }
                else if(currentOrderPosition == 0){
                    ivPrevOrder.visibility = View.INVISIBLE
                    ivNextOrder.visibility = View.VISIBLE
                }
                else{
                    ivPrevOrder.visibility = View.VISIBLE
                    ivNextOrder.visibility = View.VISIBLE
                }

            }

            Companion.getInstance().currentOrderID = order.id
            if(currentOrderID != order.id) {
                currentOrderID = order.id
            }
            // A route with more than two points shows the route icon, with a click listener bound
            // to this order. Two or fewer points hide it.
            ivRouteInfo.visibility = if(order.route!!.points.size > 2){
                ivRouteInfo.setOnClickListener(OrderRouteClickListener(order))
                View.VISIBLE
            } else {
                View.GONE
            }

            // The first line shows the first point's addressOrObject and falls back to its city
            // name when that is empty.
            if(tvAdressFirst != null) tvAdressFirst?.text = order.route!!.points[0].addressOrObject
            if(tvAdressFirst?.text!!.isEmpty()) if(tvAdressFirst != null) tvAdressFirst?.text = order.route!!.points[0].cityName

            // With a single point, the second line is emptied and then gets the city of that only
            // point, so no address of a previously shown order stays.
            if(tvAdressSecond != null) tvAdressSecond?.text = if(order.route!!.points.size > 1) order.route!!.points[order.route!!.points.size - 1].addressOrObject else ""
            if(tvAdressSecond?.text!!.isEmpty()) if(tvAdressSecond != null) tvAdressSecond?.text = order.route!!.points[order.route!!.points.size - 1].cityName

            CarInfoUpdater(this,order).invoke(order.driverCarInfo)
            takeStatusFromOrder = true
            if(takeStatusFromOrder) lastOrderStatus = OrderStatuses.getShortStatus(order.status.id)
            if (takeStatusFromOrder) tvStatus?.text = order.status.name

            tvDate?.text = order.normalDate

            if (order.orderTariff.Name.isNotEmpty()) {
                llTariffContainer?.visibility = View.VISIBLE
                tvTarrifName?.text = order.orderTariff.name
            } else llTariffContainer?.visibility = View.GONE

            // The payment row is shown when the group allows either card or balance. The price row
            // follows the cost-calculation setting.
            llPaymentTypeContainer?.visibility = if (Collections.me().groupSettings.isAllowCashOrderByCard || Collections.me().groupSettings.isAllowCashOrderByBalance) View.VISIBLE else  View.GONE
            llPriceContainer?.visibility = if (Collections.me().groupSettings.isAllowCostCalculation) View.VISIBLE else View.GONE

            // A nonzero cost makes the price row visible even when cost calculation is off, with
            // the currency written right after the number. A cost of exactly 0.0 shows the
            // taxometer text.
            if(order.cost != 0.0) {
                llPriceContainer?.visibility = View.VISIBLE
                tvPriceInfo?.text = "${order.cost}${order.currency}"
            }
            else tvPriceInfo?.text = tvPriceInfo?.context?.resources?.getString(R.string.by_taxometer)

            if(!order.isCashless) tvTypeOfPaymentInfo?.text = tvTypeOfPaymentInfo?.context?.resources?.getString(R.string.cashless_payment)
            else tvTypeOfPaymentInfo?.text = tvTypeOfPaymentInfo?.context?.resources?.getString(R.string.cash_payment)
            tvID?.text = "#${order.id}"

            LogUtil.log(1,"onBindViewHolder: ${order.id}")

            // Names are joined with ", " and the trailing two characters are dropped: specs X and
            // Y give "X, Y, " and then "X, Y".
            if(order.specs.size > 0){

                var specs = ""
                for(spec in order.specs){
                    specs += "${spec.name}, "
                }
                specs = specs.dropLast(2)

                llAdditionalInfoContainer?.visibility = View.VISIBLE
                tvAdditional?.text = specs
            } else
                llAdditionalInfoContainer?.visibility = View.GONE
            ivCall?.setOnClickListener(OrderCallClickListener(order))
            ivDeleteOrder?.setOnClickListener(OrderDeleteClickListener(this,order))


            // Each status listed here stops the dots and clears them on the main thread, and any
            // other status starts the timer. startTimer returns at once if the flag is already
            // set, so a repeated update does not stack timers.
            when (OrderStatuses.getShortStatus(order.status.id)) {
                OrderStatuses.inway, OrderStatuses.driverwaitcustomer, OrderStatuses.nearcustomer, OrderStatuses.execute, OrderStatuses.executornotfound, OrderStatuses.unknown -> {
                    stopTimer()
                    AsyncAction.runInMainThread(ClearPointsInUpdateDataRunnable(this))
                }
                else -> startTimer()
            }
        }

        fun invalidate() { mainView.invalidate() }

        /**
         * Only clears the flag. The Timer object is not cancelled here, and the next startTimer
         * cancels it before scheduling a new one.
         */
        private fun stopTimer() {
            LogUtil.log(1, "Timer stop")
            isRunningTimer = false
            if (timer != null) {
                LogUtil.log(1, "Timer cancelled")
            }
        }

        /**
         * java.util.Timer runs the task on its own background thread, with no delay and then every
         * 400 ms, so anything that touches views must go through the main thread.
         */
        private fun startTimer() {
            if (isRunningTimer) return
            if (timer != null) timer?.cancel()
            timer = Timer()
            isRunningTimer = true
            LogUtil.log(1, "Timer start")
            timer!!.schedule(SearchStatusTimerTask(this), 0L, 400L)
        }

        /**
         * Counter trace from 2: post and go to 3, post and go to 4, reset to 0, post and go to 1,
         * so the posted values cycle through 0..3. Once the flag is cleared, the counter goes to 0
         * and the dots are cleared instead.
         */
        fun updateSearchStatus() {
            if (lastStatus == maxPoints) lastStatus = 0
            if (!isRunningTimer) {
                lastStatus = 0
                AsyncAction.runInMainThread(ClearPointsInSearchStatusRunnable(this))
                return
            }
            AsyncAction.runInMainThread(SearchStatusRunnable(this))
            lastStatus++
        }

        /**
         * Requests closer than 500 ms to the last one sent are dropped, and the given action is
         * never called for them. Calls at 1000, 1300 and 1600 ms send only the first and the
         * third. The timestamp is kept on the outer instance.
         */
        internal fun getDriverPhoto(action: IActionFeedback<File>, orderID: Int) {
            if(System.currentTimeMillis() - lastGetDriverPhotoTimeRequest > 500) {
                ServerManager.GetInstance().getDriverPhoto(orderID, action)
                lastGetDriverPhotoTimeRequest = System.currentTimeMillis()
            }
        }
    }

    /**
     * onExpanded and onSwiched get null when the list is empty. cancelOrder calls onHided after
     * the last order is removed.
     */
    interface ActiveOrdersViewStateHandlerCallback{
        fun onCollapsed()
        fun onExpanded(activeOrder: ActiveOrder?)
        fun onHided()
        fun onSwiched(activeOrder: ActiveOrder?)
    }

    /**
     * The instance is made on the first getInstance call and reused afterwards. The constructor is
     * public, so other instances can still be created.
     */
    companion object{
        private var instance: ActiveOrdersHelper?                =   null
        fun   getInstance()                           : ActiveOrdersHelper = when {
            instance == null -> { instance = ActiveOrdersHelper()
                                instance!!}
            else                 -> instance!!
        }
    }
}
