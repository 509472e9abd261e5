/*
 * Tests CommonTagView.bind with CornerBadge values. A text badge shows only its text in its color,
 * and an icon badge shows only the icon, with its URL kept as the view's tag. An unknown type
 * leaves the view as the last bind left it, and an icon badge with no icon hides the whole tag.
 */
package com.transsion.baseui.widget

import android.graphics.Color
import android.view.View
import com.transsion.baselib.db.download.CornerBadge
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommonTagViewTest {

    @Test
    fun aCornerBadgeShowsItsTextOrIconAndAnUnknownTypeChangesNothing() {
        val tag = CommonTagView(RuntimeEnvironment.getApplication())
        // No text and no icon: the tag is hidden.
        assertEquals(View.GONE, tag.visibility)

        // A type-1 badge with the text NEW. The last value, 00FF00, becomes the text color and
        // reads back as Color.GREEN. FF0000 is not checked here.
        tag.bind(CornerBadge(1, "NEW", null, "FF0000", null, "00FF00"))
        assertEquals(View.VISIBLE, tag.visibility)
        assertEquals("NEW", tag.getTextView().text.toString())
        assertEquals(Color.GREEN, tag.getTextView().currentTextColor)
        assertEquals(View.GONE, tag.getIconView().visibility)

        tag.bind(CornerBadge(2, null, "https://img.example/vip.png"))
        assertEquals(View.VISIBLE, tag.getIconView().visibility)
        assertEquals(View.GONE, tag.getTextView().visibility)
        assertEquals("https://img.example/vip.png", tag.getIconView().tag)

        // Type 9 is not handled, so the icon from the previous bind stays visible and the text is
        // not shown.
        tag.bind(CornerBadge(9, "ignored", null))
        assertEquals(View.VISIBLE, tag.getIconView().visibility)

        // An icon badge without an icon leaves nothing to show.
        tag.bind(CornerBadge(2, "text", null))
        assertEquals(View.GONE, tag.visibility)
    }
}
