/*
 * Stands in for the Mubert music API (MubertClient's BASE_URL), which can't be had. It answers the
 * requests that MubertApi makes, from the files it holds (stubs/mubert/):
 *   POST /v2/GetPlayMusic   {"data": <categories.json>}
 *   POST /v2/RequestTrack   {"data":{"tasks":[{task_id, task_status_code 1, download_link}]}}
 *   POST /v2/TrackStatus    {"data":{"tasks":[every task requested so far, status 2 (done)]}}
 *   GET  /tracks/<file>     a file of stubs/mubert/tracks/ (the generated track), looped by ffmpeg
 *                           (the setting ffmpeg.bin names it) to the duration that RequestTrack asked for
 * Each RequestTrack hands out the next file of tracks/ in turn. No API key is asked for. Anything
 * else answers 404. Point the client at it with the setting
 * MubertClient.BASE_URL_PROPERTY = baseUrl.
 */
package stubs.mubert

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class MubertStubServer(private val root: File = File("stubs/mubert")) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val tasks = mutableListOf<String>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/v2/"

    fun start(): MubertStubServer {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun trackFiles(): List<File> =
        File(root, "tracks").listFiles { f -> f.isFile }?.sortedBy { it.name }.orEmpty()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().decodeToString()
        when {
            path == "/v2/GetPlayMusic" ->
                json(exchange, "{\"data\":${File(root, "categories.json").readText()}}")
            path == "/v2/RequestTrack" -> {
                val seconds = Regex("\"duration\"\\s*:\\s*\"(\\d+)\"").find(body)?.groupValues?.get(1)
                val task = synchronized(tasks) {
                    val file = trackFiles()[tasks.size % trackFiles().size].name + (seconds?.let { "?seconds=$it" } ?: "")
                    taskJson("task${tasks.size + 1}", 1, file).also { tasks += file }
                }
                json(exchange, "{\"data\":{\"tasks\":[$task]}}")
            }
            path == "/v2/TrackStatus" -> {
                val all = synchronized(tasks) {
                    tasks.mapIndexed { i, name -> taskJson("task${i + 1}", 2, name) }
                }
                json(exchange, all.joinToString(",", "{\"data\":{\"tasks\":[", "]}}"))
            }
            path.startsWith("/tracks/") -> {
                val file = File(root, "tracks/" + path.removePrefix("/tracks/"))
                val seconds = exchange.requestURI.query?.removePrefix("seconds=")?.toIntOrNull()
                if (file.isFile && file.parentFile == File(root, "tracks")) {
                    send(exchange, 200, seconds?.let { looped(file, it) } ?: file.readBytes(), "audio/mpeg")
                } else {
                    send(exchange, 404, ByteArray(0), "text/plain")
                }
            }
            else -> send(exchange, 404, ByteArray(0), "text/plain")
        }
    }

    /** The file played over and over for [seconds] s (its samples counted, so no gap at a loop's end), as a low-bitrate mp3. */
    private fun looped(file: File, seconds: Int): ByteArray {
        val process = ProcessBuilder(System.getProperty("ffmpeg.bin", "ffmpeg"), "-v", "error", "-stream_loop", "-1",
            "-i", file.path, "-af", "asetpts=N/SR/TB", "-t", "$seconds", "-b:a", "32k", "-f", "mp3", "-")
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        return process.inputStream.readBytes().also { process.waitFor() }
    }

    private fun taskJson(id: String, status: Int, file: String): String =
        "{\"task_id\":\"$id\",\"task_status_code\":$status,\"task_status_text\":\"" +
            (if (status == 2) "done" else "in progress") +
            "\",\"download_link\":\"http://127.0.0.1:${server.address.port}/tracks/$file\"}"

    private fun json(exchange: HttpExchange, body: String) =
        send(exchange, 200, body.toByteArray(), "application/json")

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }
}
