package com.pelvaro.wing.core.xmlclient.socketpool;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Idle sockets by key, several per key. The socket idle longest is taken first, so use rotates
 * through all of them and none sits idle long enough for the server to drop it.
 */
class Pooltable
{
    private Hashtable table; // keys are SocketKeys, values are Vectors of CitrixPooledSockets

    Pooltable(int initialCapacity, float loadFactor)
    {
        table = new Hashtable(initialCapacity, loadFactor);
    }

    synchronized void put(SocketKey key, CitrixPooledSocket socket)
    {
        Vector sockets = (Vector) table.get(key);
        if (sockets == null)
        {
            sockets = new Vector();
            table.put(key, sockets);
        }
        sockets.addElement(socket);
    }

    /**
     * Takes one socket for the key, or returns null when there is none.
     */
    synchronized Object remove(SocketKey key)
    {
        Vector sockets = (Vector) table.get(key);
        if (sockets == null)
            return null;
        Object socket = sockets.remove(0);
        if (sockets.isEmpty())
            table.remove(key);
        return socket;
    }
}
