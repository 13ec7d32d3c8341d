package com.pelvaro.wing.core.xmlclient.socketpool;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the pool at its size for every key that has been used. It counts, per key, the sockets
 * handed out and the idle ones, and one daemon thread, woken by every change, grows the key until
 * out plus idle reach pool.minimumPool and shrinks it while more than minimumPool are idle. So at
 * rest each key holds minimumPool idle sockets, and a socket taken and handed back does not make
 * the pool open or close another. The thread never holds this object's lock while it calls the
 * pool's grow or shrink, since the pool calls in here while holding its own lock.
 */
class SocketPoolManager implements Runnable
{
    private SocketPool pool;
    private Hashtable counts = new Hashtable(); // keys are SocketKeys, values are int[] {out, idle}
    private boolean changed = false;
    private boolean disposed = false;
    private Thread thread;

    SocketPoolManager(SocketPool pool)
    {
        this.pool = pool;
        thread = new Thread(this, "SocketPoolManager");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * A null key (a socket the pool did not know) is ignored.
     */
    synchronized void recordOut(SocketKey key, int delta)
    {
        record(key, 0, delta);
    }

    synchronized void recordPooled(SocketKey key, int delta)
    {
        record(key, 1, delta);
    }

    private void record(SocketKey key, int slot, int delta)
    {
        if (key == null)
            return;
        int[] count = (int[]) counts.get(key);
        if (count == null)
        {
            count = new int[2];
            counts.put(key, count);
        }
        count[slot] += delta;
        changed = true;
        notifyAll();
    }

    public void run()
    {
        while (true)
        {
            synchronized (this)
            {
                while (!changed && !disposed)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
            }
            Vector keys = new Vector();
            Vector amounts = new Vector(); // positive: grow by, negative: shrink by
            // The pool records its moves while holding its own lock (out -1 then idle +1 for a
            // returned socket), so the counts are read under that lock to see no half-made move.
            // The order, pool then this, is the one the pool's calls in here take.
            synchronized (pool)
            {
                synchronized (this)
                {
                    if (disposed)
                        return;
                    changed = false;
                    int minimum = pool.minimumPool;
                    for (Enumeration e = counts.keys(); e.hasMoreElements();)
                    {
                        SocketKey key = (SocketKey) e.nextElement();
                        int[] count = (int[]) counts.get(key);
                        int amount = 0;
                        if (count[0] + count[1] < minimum)
                            amount = minimum - count[0] - count[1];
                        else if (count[1] > minimum)
                            amount = minimum - count[1];
                        if (amount != 0)
                        {
                            keys.addElement(key);
                            amounts.addElement(Integer.valueOf(amount));
                        }
                    }
                }
            }
            try
            {
                for (int i = 0; i < keys.size(); i++)
                {
                    SocketKey key = (SocketKey) keys.elementAt(i);
                    int amount = ((Integer) amounts.elementAt(i)).intValue();
                    if (amount > 0)
                        pool.grow(key, amount);
                    else
                        pool.shrink(key, -amount);
                }
            }
            catch (IllegalStateException e)
            {
                // The pool has been disposed: there is nothing left to manage.
                return;
            }
        }
    }

    /**
     * Stops the thread, waiting for a grow or shrink under way, then closes every idle socket.
     * Later counts are still recorded but acted on no more.
     */
    void dispose()
    {
        synchronized (this)
        {
            if (disposed)
                return;
            disposed = true;
            notifyAll();
        }
        try
        {
            thread.join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        Vector keys;
        synchronized (this)
        {
            keys = new Vector(counts.keySet());
        }
        for (int i = 0; i < keys.size(); i++)
            pool.shrink((SocketKey) keys.elementAt(i), Integer.MAX_VALUE);
    }
}
