// Stand-in for the OpenVPN engine's service binder interface (com.blinkt.openvpn.core.IOpenVPNServiceInternal): stops the
// running VPN.
package com.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal {

    /** Stops the VPN; true when one was running. */
    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        /** The service's interface behind a binder from the same process. */
        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            // A binder from another process gives null here, where an AIDL stub returns a proxy.
            return binder instanceof IOpenVPNServiceInternal ? (IOpenVPNServiceInternal) binder : null;
        }
    }
}
