package api

import com.tn.lib.net.bean.BaseDto
import com.transsion.home.bean.RankingListItem
import retrofit2.http.GET
import retrofit2.http.Query

/** The rank list API (Retrofit): one tab of a category's ranking. */
interface RankListService {
    @GET("home/rank-list/tab")
    suspend fun getRankListTab(
        @Query("perPage") perPage: Int = 20,
        @Query("category") category: String,
        @Query("tabId") tabId: String,
    ): BaseDto<RankingListItem>
}
