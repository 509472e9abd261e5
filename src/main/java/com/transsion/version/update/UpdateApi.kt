package com.transsion.version.update

import com.blankj.utilcode.util.AppUtils
import com.tn.lib.net.bean.BaseDto
import retrofit2.http.GET
import retrofit2.http.Query

/** The update check: the backend compares the app's version code with its latest release. */
interface UpdateApi {
    @GET("app/version/check")
    suspend fun checkUpdate(
        @Query("fromSource") fromSource: String,
        @Query("channel") channel: String,
        @Query("versionCode") versionCode: Int = AppUtils.getAppVersionCode()
    ): BaseDto<RemoteVersionInfo>?
}
