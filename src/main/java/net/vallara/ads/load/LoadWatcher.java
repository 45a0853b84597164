/*
 * Throttles placement loads so that ads start only while the app's own CPU use stays low.
 * PlacementController objects queue in a shared list ranked by fill rate and fetch count. A
 * repeating handler timer takes about one CPU sample per tick. On a quiet tick it moves the head
 * of the queue to the loading list and calls freeLoad on it. The timer starts when the first
 * request arrives in an empty queue, and it cancels itself and resets all throttling state once
 * the queue drains.
 */
package net.vallara.ads.load;

import android.text.format.DateUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.vallara.ads.common.device.FillListener;
import net.vallara.common.utils.Logger;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.autopilot.task.HandlerTimer;

public class LoadWatcher {

    /**
     * Cap on PlacementController.activeLoads: a new load may start only while at most two loads
     * are active.
     */
    private static int MAX_PRIORITY = 2;
    /**
     * CPU percentage at or above which no new load is started and overload counting begins.
     */
    private static int CPU_THRESHOLD = 60;
    /**
     * Tick total and wall-clock time of the previous sample; each tick measures its load against
     * these and then replaces them.
     */
    private static float lastCpuTicks;
    private static long lastSampleTime;
    /**
     * Kept at 10 ms when the reflective lookup below throws.
     */
    private static long msPerTick = 10;

