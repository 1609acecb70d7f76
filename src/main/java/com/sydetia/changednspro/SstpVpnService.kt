/*
 * Runs an SSTP client over TLS to port 443 of the stored host, speaks PPP inside it to obtain an
 * address, then opens a VPN interface that routes only the two stored DNS servers. connect starts
 * negotiate on an IO coroutine and its finally always calls close. negotiate reads packets in a
 * loop, answering control messages and driving LCP, PAP and IPCP in turn; the IPCP ack sends Call
 * Connected and calls establish, whose coroutine copies interface packets into data frames while
 * negotiate writes incoming IP frames back. All sends go through the session's SslTerminal.
 */
package com.sydetia.changednspro

import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.preference.PreferenceManager
import app.dns.ConnectionContext
import app.dns.ServiceAction
import app.dns.TlsVersions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.DataInputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

// SSTP messages and attributes (MS-SSTP 2.2)
private const val CALL_CONNECT_REQUEST = 1
private const val CALL_CONNECT_ACK = 2
private const val CALL_CONNECT_NAK = 3
private const val CALL_CONNECTED = 4
private const val CALL_ABORT = 5
private const val CALL_DISCONNECT = 6
private const val CALL_DISCONNECT_ACK = 7
private const val ECHO_REQUEST = 8
private const val ECHO_RESPONSE = 9
private const val ENCAPSULATED_PROTOCOL_ID = 1
private const val CRYPTO_BINDING = 3
private const val CERT_HASH_SHA256 = 2

// PPP protocols (RFC 1661, 1334, 1332) and their codes
private const val IP = 0x0021
private const val LCP = 0xC021
private const val PAP = 0xC023
private const val IPCP = 0x8021
private const val CONFIGURE_REQUEST = 1
private const val CONFIGURE_ACK = 2
private const val CONFIGURE_NAK = 3
private const val TERMINATE_REQUEST = 5
private const val TERMINATE_ACK = 6
private const val LCP_ECHO_REQUEST = 9
private const val LCP_ECHO_REPLY = 10
private const val PAP_REQUEST = 1
private const val PAP_ACK = 2

/**
 * The local VPN that applies the DNS pair: an SSTP call to HOST carrying PPP, whose interface routes the two DNS
 * servers through the tunnel.
 */
