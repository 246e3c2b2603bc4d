/*
 * Stands in for the Giphy stickers API (GiphyClientProvider's BASE_URL), which can't be had. It
 * answers the requests that GiphyStickerApi makes, from the files it holds (stubs/giphy/):
 *   GET /v1/stickers/trending?offset&limit        every sticker of stickers.json, one page of it
 *   GET /v1/stickers/search?q&offset&limit        the stickers whose title holds q (any case)
 *   GET /gifs/<file>                              a file of stubs/giphy/gifs/ (preview and original)
 * A page is {"data":[{id, title, images:{fixed_height_small:{url}, original:{url}}}],
 * "pagination":{offset, total_count, count}}. The two API calls need an api_key (any value), else
 * 401. Anything else answers 404. Point the client at it with the setting
 * GiphyClientProvider.BASE_URL_PROPERTY = baseUrl.
 */
package stubs.giphy

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class GiphyStubServer(private val root: File = File("stubs/giphy")) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/v1/stickers/"

    fun start(): GiphyStubServer {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun stickers(): List<Map<String, String>> {
        val type = Types.newParameterizedType(List::class.java, Map::class.java)
        return Moshi.Builder().build().adapter<List<Map<String, String>>>(type)
            .fromJson(File(root, "stickers.json").readText()).orEmpty()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        when {
            path == "/v1/stickers/trending" || path == "/v1/stickers/search" -> {
                if (query["api_key"].isNullOrEmpty()) return send(exchange, 401, ByteArray(0), "text/plain")
                val q = query["q"].orEmpty()
                val found = stickers().filter { path.endsWith("trending") || it["title"].orEmpty().contains(q, true) }
                val offset = query["offset"]?.toIntOrNull() ?: 0
                val page = found.drop(offset).take(query["limit"]?.toIntOrNull() ?: 50)
                send(exchange, 200, pageJson(page, offset, found.size).toByteArray(), "application/json")
            }
            path.startsWith("/gifs/") -> {
                val file = File(root, "gifs/" + path.removePrefix("/gifs/"))
                if (file.isFile && file.parentFile == File(root, "gifs")) {
                    send(exchange, 200, file.readBytes(), "image/gif")
                } else {
                    send(exchange, 404, ByteArray(0), "text/plain")
                }
            }
            else -> send(exchange, 404, ByteArray(0), "text/plain")
        }
    }

    private fun pageJson(page: List<Map<String, String>>, offset: Int, total: Int): String {
        val gifs = "http://127.0.0.1:${server.address.port}/gifs/"
        return page.joinToString(",", "{\"data\":[", "]") { sticker ->
            val url = "{\"url\":\"$gifs${sticker["file"]}\"}"
            "{\"id\":\"${sticker["id"]}\",\"title\":\"${sticker["title"]}\"," +
                "\"images\":{\"fixed_height_small\":$url,\"original\":$url}}"
        } + ",\"pagination\":{\"offset\":$offset,\"total_count\":$total,\"count\":${page.size}}}"
    }

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }
}