    // Milliseconds per clock tick, derived from sysconf(_SC_CLK_TCK)
    static {
        int clockTicks;
        try {
            Class<?> aClass = Class.forName("android.system.OsConstants");
            clockTicks = aClass.getField("_SC_CLK_TCK").getInt(null);
            Class<?> libcoreClass = Class.forName("libcore.io.Libcore");
            Object libcore = libcoreClass.getField("os").get(null);
            Method os = libcore.getClass().getMethod("sysconf", int.class);
            // Integer division, so 100 Hz gives 10 ms per tick and 300 Hz gives 3 ms per tick.
            long clockSpeedHZ = (long) os.invoke(libcore, clockTicks);
            msPerTick = 1000 / clockSpeedHZ;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests waiting to load, highest ranked first; the timer runs only while this list is
     * non-empty.
     */
    private static final ArrayList<PlacementController> pendingRequests = new ArrayList<>();
    private static final ArrayList<PlacementController> loadingRequests = new ArrayList<>();

    private static float cpuLoad = 0;
    /**
     * Overload weight from the latest tick; a value of 3 or more blocks loading on the following
     * tick.
     */
    private static int overloadCount = 0;
    private static long lastLoadTime = 0;
    /**
     * Minimum gap between two dispatched loads; it is raised to 3000 ms after repeated heavy
     * overloads and returns to 1000 ms only when the queue empties.
     */
    private static int loadIntervalMs = 1000;
    /**
     * Count of heavy overloads within 5 s of the last load; the third one lengthens the load
     * interval.
     */
    private static int consecutiveOverloads = 0;

    /**
     * startMonitor runs before the add because it starts the timer only while the queue is still
     * empty, so at most one timer runs per non-empty period. Duplicates are ignored, and the queue
     * is re-sorted on every call.
     */
    static synchronized void addRequest(final PlacementController request) {
        startMonitor();
        if (!pendingRequests.contains(request)) {
            pendingRequests.add(request);
        }
        Collections.sort(pendingRequests, new Comparator<PlacementController>() {
            @Override
            public int compare(PlacementController lhs, PlacementController rhs) {
                // Fill rate counts double, so it decides the order whenever the two rates differ
                // and puts the higher rate first. For example, lhs 0.8 and rhs 0.5 give -2 plus at
                // most 1, which is negative. Equal fill rates fall back to the lower fetch count
                // first.
                return 2 * Float.compare(rhs.getFillRate(), lhs.getFillRate()) + Float.compare(lhs.getCallFetchCount(), rhs.getCallFetchCount());
            }
        });
    }

    static synchronized void removeLoading(FillListener request) {
        loadingRequests.remove(request);
    }

    static synchronized void removeRequest(PlacementController request) {
        pendingRequests.remove(request);
    }

    /**
     * Takes a baseline CPU sample and schedules the runnable on the shared ThreadManager handler
     * with 1000 ms timing.
     */
    private static void startMonitor() {
        if (!pendingRequests.isEmpty()) {
            return;
        }
        lastCpuTicks = readCpuTicks();
        lastSampleTime = System.currentTimeMillis();
        final HandlerTimer repeatingTask = new HandlerTimer();
        repeatingTask.schedule(1000, new Runnable() {
            @Override
            public void run() {
                // Locks the same class monitor as the static synchronized methods, so queue
                // changes never interleave with a tick.
                synchronized (LoadWatcher.class) {
                if (pendingRequests.isEmpty()) {
                    repeatingTask.cancel();
                    overloadCount = 0;
                    loadIntervalMs = 1000;
                    consecutiveOverloads = 0;
                    lastLoadTime = 0;
                    return;
                }

                float currentCpuTicks = readCpuTicks();
                long realTime = System.currentTimeMillis();
                // Percent of wall time spent on CPU. For example, 30 ticks times 10 ms over a 1000
                // ms gap gives 300 * 100 / 1000 = 30%.
                float realTimeCPULoad = (currentCpuTicks - lastCpuTicks) * msPerTick * 100 / (realTime - lastSampleTime);

                lastSampleTime = realTime;
                lastCpuTicks = currentCpuTicks;
                // A zero or negative reading leaves the previous cpuLoad in place.
                if (realTimeCPULoad > 0) {
                    cpuLoad = realTimeCPULoad;
                }

                Logger.debug("LoadWatcher", "currentCPULoad" + cpuLoad + ",recent OverLoad Times:" +
                        overloadCount + ",CurrentAdsLoadIntervals:" + loadIntervalMs + ",OverLoadWithLoadIntervals:" + consecutiveOverloads);

                boolean loadAds = false;
                // A load starts only when few loads are active, CPU is under the threshold, the
                // previous tick's overload weight is below 3, and the interval since the last load
                // has passed.
                if (PlacementController.activeLoads <= MAX_PRIORITY && cpuLoad < CPU_THRESHOLD &&
                        overloadCount < 3 && realTime - lastLoadTime > loadIntervalMs) {
                    Logger.debug("LoadWatcher", "load ads,recent OverLoad Times:" + overloadCount);
                    loadAds = true;
                    // The head of the queue is the best-ranked request after the sort in
                    // addRequest.
                    PlacementController controller = pendingRequests.get(0);
                    pendingRequests.remove(0);
                    loadingRequests.add(controller);
                    controller.freeLoad();
                }

                // Five seconds without a dispatched load clears the heavy-overload streak.
                if (realTime - lastLoadTime > 5 * DateUtils.SECOND_IN_MILLIS) {
                    consecutiveOverloads = 0;
                }
                // Recomputed from scratch each tick, so only the newest sample counts. For
                // example, 130% gives 130 / 60 = 2, which still allows a load, while 180% gives 3,
                // which blocks the next tick.
                overloadCount = 0;
                if (cpuLoad > CPU_THRESHOLD) {
                    try {
                        overloadCount += (int) (cpuLoad / CPU_THRESHOLD);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only loads above 120% that occur within 5 s of the last dispatched load
                    // extend the streak.
                    if (realTime - lastLoadTime <= 5 * DateUtils.SECOND_IN_MILLIS && cpuLoad > CPU_THRESHOLD * 2) {
                        consecutiveOverloads++;
                        if (consecutiveOverloads > 2) {
                            consecutiveOverloads = 0;
                            loadIntervalMs = 3 * 1000;
                        }
                    }
                }

                // Updated after the overload checks so that those checks measure time from the
                // previous load, not from this one.
                if (loadAds) {
                    lastLoadTime = realTime;
                }

                // Stops the timer right after the last queued request is dispatched instead of
                // waiting for another tick.
                if (pendingRequests.isEmpty()) {
                    repeatingTask.cancel();
                    overloadCount = 0;
                    loadIntervalMs = 1000;
                    consecutiveOverloads = 0;
                    lastLoadTime = 0;
                }
                }
            }
        }, ThreadManager.getInstance().getHandler(), 1000);
    }

    // Sum of utime, stime, cutime and cstime from /proc/<pid>/stat
    private static long readCpuTicks() {
        String[] splitStr = null;
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        FileInputStream inputStream = null;
        try {
            // Reads the stat line of the current process only.
            int sampledPid = android.os.Process.myPid();
            inputStream = new FileInputStream("/proc/" + sampledPid + "/stat");
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader, 1000);
            String firstLine = reader.readLine();
            splitStr = firstLine.split(" ");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
        // Zero-based fields 13 to 16 of the stat line: the process's own user and system ticks
        // plus those of its waited-for children.
        long currentUTime = Long.parseLong(splitStr[13]);
        long currentSTime = Long.parseLong(splitStr[14]);
        long childsUTim = Long.parseLong(splitStr[15]);
        long childsSTime = Long.parseLong(splitStr[16]);

        return currentUTime + currentSTime + childsUTim + childsSTime;
    }
}
