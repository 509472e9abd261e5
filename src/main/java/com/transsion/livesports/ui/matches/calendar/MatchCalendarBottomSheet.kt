/*
 * A bottom sheet that shows a month calendar limited to a season's date range and returns the day
 * the user taps. newInstance packs the range and the initial date into arguments as ISO strings,
 * and onCreate parses them back. onViewCreated binds the views, then sets up the weekday labels,
 * the day binder and the month arrows. A scroll listener keeps the title and arrows in step with
 * the visible month. Tapping an in-season day posts its epoch day as a fragment result on the
 * parent fragment manager, then dismisses the sheet.
 */
package com.transsion.livesports.ui.matches.calendar

import analytics.AnalyticsTracker
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.children
import com.kizitonwose.calendar.view.MonthDayBinder
import com.kizitonwose.calendar.view.ViewContainer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.view.CalendarView
import com.transsion.livesports.R
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * 日历底部弹窗。
 *
 * 展示当前可用赛季（Season）的日历，并提供以下能力：
 * - 关闭按钮；
 * - 按赛季限制可选范围；
 * - 顶部月份标题与前后切换按钮；
 * - 选中日期高亮显示；
 * - 选择完成后将日期回传给调用方。
 */
class MatchCalendarBottomSheet : BottomSheetDialogFragment() {

    /**
     * Inclusive season bounds; the calendar shows every month from the one holding seasonStart to
     * the one holding seasonEnd.
     */
    private lateinit var seasonStart: LocalDate
    private lateinit var seasonEnd: LocalDate
    /**
     * Highlighted in the grid; it is never changed here, because picking a day closes the sheet.
     */
    private lateinit var selectedDate: LocalDate
    /**
     * The view fields are assigned in onViewCreated, so setupCalendar, setupButtons and the update
     * helpers must only run after that.
     */
    private lateinit var calendarView: CalendarView
    private lateinit var monthTitle: TextView
    private lateinit var prevButton: ImageView
    private lateinit var nextButton: ImageView

    /**
     * 解析入参，得到赛季范围与默认选中日期。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if no arguments were set, and a missing key makes
        // LocalDate.parse fail. The strings must be ISO dates, which newInstance produces.
        val args = requireArguments()
        // 从入参恢复赛季边界与当前选中日期。
        // Restore season boundaries and selected date from arguments.
        seasonStart = LocalDate.parse(args.getString(EXTRA_SEASON_START))
        seasonEnd = LocalDate.parse(args.getString(EXTRA_SEASON_END))
        selectedDate = LocalDate.parse(args.getString(EXTRA_SELECTED_DATE))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.ls_bottom_sheet_match_calendar, container, false)
    }

    /**
     * 配置底部弹窗外观与交互特性。
     */
    override fun onStart() {
        super.onStart()
        // If the dialog is not a BottomSheetDialog, this early return also skips the exposure
        // report below.
        val dialog = dialog as? BottomSheetDialog ?: return
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        // The Material sheet container is made transparent so the layout's own background shows.
        // skipCollapsed with STATE_EXPANDED opens the sheet fully instead of stopping at the peek
        // height.
        dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.apply {
            setBackgroundColor(Color.TRANSPARENT)
            val behavior = BottomSheetBehavior.from(this)
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            val peekHeight = this@MatchCalendarBottomSheet.resources.getDimensionPixelSize(R.dimen.ls_dp_326)
            behavior.peekHeight = peekHeight
        }
        // 统计曝光
        // Report exposure on bottom sheet show.
        AnalyticsTracker.report(EVENT_SHOW)
    }

