package com.lorsario.xiangcai.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import javax.imageio.ImageIO

/**
 * Stands in for the app's backend, which can't be had: a small HTTP server with in-memory state,
 * seeded afresh per instance, that computes every answer of the app's API from its input.
 */
class StubServer(private val port: Int) {
    /** The newest app version that app/version answers. */
    var version = "1.4.0"

    private class Script(val id: String, val tab: Int, val name: String, val intro: String, var likes: Int) {
        var follow = false
        var intimacy = 0
        val chat = ArrayList<Row>()
        val persona = mutableMapOf<String, String?>("name" to "我", "avatar" to null, "userBg" to null)
    }

    private class Row(val id: String, val role: Int, var msg: String?, val intimacy: Int)
    private class Reply(val code: Int, val msg: String, val data: Any?)

    private val gson = Gson()
    private var server: HttpServer? = null
    private val base = "http://127.0.0.1:$port/"

    private var loggedIn = true
    private val ownCode = "INVITE1"
    private val otherCodes = listOf("INVITE2", "INVITE3")
    private var filledCode = ""
    private var sent = 0
    private var reported = listOf<String>()
    private var popped: String? = null
    private val tabs = listOf(mapOf("id" to 1, "name" to "热门"), mapOf("id" to 2, "name" to "恋爱"))
    private val scripts = listOf(
        Script("1", 1, "雨夜侦探", "雨夜里，一桩旧案重新浮出水面。", 12),
        Script("2", 1, "星际旅人", "飞船迫降在一颗陌生的星球。", 30),
        Script("3", 2, "校园初恋", "开学第一天，你坐到了他的旁边。", 7),
        Script("4", 2, "古城来信", "一封没有署名的信，把你带回古城。", 21)
    ).associateBy { it.id }

