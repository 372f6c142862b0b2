/*
 * Measures device-wide network traffic through TrafficStats on its own HandlerThread and pushes
 * the numbers to registered ByteCountListener objects. The singleton is built at class load, which
 * records baseline counters and starts a sampler that reposts itself. Each pass reports the bytes
 * since the baseline and the bytes since the previous pass, then waits about 1.1 seconds (a 1000
 * ms sleep plus a 100 ms delay) before the next pass. resetBaseline restarts the cumulative totals
 * without affecting the per-pass deltas.
 */
package app.vpn.connection;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;

import com.blinkt.openvpn.core.VpnStatus;

import app.vpn.model2.CommonUtils;

import java.util.Vector;

public final class TrafficMonitor {

    public static TrafficMonitor instance = new TrafficMonitor();

    public HandlerThread handlerThread;

    public long lastRxBytes;
    public long lastTxBytes;

    public long startRxBytes;
    public long startTxBytes;

    /**
     * Vector synchronizes add and remove, so other threads can register listeners while the
     * sampler runs.
     */
    public Vector<VpnStatus.ByteCountListener> listeners = new Vector<>();

    public Handler handler;
    public TrafficTask sampler;

    public TrafficMonitor() {

        startRxBytes = TrafficStats.getTotalRxBytes();

        startTxBytes = TrafficStats.getTotalTxBytes();

        lastRxBytes = startRxBytes;
        lastTxBytes = startTxBytes;

        handlerThread = new HandlerThread("net traffics");

        handlerThread.start();

        startMonitoring();
    }

    /**
     * Only the since-baseline totals restart; lastRxBytes and lastTxBytes keep their values, so
     * the next delta is unaffected.
     */
    public void resetBaseline() {
        startRxBytes = TrafficStats.getTotalRxBytes();
        startTxBytes = TrafficStats.getTotalTxBytes();
    }

    public void startMonitoring() {

        // Clears samplers still pending on the previous handler so that a restart does not run two
        // sampling loops.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        handler = new Handler(handlerThread.getLooper());

        sampler = new TrafficTask();

        handler.post(sampler);
    }

    public void onStop() {

    }

    public class TrafficTask implements Runnable {
        @Override
        public void run() {
            sampleTraffic();
        }
    }

    public void sampleTraffic() {

        try {

            long curRxBytes = TrafficStats.getTotalRxBytes();
            long curTxBytes = TrafficStats.getTotalTxBytes();

            // lastRxBytes and lastTxBytes start at the baseline, so the first delta is the first
            // sample's change.
            long dxRx = curRxBytes - lastRxBytes;
            long dxTx = curTxBytes - lastTxBytes;

            lastRxBytes = curRxBytes;
            lastTxBytes = curTxBytes;

            // Example: baseline 1000, previous 1500 and current 1800 give a delta of 300 and a
            // total of 800.
            long diffRxBytes = curRxBytes - startRxBytes;
            long diffTxBytes = curTxBytes - startTxBytes;

            for (VpnStatus.ByteCountListener listener : listeners) {
                try {
                    listener.updateByteCount(diffRxBytes, diffTxBytes, dxRx, dxTx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Sleeping blocks the dedicated handler thread and sets most of the sampling period.
            CommonUtils.sleep(1000);

            // Drops any extra queued sampler so that the finally block leaves exactly one pending
            // run.
            handler.removeCallbacksAndMessages(null);

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Reposting in finally means an exception in one pass does not end the loop.
            handler.postDelayed(sampler, 100);
        }

    }

}
