package com.transsion.home.repository

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class RankListRepositoryTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun aTabGivesItsRankedSubjectsAndAnUnknownTabIsAFailure() = runBlocking {
        val tab = RankListRepository.getRankListTab("movie", "hot").getOrThrow()
        assertEquals("Hot movies", tab.title)
        assertEquals(listOf("Home pick 5", "Home pick 2", "Home pick 9"), tab.subjects.orEmpty().map { it.title })

        // Any code but "0" fails, with the backend's code in the message.
        val missing = RankListRepository.getRankListTab("movie", "weekly")
        assertTrue(missing.isFailure)
        assertTrue(missing.exceptionOrNull()!!.message!!.contains("code=400"))
    }
}
