/*
 * Runs DomainChecker.checkDomains on the plain JVM against a StubServer on a free port, plus URLs
 * on ports 1 and 2 that the tests treat as unreachable. The cases show that the current URL is
 * tried first and then the list in order. Each unreachable URL is listed once in the failures.
 */
package com.lorsario.xiangcai.utils

import com.lorsario.xiangcai.server.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.net.ServerSocket

class DomainCheckerTest {
    /**
     * Opening and closing a socket on port 0 borrows a free port number for the server.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val live = "http://127.0.0.1:$port/"
    private val dead = "http://127.0.0.1:1/"
    private val server = StubServer(port)

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.stop()

    @Test
    fun reachableCurrentWinsWithNoFailures() {
        val result = runBlocking { DomainChecker.checkDomains(listOf(dead, live), live) }
        assertEquals(DomainChecker.Result(live, emptyList()), result)
    }

    @Test
    fun deadCurrentIsReportedAndNextReachableChosen() {
        val result = runBlocking { DomainChecker.checkDomains(listOf(dead, "http://127.0.0.1:2/", live), dead) }
        // dead is the current URL and also first in the list, yet it appears only once in the
        // failures.
        assertEquals(DomainChecker.Result(live, listOf(dead, "http://127.0.0.1:2/")), result)
    }

    @Test
    fun noneReachable() {
        val result = runBlocking { DomainChecker.checkDomains(listOf(dead), "http://127.0.0.1:2/") }
        assertEquals(DomainChecker.Result(null, listOf("http://127.0.0.1:2/", dead)), result)
    }
}