    init {
        scripts.values.forEach { it.chat.add(Row("${it.id}-0", 1, "（${it.name}）${it.intro}你终于来了。", 0)) }
        // script 4 has a long history, so older pages can be loaded
        val long = scripts.getValue("4")
        for (i in 1..24) long.chat.add(Row("4-$i", i % 2, "古城往事第${i}段", 0))
    }

    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val p = parse(ex.requestURI.rawQuery) + parse(ex.requestBody.readBytes().toString(Charsets.UTF_8))
        try {
            when {
                path.startsWith("img/") -> send(ex, "image/png", png(path.removePrefix("img/").removeSuffix(".png")))
                path == "ranking" -> send(ex, "text/html; charset=utf-8", ranking().toByteArray())
                else -> {
                    val reply = api(path, p) ?: return send(ex, "text/plain", "not found".toByteArray(), 404)
                    send(ex, "application/json; charset=utf-8", gson.toJson(reply).toByteArray())
                }
            }
        } catch (e: Exception) {
            send(ex, "text/plain", e.toString().toByteArray(), 500)
        }
    }

    private fun ok(data: Any?) = Reply(0, "", data)
    private fun fail(msg: String, code: Int = 1) = Reply(code, msg, null)

    private fun api(path: String, p: Map<String, String>): Reply? {
        return when (path) {
            "" -> ok("ok")
            "user/info" -> if (loggedIn) ok(mapOf("email" to "demo@xiangcai.test", "modelCode" to "23", "modelName" to "剧情模式"))
                else fail("请先登录", 401)
            "user/logout" -> { loggedIn = false; ok(null) }
            "invite/info" -> ok(mapOf("invite_code" to filledCode))
            "invite/submit" -> {
                val code = p["code"].orEmpty().trim()
                when {
                    filledCode.isNotEmpty() -> fail("已填写过邀请码")
                    code == ownCode -> fail("不能填写自己的邀请码")
                    code !in otherCodes -> fail("邀请码不存在")
                    else -> { filledCode = code; ok(mapOf("invite_code" to code)) }
                }
            }
            "app/version" -> ok(mapOf("ver" to version, "download" to "${base}download/xiangcai-$version.apk", "forcedupdate" to 0))
            "home/category" -> ok(tabs)
            "home/scripts" -> ok(scripts.values.filter { it.tab.toString() == p["tabId"] }.map { bean(it) })
            "role/config" -> ok(mapOf("ranking" to true))
            "domain/report" -> {
                reported = p["domains"].orEmpty().split(",").filter { it.isNotBlank() }
                ok(reported)
            }
            "home/pop" -> { popped = p["ver"]; ok(mapOf("email" to p["email"], "show" to (p["ver"] != version))) }
            "vitality/detail" -> ok(mapOf("title" to "活跃度", "content" to "已发送${sent}条消息，活跃度${sent * 10}"))
            "script/tips" -> {
                val m = p["msg"].orEmpty().take(8).ifBlank { "这里" }
                ok(listOf("关于「$m」，再多说一点吧", "为什么是「$m」？", "「$m」让我想起了你"))
            }
            "script/rewrite" -> {
                val row = scripts.values.flatMap { it.chat }.firstOrNull { it.id == p["id"] } ?: return fail("消息不存在")
                val content = p["content"].orEmpty().trim()
                if (content.isEmpty()) return fail("请输入您要改写后的内容")
                row.msg = content
                ok(row)
            }
            else -> if (path.startsWith("script/")) scripts[p["scriptId"]]?.let { scriptApi(path, it, p) } ?: fail("剧本不存在")
                else null
        }
    }

    private fun scriptApi(path: String, script: Script, p: Map<String, String>): Reply? {
        val chat = script.chat
        return when (path) {
            "script/info" -> ok(bean(script))
            "script/user" -> ok(script.persona)
            "script/user/save" -> {
                val name = p["name"].orEmpty().trim()
                if (name.isEmpty()) return fail("请输入昵称")
                script.persona["name"] = name
                p["avatar"]?.let { script.persona["avatar"] = it }
                ok(script.persona)
            }
            "script/contact" -> ok(stage(script))
            "script/chat" -> {
                val end = p["before"]?.let { id -> chat.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: 0 } ?: chat.size
                ok(chat.subList(maxOf(0, end - 20), end).toList())
            }
            "script/send" -> {
                val msg = p["msg"]
                if (!msg.isNullOrBlank()) {
                    chat.add(Row(p["msgId"] ?: UUID.randomUUID().toString(), 0, msg, script.intimacy))
                    sent++
                }
                script.intimacy++
                val text = if (msg.isNullOrBlank()) "（${script.name}）故事继续，第${chat.size}幕开始了。"
                    else "（${script.name}）你说「$msg」，我记住了。"
                val row = Row(UUID.randomUUID().toString(), 1, text, script.intimacy)
                chat.add(row)
                ok(row)
            }
            "script/rebuild" -> {
                val i = chat.indexOfFirst { it.id == p["id"] }
                if (i < 0) return fail("消息不存在")
                val reply = chat.removeAt(i)
                val user = chat.getOrNull(i - 1)?.takeIf { it.role == 0 }
                if (user != null) chat.removeAt(i - 1)
                ok(user ?: Row(reply.id, reply.role, null, reply.intimacy))
            }
            "script/revoke" -> {
                val i = chat.indexOfFirst { it.id == p["id"] }
                if (i < 0) return fail("消息不存在")
                chat.subList(i, chat.size).clear()
                ok(null)
            }
            "script/clear" -> { chat.clear(); ok(null) }
            "script/like" -> {
                val like = p["like"] == "true"
                if (like != script.follow) script.likes += if (like) 1 else -1
                script.follow = like
                ok(mapOf("scriptId" to script.id, "isLike" to like))
            }
            else -> null
        }
    }

    private fun bean(s: Script) = mapOf(
        "id" to s.id, "name" to s.name, "intro" to s.intro, "img_url" to "${base}img/${s.id}.png",
        "smallUrl" to "${base}img/${s.id}.png", "follow" to if (s.follow) 1 else 0, "msg_num" to s.chat.size.toString()
    )

    private fun stage(s: Script): Map<String, Any> {
        val stage = minOf(s.intimacy / 10, 3)
        return mapOf("intimacy" to s.intimacy, "remainTime" to 0, "stage" to stage + 1,
            "stageName" to listOf("初识", "熟悉", "亲密", "挚爱")[stage])
    }

    private fun ranking(): String = scripts.values.sortedByDescending { it.likes }
        .joinToString("", "<html><body><h1>排行榜</h1><ol>", "</ol></body></html>") { "<li>${it.name} ${it.likes}</li>" }

    /** a 32x32 PNG of one colour, picked from the id */
    private fun png(id: String): ByteArray {
        val img = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.getHSBColor((id.hashCode() * 47 and 0xff) / 255f, 0.6f, 0.9f)
        g.fillRect(0, 0, 32, 32)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun parse(s: String?): Map<String, String> = s.orEmpty().split("&").filter { it.contains("=") }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    private fun send(ex: HttpExchange, type: String, body: ByteArray, status: Int = 200) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    companion object {
        /** Starts the server alone: port from args[0], default 18080. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 18080
            StubServer(port).start()
            println("StubServer on http://127.0.0.1:$port/")
        }
    }
}
