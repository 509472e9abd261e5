/*
 * Adds and removes system calendar events for subscribed matches through the CalendarContract
 * provider, after it checks for or requests calendar permission. Each public call maps the payload
 * to CalendarEventData and suspends until a permission callback fires. It then picks a calendar,
 * writes or deletes rows, and resumes with a MatchCalendarResult. Both operations share an
 * in-memory map from the MD5 of the event key to the stored description, which is loaded from and
 * saved to MMKV. Add skips keys already in the map, cancel does nothing for keys missing from it,
 * and the matching query reads descriptions from it; initMd5List must run before any of these
 * reads.
 */
package com.transsion.livesports.data.matches.calendar

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.RegexUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.transsion.livesports.data.matches.MatchSubscriptionPayload
import com.transsion.livesports.data.matches.matchcalendar.CalendarEventData
import com.transsion.livesports.data.matches.matchcalendar.CalendarEventMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.AppLogger
import java.security.MessageDigest
import java.util.TimeZone
import kotlin.coroutines.resume

/**
 * 系统日历接入实现。
 *
 * - 写入系统日历需要权限：`android.permission.WRITE_CALENDAR` 与 `android.permission.READ_CALENDAR`，
 *   未授权时会动态申请。
 * - MD5 去重逻辑使用 [MMKV]（key: `calendar_md5_list`）。
 */
