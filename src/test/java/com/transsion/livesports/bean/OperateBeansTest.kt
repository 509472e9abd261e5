/*
 * Tests Gson parsing of an operate feed into `MainOperateData` and its `Parcelable` round trip,
 * plus the string lookups on `PostItemType` and `StatusLive`. The JSON holds one CUSTOM item and
 * one SPORT_LIVE item, with edge values such as a null `statusLive` and a false flag. Writing to a
 * `Parcel`, rewinding it and reading it back through `CREATOR` must give an equal tree.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OperateBeansTest {

    /** B8: an operate feed from the backend's JSON survives a Parcel round trip. */
    @Test
    fun operateFeedParsesAndRoundTrips() {
        // The second live entry has `statusLive` set to null and no teams, and `hiddenTitle` is
        // false, so the round trip must keep both absent and false values.
        val json = """{"version":"3","items":[
            {"title":"Top","type":"CUSTOM","position":1,"customData":{"rowCount":2,"hiddenTitle":false,
              "items":[{"id":"b1","title":"Cup","image":{"url":"http://img/b1.jpg","width":10},"deepLink":"app://b1"}]}},
            {"type":"SPORT_LIVE","liveList":[{"matchId":"m1","startTime":1700000000000,"statusLive":"Living",
              "team1":{"name":"Reds","isWinner":true},"team2":{"name":"Blues"},"isSubscribed":true},
              {"matchId":"m2","statusLive":null}]}]}"""
        val data = Gson().fromJson(json, MainOperateData::class.java)
        assertEquals(StatusLive.Living, data.items!![1].liveList!![0].statusLive)
        // A null `statusLive` in the JSON comes out as `UnLive` rather than null.
        assertEquals(StatusLive.UnLive, data.items!![1].liveList!![1].statusLive)

        val parcel = Parcel.obtain()
        data.writeToParcel(parcel, 0)
        // The parcel is rewound before reading; otherwise `createFromParcel` would start at the
        // end of what was written.
        parcel.setDataPosition(0)
        val copy = MainOperateData.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertEquals(data, copy)
        // `assertEquals(false, ...)` tells false apart from null, which a check that the value is
        // merely not true would miss.
        assertEquals(false, copy.items!![0].customData!!.hiddenTitle)
        assertEquals("http://img/b1.jpg", copy.items!![0].customData!!.items!![0].image!!.url)
        assertEquals(true, copy.items!![1].liveList!![0].team1!!.isWinner)
    }

    @Test
    fun postItemTypeAndStatusLiveRules() {
        assertEquals(PostItemType.SPORT_LIVE, PostItemType.fromValue("SPORT_LIVE"))
        // `fromValue` matches names exactly, so the lower-case form gives null.
        assertNull(PostItemType.fromValue("sport_live"))
        assertTrue(PostItemType.isTabOperatingType("SPORT_POST_LIST"))
        assertFalse(PostItemType.isTabOperatingType("SUBJECT"))
        // A null type is not a tab operating type.
        assertFalse(PostItemType.isTabOperatingType(null))
        assertTrue(PostItemType.isSubjectOrGridSubject("GRID_SUBJECT"))
        assertFalse(PostItemType.isSubjectOrGridSubject("subject"))
        // `fromString` is case-sensitive too, and an unmatched "living" falls back to `UnLive`.
        assertEquals(StatusLive.UnLive, StatusLive.fromString("living"))
        // Gson writes the enum as its quoted constant name.
        assertEquals("\"Living\"", Gson().toJson(StatusLive.Living))
    }
}
