// Stand-in for the provider's servers, which can't be had here. On port 443 of each loopback address that the
// hosts file beside it names, over TLS, it serves the two lists kept beside it (any other path gets 404) and is
// the SSTP VPN server: MS-SSTP carrying PPP, LCP asking for PAP, PAP against the users it is given, an address
// by IPCP, the Call Connected binding checked, echo answered. Each session's outcome is kept for tests to read.
package standin

import java.io.Closeable
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread

private const val LCP = 0xC021
private const val PAP = 0xC023
private const val IPCP = 0x8021

class ProviderServer(private val users: Map<String, String>) : Closeable {
    /** One SSTP session as this server saw it. */
    class Session {
        @Volatile var user: String? = null
        @Volatile var address: String? = null
        @Volatile var bindingValid = false
        @Volatile var disconnected = false
        @Volatile var ended = false
    }

    val sessions = CopyOnWriteArrayList<Session>()
    /** While false, the lists get 404, as from a list server that fails. */
    @Volatile var listsServed = true
    private val password = "changeit".toCharArray()
    private val keyStore = KeyStore.getInstance("PKCS12").apply { FileInputStream("target/stub-keystore.p12").use { load(it, password) } }
    private val certificateHash = MessageDigest.getInstance("SHA-256").digest(keyStore.getCertificate("stub").encoded)
    private val servers: List<ServerSocket>

    init {
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        // Robolectric puts Conscrypt first, and the JDK's own TLS server can't start beside it
        val tls = SSLContext.getInstance("TLS", "Conscrypt").apply { init(keys.keyManagers, null, null) }
        servers = File("stubs/servers/hosts").readLines().filter { it.isNotBlank() }.map {
            tls.serverSocketFactory.createServerSocket(443, 50, InetAddress.getByName(it.substringBefore(" ")))
        }
        servers.forEach { server ->
            thread(isDaemon = true) {
                while (!server.isClosed) {
                    val socket = runCatching { server.accept() }.getOrNull() ?: continue
                    // A latency probe closes at once: its handshake fails here and nothing else is touched
                    thread(isDaemon = true) { socket.use { runCatching { serve(DataInputStream(it.getInputStream()), it.getOutputStream()) } } }
                }
            }
        }
    }

    override fun close() = servers.forEach { it.close() }

    private fun serve(input: DataInputStream, output: OutputStream) {
        val request = StringBuilder()
        while (!request.endsWith("\r\n\r\n")) request.append(input.readByte().toInt().toChar())
        val (method, path) = request.split(" ")
        val list = File("stubs/servers/" + path.removePrefix("/repository/"))
        when {
            method == "SSTP_DUPLEX_POST" -> {
                output.write("HTTP/1.1 200 OK\r\nContent-Length: 18446744073709551615\r\n\r\n".toByteArray())
                val session = Session().also { sessions += it }
                try {
                    sstp(input, output, session)
                } finally {
                    session.ended = true
                }
            }
            method == "GET" && listsServed && path in listOf("/repository/dnslist", "/repository/dnsserverlist") ->
                output.write("HTTP/1.1 200 OK\r\nContent-Length: ${list.length()}\r\nConnection: close\r\n\r\n".toByteArray() + list.readBytes())
            else -> output.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
        }
    }

