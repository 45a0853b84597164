/*
 * Stand-in for the MIIT/MSA OAID SDK's IdSupplier (com.bun.supplier), which can't be had here:
 * only getOAID, the member autopilot's DeviceIds reads.
 */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
