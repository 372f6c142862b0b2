// Stand-in for the OpenVPN engine's service binder interface (e.b.a.f.f_2): stops the running VPN.
package e.b.a.f;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface f_2 {

    /** Stops the VPN; true when one was running. */
    boolean a(boolean replaceConnection) throws RemoteException;

    abstract class a_2 extends Binder implements f_2 {
        /** The service's interface behind a binder from the same process. */
        public static f_2 a(IBinder binder) {
            return binder instanceof f_2 ? (f_2) binder : null;
        }
    }
}