    /**
     * 绑定视图并初始化控件逻辑。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views are bound before setupCalendar, because its scroll listener and the nav
        // updates use them.
        calendarView = view.findViewById(R.id.ls_calendar_view)
        monthTitle = view.findViewById(R.id.ls_tv_calendar_month_title)
        prevButton = view.findViewById(R.id.ls_iv_calendar_month_prev)
        nextButton = view.findViewById(R.id.ls_iv_calendar_month_next)
        view.findViewById<ImageView>(R.id.ls_iv_calendar_close).setOnClickListener {
            dismiss()
        }
        setupWeekdayRow(view)
        setupCalendar()
        setupButtons()
        // Title and arrows are set once for the initial month, so they are right before any scroll
        // event arrives.
        updateMonthTitle(YearMonth.from(selectedDate))
        updateNavButtons(YearMonth.from(selectedDate))
    }

    /**
     * 将周标题替换为国际化文案。
     */
    private fun setupWeekdayRow(root: View) {
        // 按 children 顺序进行赋值。
        // Assign labels in children order.
        val weekdayRow = root.findViewById<LinearLayout>(R.id.ls_ll_calendar_weekday_row)
        val weekdays = resources.getStringArray(R.array.ls_calendar_weekdays)
        // Labels go by child index. Missing array entries become empty text, and a child that is
        // not a TextView still uses up an index.
        weekdayRow.children.forEachIndexed { index, view ->
            val label = weekdays.getOrNull(index).orEmpty()
            (view as? TextView)?.text = label
        }
    }

    /**
     * 初始化日历适配器及交互回调。
     */
    private fun setupCalendar() {
        val inSeasonColor = ContextCompat.getColor(requireContext(), R.color.ls_white)
        val outOfSeasonColor = ContextCompat.getColor(requireContext(), R.color.ls_white_30)
        val selectedColor = ContextCompat.getColor(requireContext(), R.color.ls_page_bg_dark)
        // The library reuses containers, so bind must reset every view property it touches for
        // each day.
        calendarView.dayBinder = object : MonthDayBinder<DayViewHolder> {
            /**
             * 控制单日的可选、选中与禁用状态。
             */
            override fun bind(container: DayViewHolder, data: CalendarDay) {
                container.bind(
                    day = data,
                    seasonStart = seasonStart,
                    seasonEnd = seasonEnd,
                    selectedDate = selectedDate,
                    inSeasonColor = inSeasonColor,
                    outOfSeasonColor = outOfSeasonColor,
                    selectedColor = selectedColor,
                    onDateSelected = ::onDatePicked
                )
            }

            override fun create(view: View): DayViewHolder {
                return DayViewHolder(view)
            }
        }
        // Weeks start on Monday, so the weekday row lines up only if the string array also begins
        // with Monday.
        calendarView.setup(getSeasonStartMonth(), getSeasonEndMonth(), DayOfWeek.MONDAY)
        val currentMonth = YearMonth.from(selectedDate)
        // Opens on the selected date's month rather than on the season's first month.
        calendarView.scrollToMonth(currentMonth)
        calendarView.monthScrollListener = { month ->
            val yearMonth = month.yearMonth
            updateMonthTitle(yearMonth)
            updateNavButtons(yearMonth)
        }
    }

    private fun setupButtons() {
        prevButton.setOnClickListener { showPreviousMonth() }
        nextButton.setOnClickListener { showNextMonth() }
    }

