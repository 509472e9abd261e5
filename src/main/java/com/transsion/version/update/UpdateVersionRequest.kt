/*
 * Checks a remote service for a newer app version and decides whether and how to prompt the user.
 * startCheckUpdateWithResult calls the API, and a valid response goes to handleCheckSuccess. That
 * method reports a check event, applies the first-launch and frequency rules, then either shows
 * the prompt on the main thread or parks it as a pending update when no Activity was given;
 * showPendingUpdate later replays it. Prompts pass through showUpdate, optionally via
 * CustomDialogHelper, to showDialog. Prompt frequency state lives in MMKV keys shared by
 * shouldShowUpdateDialog and recordShown.
 */
package com.transsion.version.update

import android.app.Activity
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.Utils
import com.transsion.version.update.dialog.UpdateDialog
import fh.ServiceLocator
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.transsion.version.update.dialog.UpdateBottomSheet
import logging.AppLogger
import xy.CustomDialogHelper
import yy.UpdateActionSender

class UpdateVersionRequest {

    /**
     * Lazy, so the network service is created on the first getApi call and then reused by this
     * instance.
     */
    private val apiLazy = lazy { createApi() }

    private var versionInfo: RemoteVersionInfo? = null
    /**
     * Holds at most one deferred prompt; a later check that needs a prompt without an Activity
     * overwrites it, and a check finding no update clears it.
     */
    private var pendingUpdate: PendingUpdate? = null

    fun getApi(): UpdateApi {
        return apiLazy.value
    }

