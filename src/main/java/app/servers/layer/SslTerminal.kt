/*
 * Writes outgoing bytes to an SSL socket, with a mutex so concurrent coroutine sends do not
 * interleave. The socket must be assigned before send is called.
 */
package app.servers.layer

import app.dns.ConnectionContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.nio.ByteBuffer
import javax.net.ssl.SSLSocket

class SslTerminal (parent: ConnectionContext) : Layer(parent) {
    val mutex = Mutex()
    lateinit var socket : SSLSocket
    internal suspend fun send ( buffer: ByteBuffer) {
        mutex.withLock {
            socket.outputStream.write(buffer.array(),0,buffer.limit())
        }
    }

}