    private fun sstp(input: DataInputStream, output: OutputStream, session: Session) {
        val nonce = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val address = byteArrayOf(10, 8, 0, (1 + sessions.size).toByte())
        while (true) {
            val header = ByteArray(4).also { input.readFully(it) }
            val packet = ByteArray((((header[2].toInt() and 0x0F) shl 8) or (header[3].toInt() and 0xFF)) - 4)
            input.readFully(packet)
            if (header[1].toInt() == 1) {
                // Call Abort (5) falls through unanswered and the call goes on, whereas under
                // MS-SSTP a peer receiving it tears the call down.
                when (ByteBuffer.wrap(packet).short.toInt()) {
                    // Call Connect Request: the Ack with a Crypto Binding Request for SHA-256, then LCP asking for PAP
                    1 -> {
                        // The request's attributes are not read: the Ack goes out whatever
                        // protocol it names, where MS-SSTP Naks an unsupported one.
                        control(output, 2, byteArrayOf(0, 4, 0, 40, 0, 0, 0, 2) + nonce)
                        ppp(output, LCP, 1, 1, byteArrayOf(3, 4, 0xC0.toByte(), 0x23))
                    }
                    4 -> session.bindingValid = validBinding(header + packet, nonce)
                    6 -> {
                        session.disconnected = true
                        control(output, 7, ByteArray(0))
                        return
                    }
                    8 -> control(output, 9, ByteArray(0))
                }
                continue
            }
            val protocol = ByteBuffer.wrap(packet).getShort(2).toInt() and 0xFFFF
            val code = packet[4].toInt()
            val id = packet[5]
            val data = packet.copyOfRange(8, packet.size)
            when (protocol) {
                // Only Configure-Request and Echo-Request get answers, each acked with its data as
                // sent; RFC 1661 has a peer Nak or Reject options it won't accept and ack a
                // Terminate-Request, which here goes unanswered.
                LCP -> if (code == 1) ppp(output, LCP, 2, id, data) else if (code == 9) ppp(output, LCP, 10, id, data)
                PAP -> {
                    val user = String(data, 1, data[0].toInt())
                    if (users[user] == String(data, 2 + user.length, data[1 + user.length].toInt())) {
                        session.user = user
                        ppp(output, PAP, 2, id, byteArrayOf(0))
                        ppp(output, IPCP, 1, 1, byteArrayOf(3, 6, 10, 8, 0, 1))
                    } else {
                        ppp(output, PAP, 3, id, byteArrayOf(0))
                    }
                }
                // The requested address is taken from fixed bytes, as if IP-Address were the first
                // option, while RFC 1332 has each option parsed.
                IPCP -> if (code == 1 && data.copyOfRange(2, 6).contentEquals(address)) {
                    session.address = InetAddress.getByAddress(address).hostAddress
                    ppp(output, IPCP, 2, id, data)
                } else if (code == 1) {
                    ppp(output, IPCP, 3, id, byteArrayOf(3, 6) + address)
                }
            }
        }
    }

    /** MS-SSTP 3.2.5.2: the nonce and certificate hash, and the compound MAC under the CMK of an all-zero HLAK. */
    private fun validBinding(message: ByteArray, nonce: ByteArray): Boolean {
        val hmac = { key: ByteArray, data: ByteArray -> Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data) }
        val cmk = hmac(ByteArray(32), "SSTP inner method derived CMK".toByteArray() + byteArrayOf(32, 0, 1))
        return message.size == 112 && message.copyOfRange(16, 48).contentEquals(nonce) &&
            message.copyOfRange(48, 80).contentEquals(certificateHash) &&
            hmac(cmk, message.copyOf().also { it.fill(0, 80, 112) }).contentEquals(message.copyOfRange(80, 112))
    }

    private fun control(output: OutputStream, type: Int, attribute: ByteArray) {
        val length = 8 + attribute.size
        output.write(ByteBuffer.allocate(length).put(0x10).put(1).putShort(length.toShort()).putShort(type.toShort())
            .putShort(if (attribute.isEmpty()) 0 else 1).put(attribute).array())
    }

    private fun ppp(output: OutputStream, protocol: Int, code: Int, id: Byte, data: ByteArray) {
        val length = 12 + data.size
        output.write(ByteBuffer.allocate(length).put(0x10).put(0).putShort(length.toShort()).putShort(0xFF03.toShort())
            .putShort(protocol.toShort()).put(code.toByte()).put(id).putShort((4 + data.size).toShort()).put(data).array())
    }
}
