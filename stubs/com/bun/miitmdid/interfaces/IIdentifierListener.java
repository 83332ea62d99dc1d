/*
 * Stand-in for the MSA device-id SDK (not rebuilt): the listener that InitSdk answers.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
