package app.servers.layer

import app.dns.ConnectionContext

/** The base of the tunnel's layers: each holds the connection it belongs to. */
open class Layer(val parent: ConnectionContext)
