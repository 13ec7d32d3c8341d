package com.pelvaro.wing;

/**
 * An application icon: its raw pixel bytes as the service sent them, and its size in pixels (the
 * icon is square). The subclass gives the colour depth.
 */
public abstract class Icon {
    private final byte[] data;
    private final int size;

    protected Icon(byte[] data, int size) {
        this.data = data;
        this.size = size;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getSize() {
        return this.size;
    }
}
