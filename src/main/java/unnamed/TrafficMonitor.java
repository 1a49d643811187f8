/*
 * Reports the network bytes received and sent since the previous tick to a listener, once a second
 * by default. A background thread sleeps intervalMs, then sends an empty message to a
 * TrafficHandler on the given looper. The handler calls updateTraffic on that looper's thread, and
 * updateTraffic diffs TrafficStats totals against the previous reading. The handler holds the
 * monitor weakly and the monitor holds the listener weakly, so neither link keeps its target
 * alive.
 */
package unnamed;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class TrafficMonitor {

    /**
     * 流量更新监听器
     */
    public interface Listener {
        public void onTrafficUpdate(double downSpeed, double upSpeed);
    }

    /**
     * Static, with a weak reference, so that queued messages do not hold the monitor; if it has
     * been collected, messages are only logged.
     */
    static final class TrafficHandler extends Handler {
        private WeakReference<TrafficMonitor> monitorRef;

        public TrafficHandler(Looper looper, TrafficMonitor monitor) {
            super(looper);
            monitorRef = new WeakReference<TrafficMonitor>(monitor);
        }

        @Override
        public void handleMessage(Message msg) {
            TrafficMonitor monitor = monitorRef.get();
            if (monitor != null) {
                monitor.updateTraffic();
            } else {
                Logger.log("yyyy", "TrafficHandler#handleMessage : manager is null!");
            }
        }
    }

    private WeakReference<Listener> listenerRef;
    private TrafficHandler handler;
    private int intervalMs;
    private long lastRxBytes;// 上一次流量更新的总下载流量值
    private long lastTxBytes;// 上一次流量更新的总上传流量值

    private boolean stopped;
    private Thread pollThread;

    public TrafficMonitor(Looper looper, Listener l) {
        this.listenerRef = new WeakReference<Listener>(l);
        handler = new TrafficHandler(looper, this);
        lastRxBytes = -1;
        lastTxBytes = -1;
        intervalMs = 1000;
        stopped = false;
        // The thread is created here but runs only after start(); it loops until stopped is set.
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    try {
                        Thread.sleep(intervalMs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }

            }
        });
    }

    /**
     * A thread that has finished cannot be started again; the resulting exception is caught and
     * printed, so calling start after the loop ends has no effect.
     */
    public void start() {
        if (!pollThread.isAlive()) {
            try {
                pollThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The loop notices the flag only after its current sleep. Queued tick messages are removed
     * here.
     */
    public void stop() {
        stopped = true;
        handler.removeMessages(0);
    }

    /**
     * Both fields start at -1, so the first tick only records a baseline and calls no listener.
     * Later ticks pass the difference since the previous tick: totals of 1,000,000 then 1,250,000
     * received bytes report 250,000. At the default 1000 ms interval this is roughly bytes per
     * second.
     */
    private void updateTraffic() {
        if (lastRxBytes < 0 || lastTxBytes < 0) {
            lastRxBytes = TrafficStats.getTotalRxBytes();
            lastTxBytes = TrafficStats.getTotalTxBytes();
        } else {
            // 下载流量和上传流量的差值
            long rxDelta, txDelta;
            long curRxBytes = TrafficStats.getTotalRxBytes();
            long curTxBytes = TrafficStats.getTotalTxBytes();
            rxDelta = curRxBytes - lastRxBytes;
            txDelta = curTxBytes - lastTxBytes;

            lastRxBytes = curRxBytes;
            lastTxBytes = curTxBytes;
            if (listenerRef.get() != null) {
                // 每秒流量
                listenerRef.get().onTrafficUpdate(rxDelta, txDelta);
            }
        }
    }


}
