package com.qq.e.ads.nativ;

/**
 * Stand-in for the GDT SDK's express ad size (see com.qq.e.comm.managers.GDTADManager).
 */
public class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
