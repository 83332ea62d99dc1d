/*
 * Supplies the identifiers DebugDialog lists: the store guid, the device id, the signed-in open id
 * and any extra data, each as the host knows it.
 */
package app.dravebex.debug;

public interface DialogInfoProvider {
    String getGuid();

    String getDeviceId();

    String getOpenId();

    String getExtraData();
}
