/*
 * Stands in for the AR effects cloud (the server behind the licence's arEffectsCloudUrl), which
 * can't be had. It serves, from the folders it holds (stubs/arcloud/effects/<name>/...):
 *   GET /effects           {"effects":[{"URL":".../zips/<name>.zip","Preview":...,"ETag":...,"type":...}]}
 *   GET /zips/<name>.zip   the folder <name> packed as a zip with <name>/ as its top entry
 *   GET /zips/<name>/preview.png   the folder's preview image (an art preview, or a placeholder: one solid shape)
 * Anything else answers 404. Point the client at it with the setting
 * EffectsRemoteDataSource.CLOUD_URL_PROPERTY = listUrl.
 */
package stubs.arcloud

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ArCloudStubServer(private val root: File = File("stubs/arcloud/effects")) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"
    val listUrl: String get() = "$baseUrl/effects"

    fun start(): ArCloudStubServer {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun effectDirs(): List<File> =
        root.listFiles { f -> f.isDirectory }?.sortedBy { it.name }.orEmpty()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            path == "/effects" -> send(exchange, 200, listJson().toByteArray(), "application/json")
            path.startsWith("/zips/") && path.endsWith(".zip") -> {
                val dir = File(root, path.removePrefix("/zips/").removeSuffix(".zip"))
                if (dir.isDirectory && dir.parentFile == root) {
                    send(exchange, 200, zip(dir), "application/zip")
                } else {
                    send(exchange, 404, ByteArray(0), "text/plain")
                }
            }
            path.startsWith("/zips/") && path.endsWith("/preview.png") -> {
                val preview = File(root, path.removePrefix("/zips/"))
                if (preview.isFile && preview.parentFile.parentFile == root) {
                    send(exchange, 200, preview.readBytes(), "image/png")
                } else {
                    send(exchange, 404, ByteArray(0), "text/plain")
                }
            }
            else -> send(exchange, 404, ByteArray(0), "text/plain")
        }
    }

    private fun listJson(): String = effectDirs().joinToString(",", "{\"effects\":[", "]}") { dir ->
        val eTag = dir.walkTopDown().filter { it.isFile }.sumOf { it.length() + it.lastModified() }
        "{\"URL\":\"$baseUrl/zips/${dir.name}.zip\",\"Preview\":\"$baseUrl/zips/${dir.name}/preview.png\"," +
            "\"ETag\":\"$eTag\",\"type\":\"mask\"}"
    }

    private fun zip(dir: File): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { out ->
            out.putNextEntry(ZipEntry("${dir.name}/"))
            out.closeEntry()
            dir.walkTopDown().filter { it.isFile }.forEach { file ->
                out.putNextEntry(ZipEntry("${dir.name}/" + file.relativeTo(dir).invariantSeparatorsPath))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
