/*
 * Checks that a `Subject` parsed by Gson, with a null `subjectType`, a zero cover width and nested
 * trailer and explains, survives a `Parcel` write, rewind and `CREATOR` read as an equal object.
 */
package com.transsion.livesports.bean

import android.os.Parcel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubjectParcelTest {

    @Test
    fun subjectFromJsonSurvivesParcel() {
        // The zero width and the explicit null are edge values that the copy must keep exactly, as
        // the last two assertions check.
        val json = """{"subjectId":"s1","title":"Final","cover":{"url":"http://img/c.jpg","width":0},
            "subjectType":null,"builtIn":true,"trailer":{"url":"http://v/t.mp4"},
            "explains":[{"text":"HD","color":"#fff"}],"durationSeconds":90}"""
        val subject = Gson().fromJson(json, Subject::class.java)
        assertEquals(90, subject.durationSeconds)

        val parcel = Parcel.obtain()
        subject.writeToParcel(parcel, 0)
        // The parcel is rewound so that reading starts from the first value written.
        parcel.setDataPosition(0)
        val copy = Subject.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertEquals(subject, copy)
        assertEquals(0, copy.cover?.width)
        assertEquals(null, copy.subjectType)
    }
}