    /**
     * A finishing or destroyed Activity returns false without clearing the pending update, so a
     * later Activity can still take it; otherwise it is cleared before showing, so each pending
     * prompt is handed off once.
     */
    fun showPendingUpdate(activity: Activity): Boolean {
        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }
        val pending = pendingUpdate ?: return false
        pendingUpdate = null
        showUpdate(activity, pending.fromPage, pending.remoteVersionInfo, pending.manual)
        return true
    }

    /**
     * 检查更新并返回结果
     * @param activity 当前Activity，用于展示弹窗
     * @param fromPage 来源页面
     * @param fromSource 来源场景
     * @param manual 是否手动触发
     * @return UpdateCheckResult 检查结果
     */
    suspend fun startCheckUpdateWithResult(
        activity: Activity?,
        fromPage: String,
        fromSource: String,
        autoDownloadType: String,
        manual: Boolean
    ): UpdateCheckResult {
        return try {
            val response = getApi().checkUpdate(fromSource, "")
            val info = response?.data
            // Only code "0" with non-null data counts as success; a null response, any other code
            // or missing data gives REQUEST_FAILED.
            if (response != null && response.code == "0" && info != null) {
                handleCheckSuccess(activity, fromPage, info, manual)
            } else {
                AppLogger.warn(TAG, "检查更新响应无效 code=${response?.code}")
                UpdateCheckResult.REQUEST_FAILED
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.error(TAG, "检查更新请求失败 error=${e.message}", true)
            UpdateCheckResult.REQUEST_FAILED
        }
    }

    /**
     * Returns NO_UPDATE only when the server reports no update; every other path returns
     * UPDATE_AVAILABLE, whether the prompt was shown, queued or suppressed.
     */
    private suspend fun handleCheckSuccess(
        activity: Activity?,
        fromPage: String,
        info: RemoteVersionInfo,
        manual: Boolean
    ): UpdateCheckResult {
        versionInfo = info
        // The check event is reported before the hasUpdate test, so it is sent for both outcomes.
        reportCheckEvent(fromPage, info)

        if (!info.hasUpdate) {
            pendingUpdate = null
            return UpdateCheckResult.NO_UPDATE
        }

        // 保存目标版本号
        info.noticeConfig?.let { config ->
            MmkvStore.mmkv().putInt("target_version_code", config.updateVersionCode)
        }

        // 首次不自动弹框, 非强制更新才做此判断
        if (!info.forceUpdate && isNewUserFirstLaunch()) {
            AppLogger.debug(TAG, "新用户首次启动不展示 非强制 更新弹窗")
            return UpdateCheckResult.UPDATE_AVAILABLE
        }

        // Forced or manual checks bypass the frequency limit; by short-circuit,
        // shouldShowUpdateDialog, which can reset the stored count, only runs when neither holds.
        if (info.forceUpdate || manual || shouldShowUpdateDialog(info.noticeConfig)) {
            if (activity == null) {
                AppLogger.debug(TAG, "当前非手动，无页面~ 等等页面展示区展示弹窗")
                pendingUpdate = PendingUpdate(fromPage, info, manual)
            } else {
                // UI work must run on the main thread; immediate avoids a redispatch when the
                // caller is already there.
                withContext(Dispatchers.Main.immediate) {
                    showUpdate(activity, fromPage, info, manual)
                }
            }
        }

        return UpdateCheckResult.UPDATE_AVAILABLE
    }

    /* ================= 新用户首次启动判断 ================= */

    private fun isNewUserFirstLaunch(): Boolean {
        val kv = MmkvStore.mmkv()
        // A missing key defaults to true and is flipped on first read, so only the first call ever
        // returns true; it is only reached for non-forced updates.
        val isFirst = kv.getBoolean("NEW_USER_FIRST_LAUNCH", true)
        if (isFirst) {
            kv.putBoolean("NEW_USER_FIRST_LAUNCH", false)
        }
        return isFirst
    }

    /* ================= 展示更新弹窗 ================= */

    private fun showUpdate(activity: Activity, from: String, info: RemoteVersionInfo, manual: Boolean) {
        // With the custom helper, the fallback callback's error message is passed on as
        // preErrorMsg and reported with the show event; otherwise it is empty.
        if (UpdateManager.getInstance().useCustomDialogHelper()) {
            val targetVersion = info.noticeConfig?.updateVersionName ?: ""
            CustomDialogHelper.show(from, manual, activity, targetVersion) { errorMsg ->
                showDialog(activity, info, from, manual, errorMsg)
            }
        } else {
            AppLogger.debug(TAG, "showCustomDialog， activity：$activity")
            showDialog(activity, info, from, manual, "")
        }
    }

    /* ================= 工具方法 ================= */

    /**
     * 判断是否需要弹出更新弹窗
     */
    private fun shouldShowUpdateDialog(config: NoticeConfig?): Boolean {
        // Defaults apply per field: 3 prompts and 24 hours when the config or that value is null.
        val maxTimes = config?.notifyTimes ?: 3
        val intervalHours = config?.notifyInterval?.toLong() ?: 24L

        val targetVersion = config?.updateVersionName ?: ""
        // 获取本地存储
        val kv = MmkvStore.mmkv()
        val lastTargetVersion = kv.getString(KEY_TARGET_VERSION, "")
        var showedTimes = kv.getInt(KEY_SHOWED_TIMES, 0)
        AppLogger.debug(TAG, "checkShowUpdateDialog 之前已展示版本 ${lastTargetVersion}   计划版本 ${targetVersion} 已展示次数 ${showedTimes}")

        // 目标版本变化才清零
        if (lastTargetVersion != targetVersion) {
            showedTimes = 0
            kv.putInt(KEY_SHOWED_TIMES, showedTimes)
        }

        // 是否到达间隔时间
        val now = System.currentTimeMillis()
        val lastShowTimestamp = kv.getLong(KEY_SHOW_TIMESTAMP, 0L)
        // With 24 hours the threshold is 86,400,000 ms and must be strictly exceeded; a missing
        // timestamp reads 0, so the first prompt always passes this check.
        val intervalStatus = intervalHours * 3600 * 1000 < (now - lastShowTimestamp)

        // Both limits must hold, e.g. maxTimes 3 and showedTimes 3 gives false however long ago
        // the last prompt was.
        val shouldShow = (showedTimes < maxTimes && intervalStatus)

        AppLogger.debug(TAG, "checkShowUpdateDialog 检查结果为 $shouldShow 已展示次数 ${showedTimes} 提醒次数 $maxTimes 间隔时长为 $intervalHours 小时 间隔时长是否合格 $intervalStatus")
        return shouldShow
    }


    // What shouldShowUpdateDialog counts: the version prompted, how often, and when last.
    private fun recordShown(info: RemoteVersionInfo) {
        val kv = MmkvStore.mmkv()
        kv.putString(KEY_TARGET_VERSION, info.noticeConfig?.updateVersionName ?: "")
        kv.putInt(KEY_SHOWED_TIMES, kv.getInt(KEY_SHOWED_TIMES, 0) + 1)
        kv.putLong(KEY_SHOW_TIMESTAMP, System.currentTimeMillis())
    }

    private fun reportCheckEvent(fromPage: String, info: RemoteVersionInfo?) {
        // Null values become the string "null" through toString.
        val analyticsMap = mapOf<String, String>(
            "action" to "check",
            "check_result" to (info?.hasUpdate).toString(),
            "force_update" to info?.forceUpdate.toString(),
            "target_version_name" to (info?.noticeConfig?.updateVersionName).toString(),
            "page_from" to fromPage
        )
        UpdateTracker.reportCheck(analyticsMap)
    }

    /**
     * Captures the arguments showUpdate needs, so a deferred prompt can be replayed unchanged.
     */
    private data class PendingUpdate(
        val fromPage: String,
        val remoteVersionInfo: RemoteVersionInfo,
        val manual: Boolean
    )


    /**
     * In both branches the download starts only when the click callback reports confirmation, and
     * recordShown plus the show event run only after the prompt is actually shown.
     */
    private fun showDialog(activity: Activity, info: RemoteVersionInfo, fromPage: String, manual: Boolean, preErrorMsg: String) {
        if (activity is FragmentActivity) {
            val dialog = UpdateDialog.create(info, manual) { isManual ->
                UpdateTracker.reportClick(fromPage, isManual, "mb")
                if (isManual) {
                    // 确认更新时才启动下载
                    UpdateActionSender().send(
                        fromPage,
                        Utils.getApp(),
                        info
                    )
                }
            }
            // isInPictureInPictureMode exists from API 24, so older versions skip the check; in
            // picture-in-picture nothing is shown or recorded.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !activity.isInPictureInPictureMode) {
                val fm = activity.supportFragmentManager
                val tag = UpdateDialog::class.java.getSimpleName()
                // Showing after state is saved would make the fragment commit throw; the tag
                // lookup and isAdded prevent a second copy of the dialog.
                if (!activity.isFinishing && !activity.isDestroyed && !fm.isStateSaved && !dialog.isAdded && fm.findFragmentByTag(tag) == null) {
                    dialog.show(fm, tag)
                    recordShown(info)
                    UpdateTracker.reportShow(fromPage, manual, "mb", preErrorMsg)
                }
            }
        } else {
            // Activities that are not FragmentActivity get the bottom sheet, which has no
            // fragment-state or duplicate checks.
            val bottomSheet = UpdateBottomSheet.create(activity, info, manual) { isManual ->
                UpdateTracker.reportClick(fromPage, isManual, "mb")
                if (isManual) {
                    // 确认更新时才启动下载
                    UpdateActionSender().send(
                        fromPage,
                        Utils.getApp(),
                        info
                    )
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !activity.isInPictureInPictureMode) {
                bottomSheet.show(activity)
                recordShown(info)
                UpdateTracker.reportShow(fromPage, manual, "mb", preErrorMsg)
            }
        }
    }

    companion object {
        private const val TAG = "update"
        private const val KEY_TARGET_VERSION = "showed_target_version_name"
        private const val KEY_SHOWED_TIMES = "update_dialog_showed_times"
        private const val KEY_SHOW_TIMESTAMP = "update_dialog_show_timestamp"

        /**
         * Only called through apiLazy, so this runs once per UpdateVersionRequest instance.
         */
        private fun createApi(): UpdateApi {
            return ServiceLocator.getNetService().create(UpdateApi::class.java)
        }
    }
}