class SstpVpnService : VpnService() {
    /**
     * The running session or null; connect sets it, and a disconnect or close of the current
     * session clears it.
     */
    private var session: ConnectionContext? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ServiceAction.ACTION_CONNECT.action -> if (session == null) connect()
            ServiceAction.ACTION_DISCONNECT.action -> {
                // close runs on an IO coroutine because it may send Call Disconnect; session is
                // cleared here first, so close's identity check fails and stopSelf comes from this
                // branch.
                session?.let { GlobalScope.launch(Dispatchers.IO) { close(it) } }
                session = null
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    private fun connect() {
        val ctx = ConnectionContext(PreferenceManager.getDefaultSharedPreferences(applicationContext))
        session = ctx
        GlobalScope.launch(Dispatchers.IO) {
            try {
                negotiate(ctx)
            } catch (e: Exception) {
            } finally {
                close(ctx)
            }
        }
    }

    /** Sets the call up and then carries it until it ends: returns when the peer ends it, PAP fails or no interface is had. */
    private suspend fun negotiate(ctx: ConnectionContext) {
        val plain = Socket()
        // protect keeps this socket out of the VPN, so SSTP traffic is not routed into the tunnel
        // it carries.
        protect(plain)
        plain.connect(InetSocketAddress(ctx.host, 443), 10000)
        // TLS is layered over the protected socket; the true flag closes the plain socket along
        // with the SSL one.
        val socket = (SSLSocketFactory.getDefault() as SSLSocketFactory).createSocket(plain, ctx.host, 443, true) as SSLSocket
        // No setting picks another protocol version, so the socket keeps the platform's default ones
        TlsVersions.tlsVersions[0]?.takeIf { it != "DEFAULT" }?.let { socket.enabledProtocols = arrayOf(it) }
        ctx.terminal.socket = socket
        val input = DataInputStream(socket.inputStream)
        ctx.terminal.send(ByteBuffer.wrap(("SSTP_DUPLEX_POST /sra_{BA195980-CD49-458b-9E23-C84EE0ADCD75}/ HTTP/1.1\r\n" +
                "Host: ${ctx.host}\r\nContent-Length: 18446744073709551615\r\n" +
                "SSTPCORRELATIONID: {${UUID.randomUUID()}}\r\n\r\n").toByteArray()))
        val reply = StringBuilder()
        // Reads one byte at a time up to the blank line ending the HTTP headers, so no SSTP bytes
        // that follow are consumed.
        while (!reply.endsWith("\r\n\r\n")) reply.append(input.readByte().toInt().toChar())
        if (!reply.startsWith("HTTP/1.1 200")) return
        sendControl(ctx, CALL_CONNECT_REQUEST, attribute(ENCAPSULATED_PROTOCOL_ID, byteArrayOf(0, 1)))

        // State carried across packets: the nonce from the ack, the address IPCP settles on, both
        // LCP directions, whether PAP went out, and the interface output once established.
        var nonce = ByteArray(32)
        var address = ByteArray(4)
        var lcpAcked = false
        var peerLcpAcked = false
        var papSent = false
        var tunnelOutput: FileOutputStream? = null
        while (true) {
            val header = ByteArray(4).also { input.readFully(it) }
            // The low 12 bits of bytes 2 and 3 give the length including the 4-byte header; e.g.
            // bytes 0x00 0x30 give 48, so 44 bytes are read.
            val packet = ByteArray((((header[2].toInt() and 0x0F) shl 8) or (header[3].toInt() and 0xFF)) - 4)
            input.readFully(packet)
            val buffer = ByteBuffer.wrap(packet)
            // Bit 0 of the second byte marks a control packet; anything else is data carrying one
            // PPP frame.
            if (header[1].toInt() and 1 == 1) {
                when (buffer.short.toInt()) {
                    CALL_CONNECT_ACK -> {
                        // The Crypto Binding Request attribute: reserved bytes and hash bitmask, then the nonce
                        nonce = packet.copyOfRange(12, 44)
                        ctx.callUp = true
                        sendPpp(ctx, LCP, CONFIGURE_REQUEST, 1, ByteArray(0))
                    }
                    CALL_DISCONNECT -> {
                        ctx.callUp = false
                        sendControl(ctx, CALL_DISCONNECT_ACK)
                        return
                    }
                    CALL_CONNECT_NAK, CALL_ABORT -> {
                        ctx.callUp = false
                        return
                    }
                    ECHO_REQUEST -> sendControl(ctx, ECHO_RESPONSE)
                }
                continue
            }
            // A PPP frame: address and control, protocol, then code, identifier, length and data
            val protocol = buffer.getShort(2).toInt() and 0xFFFF
            if (protocol == IP) {
                // The IP payload starts after the 4 bytes of address, control and protocol; before
                // the interface exists these packets are dropped.
                tunnelOutput?.write(packet, 4, packet.size - 4)
                continue
            }
            val code = packet[4].toInt()
            val id = packet[5]
            // Data runs from offset 8 to the PPP length plus the 4 leading bytes; e.g. a length of
            // 10 gives bytes 8 to 13, six bytes of options.
            val data = packet.copyOfRange(8, 4 + (buffer.getShort(6).toInt() and 0xFFFF))
            when (protocol) {
                LCP -> when (code) {
                    CONFIGURE_REQUEST -> {
                        sendPpp(ctx, LCP, CONFIGURE_ACK, id, data)
                        peerLcpAcked = true
                    }
                    CONFIGURE_ACK -> lcpAcked = true
                    // The reply puts a zero magic number in place of the peer's, then echoes the
                    // rest of its data.
                    LCP_ECHO_REQUEST -> sendPpp(ctx, LCP, LCP_ECHO_REPLY, id, ByteArray(4) + data.copyOfRange(4, data.size))
                    TERMINATE_REQUEST -> {
                        sendPpp(ctx, LCP, TERMINATE_ACK, id, ByteArray(0))
                        return
                    }
                }
                // Any PAP reply but an ack ends the session; an ack starts IPCP by requesting the
                // IP-Address option (type 3, length 6) with the address held so far.
                PAP -> if (code == PAP_ACK) sendPpp(ctx, IPCP, CONFIGURE_REQUEST, 1, byteArrayOf(3, 6) + address) else return
                IPCP -> when (code) {
                    CONFIGURE_REQUEST -> sendPpp(ctx, IPCP, CONFIGURE_ACK, id, data)
                    // The peer names the address to take in its IP-Address option
                    CONFIGURE_NAK -> {
                        address = data.copyOfRange(2, 6)
                        sendPpp(ctx, IPCP, CONFIGURE_REQUEST, (id + 1).toByte(), byteArrayOf(3, 6) + address)
                    }
                    CONFIGURE_ACK -> {
                        sendCallConnected(ctx, nonce)
                        // A null interface ends the session; otherwise incoming IP frames are
                        // written to it from here on.
                        val tunnel = establish(ctx, InetAddress.getByAddress(address)) ?: return
                        tunnelOutput = FileOutputStream(tunnel.fileDescriptor)
                    }
                }
            }
            // Checked after every non-IP PPP frame: once both LCP directions are acked, PAP goes
            // out exactly once.
            if (lcpAcked && peerLcpAcked && !papSent) {
                papSent = true
                val user = ctx.username.toByteArray()
                val password = ctx.password.toByteArray()
                // Each field is a length byte followed by its bytes, e.g. user "ab" gives 2, 'a',
                // 'b'.
                sendPpp(ctx, PAP, PAP_REQUEST, 1, byteArrayOf(user.size.toByte()) + user + password.size.toByte() + password)
            }
        }
    }

    /** The VPN interface with the PPP address and the DNS pair, routed through the tunnel; null where none is had. */
    private fun establish(ctx: ConnectionContext, address: InetAddress): ParcelFileDescriptor? {
        // Only a /32 for the PPP address and /32 routes to the two DNS servers are added, so other
        // traffic stays outside the tunnel.
        val builder = Builder().setSession(ctx.host).addAddress(address, 32)
        listOf(ctx.dns1, ctx.dns2).map { InetAddress.getByName(it) }.forEach { builder.addDnsServer(it).addRoute(it, 32) }
        // Builder.establish returns null when the app has not been prepared for VPN.
        val tunnel = builder.establish() ?: return null
        ctx.tunnel = tunnel
        // Copies each packet read from the interface into an IP frame until read returns -1 or
        // throws; errors end only this copier.
        GlobalScope.launch(Dispatchers.IO) {
            val input = FileInputStream(tunnel.fileDescriptor)
            val packet = ByteArray(1500)
            try {
                var length = input.read(packet)
                while (length >= 0) {
                    sendFrame(ctx, IP, packet, length)
                    length = input.read(packet)
                }
            } catch (e: Exception) {
            }
        }
        return tunnel
    }

    /** Ends the session once: Call Disconnect where a call is up, then the socket, the interface and the service. */
    private suspend fun close(ctx: ConnectionContext) {
        if (ctx.closed.getAndSet(true)) return
        // Only a call still up gets Call Disconnect; failures are ignored so the socket and
        // interface still close.
        if (ctx.callUp) runCatching { sendControl(ctx, CALL_DISCONNECT) }
        runCatching { ctx.terminal.socket.close() }
        runCatching { ctx.tunnel?.close() }
        // A session that ends by itself stops the service; a newer one keeps it
        withContext(Dispatchers.Main) {
            if (session === ctx) {
                session = null
                stopSelf()
            }
        }
    }

    /** Call Connected with the crypto binding of MS-SSTP 3.2.5.2: PAP gives no keys, so the HLAK is 32 zero bytes. */
    private suspend fun sendCallConnected(ctx: ConnectionContext, nonce: ByteArray) {
        // The first peer certificate of the TLS session is the one hashed into the binding.
        val certificate = ctx.terminal.socket.session.peerCertificates[0].encoded
        // The binding's 100 bytes: 4-byte hash type, 32-byte nonce, 32-byte certificate hash, then
        // 32 zero bytes that the compound MAC later fills.
        val binding = ByteBuffer.allocate(100).putInt(CERT_HASH_SHA256).put(nonce)
            .put(MessageDigest.getInstance("SHA-256").digest(certificate))
        val message = controlMessage(CALL_CONNECTED, attribute(CRYPTO_BINDING, binding.array()))
        val cmk = hmac(ByteArray(32), "SSTP inner method derived CMK".toByteArray() + byteArrayOf(32, 0, 1))
        // The compound MAC covers the whole message with its own field still zero
        hmac(cmk, message).copyInto(message, message.size - 32)
        ctx.terminal.send(ByteBuffer.wrap(message))
    }

    private fun hmac(key: ByteArray, data: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data)

    /**
     * A reserved zero byte, the id, a 2-byte length counting these 4 header bytes, then the value;
     * a 2-byte value gives length 6.
     */
    private fun attribute(id: Int, value: ByteArray): ByteArray =
        ByteBuffer.allocate(4 + value.size).put(0).put(id.toByte()).putShort((4 + value.size).toShort()).put(value).array()

    /**
     * 0x10, the control bit 1, the total length, the type and an attribute count of 0 or 1;
     * CALL_DISCONNECT alone is 8 bytes with count 0.
     */
    private fun controlMessage(type: Int, attribute: ByteArray): ByteArray =
        ByteBuffer.allocate(8 + attribute.size).put(0x10).put(1).putShort((8 + attribute.size).toShort())
            .putShort(type.toShort()).putShort(if (attribute.isEmpty()) 0 else 1).put(attribute).array()

    private suspend fun sendControl(ctx: ConnectionContext, type: Int, attribute: ByteArray = ByteArray(0)) =
        ctx.terminal.send(ByteBuffer.wrap(controlMessage(type, attribute)))

    /**
     * Code, identifier and a length counting these 4 bytes plus data; empty data gives length 4.
     */
    private suspend fun sendPpp(ctx: ConnectionContext, protocol: Int, code: Int, id: Byte, data: ByteArray) {
        val payload = ByteBuffer.allocate(4 + data.size).put(code.toByte()).put(id).putShort((4 + data.size).toShort()).put(data)
        sendFrame(ctx, protocol, payload.array(), payload.capacity())
    }

    /** An SSTP data packet holding one PPP frame. */
    private suspend fun sendFrame(ctx: ConnectionContext, protocol: Int, payload: ByteArray, length: Int) {
        // Byte 1 is 0, the data case of the control-bit test; FF 03 precede the protocol, so a
        // 1500-byte IP packet becomes a 1508-byte message.
        ctx.terminal.send(ByteBuffer.allocate(8 + length).put(0x10).put(0).putShort((8 + length).toShort())
            .putShort(0xFF03.toShort()).putShort(protocol.toShort()).put(payload, 0, length))
    }
}
