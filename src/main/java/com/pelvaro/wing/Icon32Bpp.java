package com.pelvaro.wing;

/**
 * An icon with 32 bits per pixel.
 */
public class Icon32Bpp extends Icon {

    public Icon32Bpp(byte[] data, int size) {
        super(data, size);
    }
}
