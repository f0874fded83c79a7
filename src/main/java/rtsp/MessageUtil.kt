/*
 * Parses and names RTSP protocol elements. A method's number is its position in the alphabetical
 * list plus one. Each header parser must match the whole text, or it throws ParserError. AuthInfo
 * turns a parsed challenge plus the URI's user info into a Basic or Digest Authorization header.
 */
package rtsp

import android.net.Uri
import android.util.Base64
import parsing.ParserError
import java.security.MessageDigest
import java.util.regex.Pattern

/** RTSP 1.0 (RFC 2326) message syntax. Methods are numbered 1 to 12 in alphabetical order; 0 is unknown. */
object MessageUtil {
    /**
     * Captures the three-digit status code and the reason phrase; "RTSP/1.0 200 OK" gives 200 and
     * OK.
     */
    @JvmField
    val statusLinePattern: Pattern = Pattern.compile("RTSP/1\\.0 (\\d{3}) (.*)")

    @JvmField
    val requestLinePattern: Pattern = Pattern.compile("([A-Z_]+) (\\S+) RTSP/1\\.0")

    @JvmField
    val lineBreak = "\r\n"

    private val METHODS = listOf(
        "ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE", "PLAY", "PLAY_NOTIFY", "RECORD",
        "REDIRECT", "SETUP", "SET_PARAMETER", "TEARDOWN"
    )
    private val SESSION = Pattern.compile("([\\w$\\-.+]+)(?:;\\s?timeout=(\\d+))?")
    private val AUTH = Pattern.compile("(Basic|Digest) (.*)")
    private val AUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"")

    /**
     * The inverse of parseMethod for 1 to 12, e.g. 2 gives DESCRIBE. A 0 or out-of-range number
     * throws IndexOutOfBoundsException.
     */
    @JvmStatic
    fun methodName(method: Int): String = METHODS[method - 1]

    /**
     * Matching is case-sensitive. An unknown name gives 0 because indexOf returns -1; OPTIONS
     * gives 4.
     */
    @JvmStatic
    fun parseMethod(name: String): Int = METHODS.indexOf(name) + 1

    /** The methods of a Public header (RFC 2326 §12.28); none when there is no header. */
    @JvmStatic
    fun parsePublicHeader(header: String?): List<Int> =
        header?.split(",")?.map { parseMethod(it.trim()) } ?: emptyList()

    @JvmStatic
    fun parseUserInfo(uri: Uri): UserInfo? {
        val info = uri.userInfo ?: return null
        // Splits at the first colon, so the password may contain colons; with no colon the
        // password is empty.
        return UserInfo(info.substringBefore(':'), info.substringAfter(':', ""))
    }

    /** A WWW-Authenticate header: scheme 1 is Basic, 2 Digest (RFC 2617). */
    @JvmStatic
    fun parseAuthHeader(header: String): AuthInfo {
        val matcher = AUTH.matcher(header)
        if (!matcher.matches()) throw ParserError.create("Invalid WWW-Authenticate header $header", null)
        val params = HashMap<String, String>()
        val param = AUTH_PARAM.matcher(matcher.group(2))
        // Only quoted name="value" pairs are collected, and a later duplicate name overwrites an
        // earlier one.
        while (param.find()) params[param.group(1)] = param.group(2)
        // Any scheme other than Basic must be Digest, because the pattern allows only those two. A
        // missing realm or nonce becomes an empty string.
        return AuthInfo(
            if (matcher.group(1) == "Basic") 1 else 2, params["realm"] ?: "", params["nonce"] ?: "",
            params["opaque"]
        )
    }

    /** A Session header (RFC 2326 §12.37); the timeout is 60 s when it has none. */
    @JvmStatic
    fun parseSessionHeader(header: String): Session {
        val matcher = SESSION.matcher(header)
        if (!matcher.matches()) throw ParserError.create("Invalid Session header $header", null)
        // The timeout is given in seconds and stored in milliseconds: "abc;timeout=30" gives
        // 30000, and plain "abc" gives 60000.
        return Session(matcher.group(1), (matcher.group(2)?.toLong() ?: 60) * 1000)
    }
}

class UserInfo(val username: String, val password: String)

class Session(val id: String, val timeoutMs: Long)

/** An authentication challenge and the Authorization header that answers it. */
class AuthInfo(val scheme: Int, val realm: String, val nonce: String, val opaque: String?) {
    fun authorization(user: UserInfo, method: Int, uri: Uri): String {
        if (scheme == 1) {
            return "Basic " + Base64.encodeToString("${user.username}:${user.password}".toByteArray(), Base64.NO_WRAP)
        }
        fun md5(text: String) =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
        val ha1 = md5("${user.username}:$realm:${user.password}")
        // The Digest response without qop is the MD5 of HA1, the nonce and the MD5 of method and
        // URI, each written as lowercase hex.
        val response = md5("$ha1:$nonce:" + md5("${MessageUtil.methodName(method)}:$uri"))
        return "Digest username=\"${user.username}\", realm=\"$realm\", nonce=\"$nonce\", uri=\"$uri\", " +
            "response=\"$response\"" + (if (opaque == null) "" else ", opaque=\"$opaque\"")
    }
}
