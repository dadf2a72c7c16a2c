// Stand-in for the passport account server: sign-in by password, tokens, sign-out, GeeTest risk
// verification, feature switches and event upload, sign-in by auth ticket and by Google / Facebook /
// Twitter token, reactivation, the account server's guest login and its token check, over HTTP on 127.0.0.1 (ephemeral port).
// Accounts come from stubs/passport/seed.json; their "flags" make them answer with a captcha,
// risk verification, real-name check, ban or deleting state. Reached through TorvoVexInfo's hosts.
// It also serves the web host's pages (stubs/passport/web) that the SDK's web flows load, and the
// Twitter sign-in page's authorization (twitter/authorize: the provider's token for a Twitter name).
package stubs.passport

import com.geetest.captcha.GTCaptcha
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class PassportServer(seed: File = File("stubs/passport/seed.json")) {
    private val pages = File(seed.parentFile, "web")
    private class Answer(val retcode: Int, val message: String = "OK", val data: Any? = null, val headers: Map<String, String> = emptyMap())
    private class Issued(val aid: String, val type: Int)

    private val seedJson = JSONObject(seed.readText())
    private val accounts = seedJson.getJSONArray("accounts").let { a -> MutableList(a.length()) { a.getJSONObject(it) } }
    private val tokens = ConcurrentHashMap<String, Issued>()
    private val captchaSessions = ConcurrentHashMap<String, String>()
    private val sessionTickets = ConcurrentHashMap<String, String>()
    private val riskTickets = ConcurrentHashMap<String, Boolean>()
    private val realNameTickets = ConcurrentHashMap<String, Boolean>()
    private val reactivateTickets = ConcurrentHashMap<String, JSONObject>()
    private val authTickets = ConcurrentHashMap<String, JSONObject>()
    private val guests = ConcurrentHashMap<String, String>()
    /** The token last issued to each guest uid. */
    private val guestTokens = ConcurrentHashMap<String, String>()
    /** Risk tickets by the account and action they were issued for; the pairs whose check passed. */
    private val riskScopes = ConcurrentHashMap<String, String>()
    private val passedRisk = ConcurrentHashMap.newKeySet<String>()
    private val providerTokens = ConcurrentHashMap<String, Triple<String, String, String?>>()

    /** The events uploaded so far, each as the SDK sent it. */
    val events = CopyOnWriteArrayList<JSONObject>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    fun start(): PassportServer = apply {
        server.createContext("/") {
            try {
                handle(it)
            } catch (e: Exception) {
                reply(it, 500, e.toString())
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The user finished the risk-verification or real-name web page for this ticket. */
    fun passWebTicket(ticket: String) {
        riskTickets.computeIfPresent(ticket) { _, _ -> true }
        realNameTickets.computeIfPresent(ticket) { _, _ -> true }
    }

    /** Another app, signed in as this account, asks for a ticket the game can sign in with. */
    fun authTicket(aid: String): String = id("au_").also { authTickets[it] = accounts.first { a -> a.getString("aid") == aid } }

    /** The provider ("gl", "fb", "tw") signs its user in (an e-mail if it shares one): the token it gives the game. */
    fun thirdPartyToken(type: String, user: String, email: String?): String = id("${type}_").also { providerTokens[it] = Triple(type, user, email) }

    private fun handle(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().decodeToString()
        val query = ex.requestURI.rawQuery?.split("&")?.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        } ?: emptyMap()
        val h = { name: String -> ex.requestHeaders.getFirst(name) }
        val cookie = h("Cookie")?.split(";")?.associate { it.substringBefore("=").trim() to it.substringAfter("=") } ?: emptyMap()
        val path = ex.requestURI.path.trimStart('/')
        if (path == "report/upload") return upload(ex, body)
        if (path.endsWith(".html")) return page(ex, path.substringAfterLast('/'))
        val json = if (body.isEmpty()) JSONObject() else JSONObject(body)
        if (path == "guest/login") return reply(ex, 200, guest(json).toString())
        val answer = if (ex.requestMethod == "POST" && query["sign"] != sha256(body)) Answer(-1, "bad sign") else when (path) {
            "account/login_by_password" -> signIn(json, h)
            "account/reactivate" -> reactivate(json.optString("action_ticket"), h)
            "account/login_by_auth_ticket" -> json.optString("ticket").let { t ->
                authTickets[t]?.let { acc -> challenge(acc, h) ?: signedIn(acc).also { authTickets.remove(t) } } ?: invalid()
            }
            "account/login_by_thirdparty" -> thirdParty(json, h)
            "account/logout" -> json.getJSONObject("token").getString("token")
                .let { if (tokens[it]?.type == 1 && tokens.remove(it) != null) Answer(0) else invalid() }
            "token/verify_stoken" -> account(cookie["stoken"], 1, cookie["stuid"])
                ?.takeIf { it.getString("mid") == cookie["mid"] }
                ?.let { Answer(0, data = JSONObject().put("user_info", userInfo(it))) } ?: invalid()
            "token/verify_cookie_token" -> account(cookie["cookie_token"], 4, cookie["account_id"])?.let { Answer(0) } ?: invalid()
            "token/verify_guest" -> if (guestTokens[json.optString("uid")] == json.optString("token")) Answer(0, data = JSONObject()) else invalid()
            "token/verify_ltoken" -> account(cookie["ltoken"], 2, cookie["ltuid"])?.let { Answer(0) } ?: invalid()
            "token/action_ticket" -> account(json.optString("stoken"), 1, json.optString("uid"))?.let {
                Answer(0, data = JSONObject().put("ticket", id("at_")).put("user_info", userInfo(it)))
            } ?: invalid()
            "token/by_game_token" -> accounts.firstOrNull {
                it.getString("aid") == json.optString("account_id") && it.optString("game_token") == json.optString("game_token")
            }?.let { exchange(it, json.getJSONArray("dst_token_types"), null) } ?: invalid()
            "token/by_stoken" -> account(cookie["stoken"], 1, null)
                ?.let { exchange(it, json.getJSONArray("dst_token_types"), cookie["stoken"]) } ?: invalid()
            "risk/create_captcha" -> json.optString("ticket").takeIf { riskTickets.containsKey(it) }?.let { ticket ->
                Answer(0, data = challenge().also { sessionTickets[it.getString("session_id")] = ticket })
            } ?: Answer(-1, "no such ticket")
            "risk/check_captcha" -> json.optString("ticket").takeIf { solved(json.optString("check_data")) == it }
                ?.let { riskTickets[it] = true; Answer(0) } ?: Answer(-3102, "captcha failed")
            "web/pass_ticket" -> query["ticket"]?.let { passWebTicket(it); Answer(0) }
            "twitter/authorize" -> query["user"]?.takeIf { it.isNotBlank() }
                ?.let { Answer(0, data = JSONObject().put("access_token", thirdPartyToken("tw", it, null))) } ?: Answer(-1, "no user")
            "switch/status" -> Answer(0, data = JSONObject().put("switch_status_map", seedJson.getJSONObject("switches")))
            else -> null
        }
        if (answer == null) return reply(ex, 404, "")
        answer.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        reply(ex, 200, JSONObject().put("retcode", answer.retcode).put("message", answer.message).put("data", answer.data ?: JSONObject.NULL).toString())
    }

    /** The web host's pages: the Twitter sign-in page, and one account page for the other flows. */
    private fun page(ex: HttpExchange, name: String) {
        val file = when (name) {
            "sdkTwitterPlatformLogin.html" -> "twitter.html"
            in ACCOUNT_PAGES -> "account.html"
            else -> return reply(ex, 404, "")
        }
        ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        reply(ex, 200, File(pages, file).readText())
    }

    private fun signIn(json: JSONObject, h: (String) -> String?): Answer {
        val name = decrypt(json.getString("account"))
        val acc = accounts.firstOrNull { it.optString("email") == name || it.optString("account_name") == name }
            ?: return Answer(-3203, "account does not exist")
        if (acc.getString("password") != decrypt(json.getString("password"))) return Answer(-3208, "wrong account or password")
        return challenge(acc, h) ?: signedIn(acc)
    }

    /** The account server's guest login: the device's guest (one per device), when the params' "sign" matches them. */
    private fun guest(json: JSONObject): JSONObject {
        val sign = json.remove("sign")
        val plain = json.keys().asSequence().sorted().joinToString("&") { "$it=${json.get(it)}" }
        if (sign != sha256(plain) || json.optString("device").isEmpty()) return JSONObject().put("retcode", -1).put("message", "bad sign")
        val uid = guests.getOrPut(json.getString("device")) { "g${guests.size + 1}" }
        return JSONObject().put("retcode", 0).put("message", "OK")
            .put("data", JSONObject().put("uid", uid).put("token", id("gt_").also { guestTokens[uid] = it }).put("country", "US"))
    }

    /** An existing account bound to the provider's user or sharing its e-mail, else a new account for that user. */
    private fun thirdParty(json: JSONObject, h: (String) -> String?): Answer {
        val type = json.optString("thirdparty_type")
        val (_, user, email) = providerTokens[json.optString("token")]?.takeIf { it.first == type } ?: return invalid()
        val known = accounts.firstOrNull { it.optString(type) == user } ?: accounts.firstOrNull { email != null && it.optString("email") == email }
        val acc = (known ?: (accounts.maxOf { it.getString("aid").toLong() } + 1).let { aid ->
            JSONObject().put("aid", "$aid").put("mid", "m$aid").put("email", email ?: "").also { accounts.add(it) }
        }).put(type, user)
        return challenge(acc, h)
            ?: signedIn(acc).apply { (data as JSONObject).put("action_type", if (known == null) "regist_by_third_party" else "login_by_third_party") }
    }

    /** Reactivating asks again for the risk and real-name checks the account's flags demand, then ends its deletion. */
    private fun reactivate(ticket: String, h: (String) -> String?): Answer {
        val acc = reactivateTickets[ticket] ?: return Answer(-1, "no such ticket")
        challenge(acc, h, reactivating = true)?.let { return it }
        reactivateTickets.remove(ticket)
        acc.put("flags", JSONArray(flags(acc) - "deleting"))
        return session(acc)
    }

    private fun flags(acc: JSONObject) = acc.optJSONArray("flags")?.let { f -> List(f.length()) { f.getString(it) } } ?: emptyList()

    /** The first check the account's flags ask for that this request has not passed, or null when none is left. */
    private fun challenge(acc: JSONObject, h: (String) -> String?, reactivating: Boolean = false): Answer? {
        val flags = flags(acc)
        if (!reactivating && "captcha" in flags && solved(h("x-rpc-aigis")) == null) {
            return Answer(-3101, "captcha required", headers = mapOf("x-rpc-aigis" to challenge().toString()))
        }
        val verifyType = if ("risk_geetest" in flags) 1 else if ("risk_web" in flags) 2 else 0
        val verified = h("x-rpc-verify")?.let { JSONObject(JSONObject(it).getString("verify_str")).getString("ticket") }
        val scope = "${acc.getString("aid")} reactivating=$reactivating"
        if (riskTickets[verified ?: ""] == true && riskScopes[verified] == scope) passedRisk.add(scope)
        if (verifyType != 0 && scope !in passedRisk) {
            val ticket = id("rt_").also { riskTickets[it] = false; riskScopes[it] = scope }
            val verifyStr = JSONObject().put("ticket", ticket).put("verify_type", verifyType).toString()
            return Answer(-3239, "new device, verify it is you", headers = mapOf("x-rpc-verify" to JSONObject().put("verify_str", verifyStr).toString()))
        }
        if ("realname" in flags && realNameTickets[h("x-rpc-real_name") ?: ""] != true) {
            return Answer(-3264, "real name required", headers = mapOf("x-rpc-real_name" to id("rn_").also { realNameTickets[it] = false }))
        }
        if ("protective_ban" in flags) return Answer(-3105, "protective ban: reset the password")
        if ("ban" in flags) return Answer(-3201, "this account has been suspended")
        if (!reactivating && "deleting" in flags) {
            return Answer(0, data = JSONObject().put("reactivate_action_ticket", id("ra_").also { reactivateTickets[it] = acc }))
        }
        return null
    }

    /** A session; an account flagged so, or without an e-mail, is asked to bind one. */
    private fun signedIn(acc: JSONObject) = session(acc).apply {
        if ("bind_email" in flags(acc) || acc.optString("email").isEmpty()) (data as JSONObject).put("bind_email_action_ticket", id("be_"))
    }

    private fun session(acc: JSONObject) =
        Answer(0, data = JSONObject().put("token", token(acc, 1)).put("user_info", userInfo(acc)))

    private fun exchange(acc: JSONObject, types: JSONArray, sToken: String?): Answer {
        val issued = JSONArray()
        for (i in 0 until types.length()) issued.put(token(acc, types.getInt(i)))
        if (sToken != null && (0 until types.length()).none { types.getInt(it) == 1 }) {
            issued.put(JSONObject().put("token_type", 1).put("token", sToken))
        }
        return Answer(0, data = JSONObject().put("tokens", issued).put("user_info", userInfo(acc)))
    }

    private fun token(acc: JSONObject, type: Int) =
        JSONObject().put("token_type", type).put("token", id("t${type}_").also { tokens[it] = Issued(acc.getString("aid"), type) })

    /** The account an issued token of this type belongs to, if it is the given one. */
    private fun account(token: String?, type: Int, aid: String?): JSONObject? = tokens[token]
        ?.takeIf { it.type == type && (aid == null || it.aid == aid) }?.let { t -> accounts.first { it.getString("aid") == t.aid } }

    private fun userInfo(acc: JSONObject) = JSONObject().put("aid", acc.getString("aid")).put("mid", acc.getString("mid"))

    private fun invalid() = Answer(-100, "token invalid")

    private fun challenge(): JSONObject {
        val session = id()
        captchaSessions[session] = id()
        return JSONObject().put("session_id", session).put("mmt_type", 1)
            .put("data", JSONObject().put("challenge", captchaSessions[session]).toString())
    }

    /** The ticket of a solved captcha answer "<session>;<base64 result>" (the session itself if it has none), or null. */
    private fun solved(answer: String?): String? {
        val session = answer?.substringBefore(";") ?: return null
        val result = try {
            JSONObject(String(Base64.getDecoder().decode(answer.substringAfter(";"))))
        } catch (e: Exception) {
            return null
        }
        val challenge = captchaSessions[session] ?: return null
        if (result.optString("challenge") != challenge || result.optString("validate") != GTCaptcha.validate(challenge)) return null
        captchaSessions.remove(session)
        return sessionTickets.remove(session) ?: session
    }

    private fun upload(ex: HttpExchange, body: String) {
        val h = ex.requestHeaders
        val md5 = MessageDigest.getInstance("MD5").digest(body.toByteArray()).joinToString("") { "%02x".format(it) }
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(REPORT_KEY.toByteArray(), "HmacSHA1")) }
        val signed = "POST\n${h.getFirst("CONTENT-MD5")}\n${h.getFirst("CONTENT-TYPE")}\n${h.getFirst("DATE")}\n${h.getFirst("cms-signature")}"
        val signature = mac.doFinal(signed.toByteArray()).joinToString("") { "%02x".format(it) }
        if (md5 != h.getFirst("CONTENT-MD5") || signature != h.getFirst("Authorization")) return reply(ex, 401, "")
        JSONArray(body).let { a -> repeat(a.length()) { events.add(a.getJSONObject(it)) } }
        reply(ex, 200, JSONObject().put("retcode", 0).toString())
    }

    private fun reply(ex: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray()
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    private fun decrypt(text: String): String {
        val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)))
        return String(Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, key) }.doFinal(Base64.getDecoder().decode(text)))
    }

    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun id(prefix: String = "") = prefix + UUID.randomUUID().toString().replace("-", "")

    private companion object {
        val ACCOUNT_PAGES = listOf("sdkForgotPassword", "sdkBindEmail", "sdkRiskVerify", "sdkRealName", "sdkEmailRegister").map { "$it.html" }

        /** The key the SDK's report uploads are signed with. */
        const val REPORT_KEY = "REPORT_SECRET_KEY_PLACEHOLDER"

        /** The private half of the key the SDK encrypts credentials with (RSAUtils). */
        const val PRIVATE_KEY =
            "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQDgLsp9eLgk+luT6sq/09iu2J4M4PLgoJ2Qm5Pqk43MYdTrdWnoQV89ZC4xzqj901FYqiWO9AMPkltL0gJbNyWHhxLTCCR/F2ZkZNq+Tm1KZALYdQ3gxqkoJ2ZJdSNQzqANFnGd7R46QvzKioui50lhwCcNPiX3lSpaQo9AkzUPMqmb0pfr254IR2yNFh893H8pKeLOijqa5Ly9IQiKBnM69S20Q1WtsJGD/pDlzN7iBZjeTJg25w2A8hkqOW/v3Gtvvlr/L3OQcQd4pFfTDixBVJlqSF7gG9a7xWhVBDRiuK6BtBbpuWhR0QiRoCKF41GswYAJKQz2Vj4NK+zOYiALAgMBAAECggEABYWkvDsSG7femjUK26qUTrFyqmUlTM4rNpz2cEbd+jGHHp0/4UljvXqvWDYiDudUViER/ffAIyaOQPH1cX/yvzT4pdUW0ECbZ5BEArMI2YlY62Vt7mIsvk32JL7enCA/n5yBaovxyV3NpamMlfpcSHmeT9YYXLhb/wKSGvUyHEn6rR0xeF3iik8S5CWIVi8q0LEJsxVgNhR1LOcn6kquO2ODU0lvegPGGZ+8t82c1B4EmCM/t5YQ9dIhYM0dwq1ccjex4ENZ/by6vMFCvBkbAea+g7LYYFnmG31oOwWoIsvIsiXRZ/q31PXhXoZTtaDqooCQxaGO25r+6KStMvnNgQKBgQD1kHNmaS0al84Pbt61/M8InOix3O3lgGkW7ZW+0eUbgeGO4PG5TgPY16vWJpFiqecjGvv4Jdaf+UQhi7rK//uYtsnV+EANsUE5e1TotAWFkDyIBR5J1MjQ//nKJXKMUZM+EDbG/BgmeTVl7Gsw6OGt9qje8xPpV6FlcDcT8jM6gQKBgQDptbnnunJMaYKTz1l6NDTvND+rkodGA24UgfXiZSUEnVlpEOMFZSNGgoPN3Zyo3xFDnDu7MdBqoUa66J38fdaHBLw9WrnR8pwe4o7GDANqwyX9L1kK4TFco3+K5cRARCi9MTrHOvuReVBNyXWbv3JJXSGb7tAP8hSo14HqYAtciwKBgGfmO318SNI0osIS5fZYRfzd7vK6iImPQGesFKzNQEPYO2hpsrz1zljkP9d3MBJv0tUeqLfAwsOjAvmyllEn5/sgc9utkuR4OCGrFizzZlaxxXrDt6IDfwg3Fig6mfHW3hbnY1Xj+g/lPvumAWCLWFlzwNW8QZN8OVSjGxq8YoKBAoGAP3KWhdKYNSZvzLD+Ga8Sr93/axTcpKVJvUeK+Wt8IUSWgW+UMmLCsOG95qXDYhUtGq3PiYJ8knY2PYfpXCLNmtouQHng+J5kw/29xQZ95v4T0iiIg+ue+wdoGM1H+iqG5NX4nx3kLhpBMtz+kMnovQILncm3spyF/1CCdJ6edwECgYAB/FxUejadXK2Vaaf94rFRomPVLPNiy4CgHYqZ+JEd2kRAoW/2pRIoZtHSfq7pYbjAIGrn60kopSmjtrWIVH4hCJDPW/xDtWbfbFdFaPebUfPUo/s9ti6I7ojAnN021X0enr9bcuq6QWHqKXhHJuQtn5tU4N+WzjMRC/c4ouNS7g=="
    }
}
