/*
 * Stand-in for the MSA device-id SDK (not rebuilt): what the SDK hands its listener, the device's
 * OAID.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