    private fun createMonthFormatter(): DateTimeFormatter {
        // The pattern is the full month name then the four-digit year. Locale.ENGLISH fixes the
        // month names whatever the device locale.
        return DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)
    }

    private fun updateMonthTitle(month: YearMonth) {
        monthTitle.text = createMonthFormatter().format(month)
    }

    private fun updateNavButtons(visibleMonth: YearMonth) {
        val inactiveColor = ContextCompat.getColor(requireContext(), R.color.ls_white_30)
        val activeColor = ContextCompat.getColor(requireContext(), R.color.ls_white_60)
        // YearMonth comparison: when the visible month equals the season's first month, canGoPrev
        // is false and the back arrow is disabled.
        val canGoPrev = visibleMonth > getSeasonStartMonth()
        val canGoNext = visibleMonth < getSeasonEndMonth()
        prevButton.isEnabled = canGoPrev
        nextButton.isEnabled = canGoNext
        // A disabled arrow is shown by a lower alpha and a dimmer tint, as well as by isEnabled.
        prevButton.alpha = if (canGoPrev) 1f else 0.4f
        nextButton.alpha = if (canGoNext) 1f else 0.4f
        prevButton.setColorFilter(if (canGoPrev) activeColor else inactiveColor)
        nextButton.setColorFilter(if (canGoNext) activeColor else inactiveColor)
    }

    private fun getSeasonStartMonth(): YearMonth {
        return YearMonth.from(seasonStart)
    }

    private fun getSeasonEndMonth(): YearMonth {
        return YearMonth.from(seasonEnd)
    }

    private fun showPreviousMonth() {
        // Steps from the first visible month, and does nothing while no month is laid out yet.
        val currentMonth = calendarView.findFirstVisibleMonth()?.yearMonth ?: return
        val previousMonth = currentMonth.minusMonths(1)
        // This repeats the bound check, so scrolling stays inside the season even if a click gets
        // through.
        if (previousMonth >= getSeasonStartMonth()) {
            calendarView.smoothScrollToMonth(previousMonth)
        }
    }

    private fun showNextMonth() {
        val currentMonth = calendarView.findFirstVisibleMonth()?.yearMonth ?: return
        val nextMonth = currentMonth.plusMonths(1)
        if (nextMonth <= getSeasonEndMonth()) {
            calendarView.smoothScrollToMonth(nextMonth)
        }
    }

    /**
     * 处理日期选中后的结果回传与弹窗关闭。
     */
    private fun onDatePicked(date: LocalDate) {
        // 只回传 epoch day。
        // Only send the epoch day back.
        parentFragmentManager.setFragmentResult(
            EXTRA_DATE_RESULT,
            bundleOf(EXTRA_DATE_EPOCH_DAY to date.toEpochDay())
        )
        // Dismisses after the result is set, so the caller gets it as the sheet closes.
        dismiss()
    }

    /**
     * 单日项 ViewHolder，负责展示日期文本及选中指示。
     */
    private class DayViewHolder(view: View) : ViewContainer(view) {
        private val dayText: TextView = view.findViewById(R.id.ls_tv_calendar_day)
        private val selectedIndicator: View = view.findViewById(R.id.ls_v_calendar_day_selected)

        /**
         * 绑定日期文案、选中状态以及点击回调。
         */
        fun bind(
            day: CalendarDay,
            seasonStart: LocalDate,
            seasonEnd: LocalDate,
            selectedDate: LocalDate,
            inSeasonColor: Int,
            outOfSeasonColor: Int,
            selectedColor: Int,
            onDateSelected: (LocalDate) -> Unit
        ) {
            // Padding days from the next or previous month are blanked and made unclickable. Every
            // field is cleared because this container may have shown a real day before.
            if (day.position != DayPosition.MonthDate) {
                dayText.text = ""
                selectedIndicator.visibility = View.GONE
                view.isEnabled = false
                view.setOnClickListener(null)
                return
            }
            val date = day.date
            dayText.text = date.dayOfMonth.toString()
            // Both ends are inclusive: a date equal to seasonEnd counts as in season.
            val inSeason = !date.isBefore(seasonStart) && !date.isAfter(seasonEnd)
            val isSelected = date == selectedDate
            selectedIndicator.visibility = if (isSelected) View.VISIBLE else View.GONE
            dayText.setTextColor(
                when {
                    // A selected date takes the selected color even if it falls outside the
                    // season.
                    isSelected -> selectedColor
                    inSeason -> inSeasonColor
                    else -> outOfSeasonColor
                }
            )
            view.isEnabled = inSeason
            view.alpha = if (inSeason) 1f else 0.6f
            // A listener is set for every month date, but it only fires the callback for in-season
            // days. It also replaces any listener left from an earlier binding.
            view.setOnClickListener {
                if (inSeason) onDateSelected(date)
            }
        }
    }

    companion object {
        /**
         * The argument keys stay private; only the result keys are public, for callers to read.
         */
        private const val EXTRA_SEASON_START = "season_start"
        private const val EXTRA_SEASON_END = "season_end"
        private const val EXTRA_SELECTED_DATE = "selected_date"
        const val EXTRA_DATE_RESULT = "match_calendar_date"
        const val EXTRA_DATE_EPOCH_DAY = "epoch_day"
        private const val EVENT_SHOW = "date_select"

        /**
         * 根据 {@link CalendarArgs} 构建底部弹窗实例。
         */
        fun newInstance(args: CalendarArgs): MatchCalendarBottomSheet {
            // toString gives ISO strings that onCreate parses back with LocalDate.parse.
            return MatchCalendarBottomSheet().apply {
                arguments = bundleOf(
                    EXTRA_SEASON_START to args.minDate.toString(),
                    EXTRA_SEASON_END to args.maxDate.toString(),
                    EXTRA_SELECTED_DATE to args.initialDate.toString()
                )
            }
        }
    }
}