class CalendarRemindHelper(
    context: Context,
) : CalendarReminder {

    /**
     * Opened on first use; the only entry this class reads or writes is the JSON form of md5Cache
     * under calendar_md5_list.
     */
    private val mmkv: MMKV by lazy { MMKV.mmkvWithID("kv_calendar") }

    /**
     * Null until initMd5List runs, and the shown code never sets it back to null after that. Keys
     * are md5Hex(eventData.key) and values are the descriptions written to the event rows. Access
     * is not synchronized and happens inside the permission callbacks.
     */
    private var md5Cache: HashMap<String, String>? = null

    /**
     * Loads only once per instance. A blank, unparsable or JSON-null stored value all give an
     * empty map, so a bad entry clears the dedup state instead of making the caller fail.
     */
    private fun initMd5List() {
        if (md5Cache != null) return
        val json = mmkv.getString("calendar_md5_list", "") ?: ""
        md5Cache = runCatching {
            if (json.isBlank()) null
            else Gson().fromJson<HashMap<String, String>>(json, object : TypeToken<HashMap<String, String>>() {}.type)
        }.getOrNull() ?: HashMap()
    }

    /**
     * If the cache was never loaded, there is nothing to persist and the call returns at once.
     */
    private fun saveMd5() {
        val snapshot = md5Cache ?: return
        // 拷贝快照，避免并发修改
        val copy = HashMap(snapshot)
        // Persisting runs in the background; callers do not wait for the write to finish. Writes
        // run one at a time in call order, so the newest snapshot is the one left stored.
        GlobalScope.launch(saveDispatcher) {
            // A failed write is only logged. The in-memory map keeps the change, so dedup stays
            // correct until the process restarts and the older stored copy is loaded.
            runCatching {
                mmkv.putString("calendar_md5_list", Gson().toJson(copy))
            }.onFailure { t ->
                AppLogger.i("CalendarRemindHelper", "saveMd5 failed: ${t.message}", true)
            }
        }
    }

    /**
     * Each of the 16 digest bytes becomes two lowercase hex digits, so the result is always 32
     * characters; %02x turns negative bytes into their unsigned value (-1 gives ff).
     */
    private fun md5Hex(input: String): String {
        val digest = MessageDigest.getInstance("MD5")
        val bytes = digest.digest(input.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { b -> String.format("%02x", b) }
    }

    /**
     * The application context is kept instead of the given one, so holding this helper does not
     * keep an Activity alive.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Returns Failure before any permission prompt when mapping fails. When the key is already
     * cached, it returns Success without touching the calendar.
     */
    override suspend fun addReminder(item: MatchSubscriptionPayload): MatchCalendarResult {
        val eventData = CalendarEventMapper.map(item)
        if (eventData == null) {
            AppLogger.i("CalendarRemindHelper", "addReminder: mapping null, matchId=${item.matchId}", true)
            return MatchCalendarResult.Failure("calendar data invalid")
        }

        // Every branch resumes only while the continuation is active, so a cancelled caller is
        // never resumed. If neither permission callback ever fires, the caller stays suspended
        // until it is cancelled.
        return suspendCancellableCoroutine { cont ->
            requestCalendarPermission(
                granted = {
                    initMd5List()
                    val key = md5Hex(eventData.key)
                    val cached = md5Cache

                    // 去重：已存在则不再重复写入系统日历
                    if (cached != null && cached.containsKey(key)) {
                        // Only the cache is checked, so this still reports success after the user
                        // has deleted the event in a calendar app.
                        if (cont.isActive) cont.resume(MatchCalendarResult.Success)
                        return@requestCalendarPermission
                    }

                    val calendarId = queryDefaultCalendarId()
                    if (calendarId == null) {
                        AppLogger.i("CalendarRemindHelper", "addReminder: getDefaultCalendarId returned null", true)
                        if (cont.isActive) cont.resume(MatchCalendarResult.Failure("getDefaultCalendarId failed"))
                        return@requestCalendarPermission
                    }

                    val inserted = runCatching { insertEvent(eventData, calendarId) }
                        .onFailure { t ->
                            AppLogger.i("CalendarRemindHelper", "addReminder: insertEvent failed: ${t.message}", true)
                        }
                        .getOrElse { false }
                    if (inserted) {
                        // MD5 去重：写入后再更新缓存，并异步落盘
                        val description = eventData.description ?: ""
                        // The key is added only after a successful insert. Storing the description
                        // lets cancelReminder later match the row by the same text.
                        md5Cache?.put(key, description)
                        saveMd5()
                        AppLogger.info(
                            "CalendarRemindHelper",
                            "addReminder: success, matchId=${item.matchId}, calendarId=$calendarId, cacheSize=${md5Cache?.size}",
                            true
                        )
                        if (cont.isActive) cont.resume(MatchCalendarResult.Success)
                    } else {
                        // The cache is left unchanged, so calling again tries the insert again.
                        AppLogger.i("CalendarRemindHelper", "addReminder: insert event failed, matchId=${item.matchId}", true)
                        if (cont.isActive) cont.resume(MatchCalendarResult.Failure("insert event failed"))
                    }
                },
                denied = { msg ->
                    AppLogger.i("CalendarRemindHelper", "addReminder: permission denied, matchId=${item.matchId}", true)
                    if (cont.isActive) cont.resume(MatchCalendarResult.Failure(msg))
                }
            )
        }
    }

    /**
     * Works like addReminder, but deletes the matched event rows and removes the key only when
     * every delete succeeds.
     */
    override suspend fun cancelReminder(item: MatchSubscriptionPayload): MatchCalendarResult {
        val eventData = CalendarEventMapper.map(item) ?: run {
            AppLogger.i("CalendarRemindHelper", "cancelReminder: mapping null, matchId=${item.matchId}", true)
            return MatchCalendarResult.Failure("calendar data invalid")
        }

        return suspendCancellableCoroutine { cont ->
            requestCalendarPermission(
                granted = {
                    initMd5List()
                    val key = md5Hex(eventData.key)
                    val cached = md5Cache
                    if (cached == null || !cached.containsKey(key)) {
                        // A key that is not cached was never recorded by addReminder, so the
                        // cancel reports success without querying the calendar.
                        if (cont.isActive) cont.resume(MatchCalendarResult.Success)
                        return@requestCalendarPermission
                    }

                    val calendarId = queryDefaultCalendarId()
                    if (calendarId == null) {
                        AppLogger.i("CalendarRemindHelper", "cancelReminder: getDefaultCalendarId returned null", true)
                        if (cont.isActive) cont.resume(MatchCalendarResult.Failure("getDefaultCalendarId failed"))
                        return@requestCalendarPermission
                    }

                    // 按描述、开始时间（前后 1 分钟）和日历 ID 匹配要删除的事件
                    val eventIds = queryMatchedEventIds(eventData, calendarId, key)
                    if (eventIds.isEmpty()) {
                        // 仍认为取消成功，但清理缓存，避免脏数据
                        md5Cache?.remove(key)
                        saveMd5()
                        if (cont.isActive) cont.resume(MatchCalendarResult.Success)
                        return@requestCalendarPermission
                    }

                    var deletedAll = true
                    eventIds.forEach { eventId ->
                        try {
                            // Reminder rows for the event are deleted first. Their count is
                            // ignored, and only the event-row delete decides whether the cancel
                            // succeeded.
                            appContext.contentResolver.delete(
                                CalendarContract.Reminders.CONTENT_URI,
                                "event_id = ?",
                                arrayOf(eventId.toString())
                            )

                            val deleteUri =
                                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)
                            val deletedRows = appContext.contentResolver.delete(deleteUri, null, null)
                            // Zero rows deleted marks the whole cancel as failed, even when the
                            // other ids were removed.
                            if (deletedRows <= 0) deletedAll = false
                        } catch (t: Throwable) {
                            AppLogger.i("CalendarRemindHelper", "cancelReminder delete failed: ${t.message}", true)
                            deletedAll = false
                        }
                    }

                    if (deletedAll) {
                        md5Cache?.remove(key)
                        saveMd5()
                        AppLogger.info(
                            "CalendarRemindHelper",
                            "cancelReminder: success, matchId=${item.matchId}, deleted=${eventIds.size}, cacheSize=${md5Cache?.size}",
                            true
                        )
                        if (cont.isActive) cont.resume(MatchCalendarResult.Success)
                    } else {
                        // The key stays cached, so a later cancel tries again, and addReminder
                        // keeps treating the match as already added.
                        AppLogger.i("CalendarRemindHelper", "cancelReminder: partial delete failed, matchId=${item.matchId}", true)
                        if (cont.isActive) cont.resume(MatchCalendarResult.Failure("delete event failed"))
                    }
                },
                denied = { msg ->
                    AppLogger.i("CalendarRemindHelper", "cancelReminder: permission denied, matchId=${item.matchId}", true)
                    if (cont.isActive) cont.resume(MatchCalendarResult.Failure(msg))
                }
            )
        }
    }

    /**
     * Both read and write permission are required. When they are already held, granted runs at
     * once on the calling thread; otherwise a callback runs later, after the user answers the
     * prompt.
     */
    private fun requestCalendarPermission(granted: () -> Unit, denied: (String) -> Unit) {
        // 未授权时动态申请日历权限
        if (PermissionUtils.isGranted(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)) {
            granted()
            return
        }

        PermissionUtils
            .permission(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    granted()
                }

                override fun onDenied() {
                    denied("calendar permission denied")
                }
            })
            .request()
    }

    /**
     * Looks only at calendars that are visible and sync events. It prefers a calendar whose
     * display name passes RegexUtils.isEmail, and the last such row in cursor order wins;
     * otherwise it takes the first row. For example, rows (3, "Holidays") and (5, an email-shaped
     * name) give 5, and rows (3, "Local") and (4, "Birthdays") give 3.
     */
    private fun queryDefaultCalendarId(): Long? {
        val projection = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
        )
        val selection = "${CalendarContract.Calendars.VISIBLE} = 1 AND ${CalendarContract.Calendars.SYNC_EVENTS} = 1"

        val result = appContext.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            projection,
            selection,
            null,
            null
        )?.use { cursor ->
            var selectedByName: Long? = null
            var fallbackFirst: Long? = null
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                val displayName = cursor.getString(1)
                if (displayName?.isNotEmpty() == true && RegexUtils.isEmail(displayName)) {
                    selectedByName = id
                }
                if (fallbackFirst == null) fallbackFirst = id
            }
            // An email match with an id of 0 or less falls back to the first row's id.
            if (selectedByName != null && selectedByName > 0L) selectedByName else fallbackFirst
        }

        // Null covers both a null cursor and a cursor with no rows.
        if (result == null) {
            AppLogger.i("CalendarRemindHelper", "getDefaultCalendarId: no visible & syncable calendar found", true)
        }
        return result
    }

    private fun insertEvent(eventData: CalendarEventData, calendarId: Long): Boolean {
        val defaultTz = TimeZone.getDefault().id
        // Every event lasts a fixed two hours, 7,200,000 ms, so a start of 1,000,000 gives an end
        // of 8,200,000.
        val eventDurationMs = 2 * 60 * 60 * 1000L

        val values = ContentValues().apply {
            put(CalendarContract.Events.DTSTART, eventData.startMillis)
            put(CalendarContract.Events.DTEND, eventData.startMillis + eventDurationMs)
            put(CalendarContract.Events.TITLE, eventData.title)
            // Stored as cached ("" for none), so queryMatchedEventIds finds the event by it.
            put(CalendarContract.Events.DESCRIPTION, eventData.description ?: "")
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            // Only an empty zone string falls back to the device zone; a non-empty value is passed
            // through unchanged.
            put(CalendarContract.Events.EVENT_TIMEZONE, eventData.timeZone.ifEmpty { defaultTz })
            put(CalendarContract.Events.EVENT_END_TIMEZONE, eventData.timeZone.ifEmpty { defaultTz })
            put(CalendarContract.Events.HAS_ALARM, 1)
        }

        val insertUri = appContext.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
        if (insertUri == null) {
            AppLogger.i("CalendarRemindHelper", "insertEvent: contentResolver.insert returned null", true)
            return false
        }

        // The new row id is the last path segment of the returned URI, so a URI ending in
        // /events/42 gives "42", which is then stored as the reminder's EVENT_ID.
        val eventId = insertUri.lastPathSegment
        if (eventId == null) {
            AppLogger.i("CalendarRemindHelper", "insertEvent: insertUri lacks lastPathSegment: $insertUri", true)
            return false
        }

        // Reminders：插入结果不影响返回值，主流程以写入 Events 为准
        ContentValues().apply {
            put(CalendarContract.Reminders.EVENT_ID, eventId)
            // Negative lead times are clamped to 0, which places the alert at the event start.
            put(CalendarContract.Reminders.MINUTES, eventData.reminderMinutes.coerceAtLeast(0))
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        }.also {
            // The insert result is ignored, so an event whose reminder row failed still counts as
            // inserted.
            appContext.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, it)
        }

        AppLogger.info(
            "CalendarRemindHelper",
            "insertEvent: success, eventId=$eventId, calendarId=$calendarId, remindMin=${eventData.reminderMinutes}",
            true
        )
        return true
    }

    /**
     * Matches rows with exactly the same description, the same calendar id and a start within one
     * minute either way, bounds included. For a start of 1,000,000 that range is 940,000 to
     * 1,060,000. A failed query returns an empty list, which cancelReminder treats as the event
     * already being gone, so it drops the key.
     */
    private fun queryMatchedEventIds(eventData: CalendarEventData, calendarId: Long, key: String): List<Long> {
        val ids = ArrayList<Long>()
        val projection = arrayOf(CalendarContract.Events._ID)

        val matchWindowMs = 60_000L
        val start = eventData.startMillis - matchWindowMs
        val end = eventData.startMillis + matchWindowMs

        // 用 MD5 缓存中存储的 description 做精确匹配
        val desc = md5Cache?.get(key) ?: eventData.description ?: ""

        val selection =
            "${CalendarContract.Events.DESCRIPTION} = ? AND " +
            "${CalendarContract.Events.DTSTART} BETWEEN ? AND ? AND " +
            "${CalendarContract.Events.CALENDAR_ID} = ?"

        val selectionArgs = arrayOf(
            desc,
            start.toString(),
            end.toString(),
            calendarId.toString()
        )

        runCatching {
            appContext.contentResolver.query(
                CalendarContract.Events.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
            )?.use { cursor ->
                while (cursor.moveToNext()) ids.add(cursor.getLong(0))
            }
        }.onFailure { t ->
            AppLogger.i("CalendarRemindHelper", "queryMatchedEventIds failed: ${t.message}", true)
        }

        return ids
    }

    companion object {
        /**
         * Kept in the companion object, so writes from every helper instance go through this
         * one-at-a-time dispatcher, not only writes from the same instance.
         */
        private val saveDispatcher = Dispatchers.IO.limitedParallelism(1)
    }
}
