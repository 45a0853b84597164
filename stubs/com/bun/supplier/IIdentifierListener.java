/*
 * Stand-in for the MIIT/MSA OAID SDK's IIdentifierListener (com.bun.supplier), which can't be had
 * here: the callback that MdidSdkHelper.InitSdk answers through.
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
