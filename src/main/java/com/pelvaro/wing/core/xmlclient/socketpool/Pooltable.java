package com.pelvaro.wing.core.xmlclient.socketpool;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Idle sockets by key, several per key. The most recently put socket is taken first.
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
        Object socket = sockets.remove(sockets.size() - 1);
        if (sockets.isEmpty())
            table.remove(key);
        return socket;
    }
}
