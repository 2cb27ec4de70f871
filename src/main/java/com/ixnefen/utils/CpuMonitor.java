/*
 * Samples per-core CPU state from the Linux filesystem: each getCpuInfo call lists the cpuN
 * directories under /sys/devices/system/cpu, refreshes the frequency readings of one cached
 * CpuInfo per core, then reads /proc/stat to compute each core's busy percentage since the
 * previous call. The list is kept between calls because usage depends on the idle and total
 * counters stored from the last sample, and reset empties it so the next call starts over. The
 * returned list is the monitor's own field, not a copy.
 */
package com.ixnefen.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuMonitor {

    /**
     * One core's state; lastTotal and lastIdle persist between samples and make usage a difference
     * between two readings.
     */
    public static class CpuInfo {
        private int index;
        private int maxFreq;
        private int minFreq;
        private int curFreq;
        private boolean stopped;
        private long lastTotal;
        private long lastIdle;
        private int usage;

        CpuInfo(int index, boolean stopped, int maxFreq, int minFreq, int curFreq) {
            this.index = index;
            this.stopped = stopped;
            this.maxFreq = maxFreq;
            this.minFreq = minFreq;
            this.curFreq = curFreq;
        }

        /**
         * Leaves index and the stored counters alone, so the next usage delta still measures from
         * the previous sample.
         */
        void reset(boolean stopped, int maxFreq, int minFreq, int curFreq) {
            this.stopped = stopped;
            this.maxFreq = maxFreq;
            this.minFreq = minFreq;
            this.curFreq = curFreq;
        }

        /**
         * Example: stored total 5000 and idle 3000, new total 6000 and idle 3300, give deltaTotal
         * 1000 and deltaIdle 300, so usage is 70. On the first sample the stored counters are 0,
         * so the result covers all time since the counters began.
         */
        boolean update(String[] text) {
            // text[4] is the idle column of a /proc/stat cpu line; all columns summed give the total time
            long idle = Long.parseLong(text[4]);
            long total = 0;
            for(int i = 1; i < text.length; i++) {
                total += Long.parseLong(text[i]);
            }

            long deltaIdle = idle - this.lastIdle;
            long deltaTotal = total - this.lastTotal;

            // The counters are stored before the range check, so even a rejected sample becomes
            // the new baseline.
            this.lastTotal = total;
            this.lastIdle = idle;

            // The cast truncates, e.g. 70.9 becomes 70; if deltaTotal is 0 the float result is
            // NaN, which casts to 0 and passes the check.
            this.usage = (int)(((deltaTotal - deltaIdle) / (float)deltaTotal) * 100);
            if (this.usage < 0 || this.usage > 100) {
                this.usage = 0;
                return false;
            }
            return true;
        }

        public int index() {
            return index;
        }

        public boolean stopped() {
            return stopped;
        }

        public int usage() {
            return usage;
        }

        @Override
        public String toString() {
            String ret = "CPU #" + index;
            if (stopped) {
                return ret + " stopped";
            }
            return ret + " " + curFreq + "/" + maxFreq + ", " + usage + "%";
        }
    }

    private final List<CpuInfo> mCpuInfoList = new ArrayList<>(4);
    private static final Pattern CPU_DIR_PATTERN = Pattern.compile("cpu(\\d+)");

    public List<CpuInfo> getCpuInfo() {
        File[] cpuDirs = new File("/sys/devices/system/cpu/").listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return CPU_DIR_PATTERN.matcher(name).matches();
            }
        });

        // listFiles returns null when the directory cannot be listed, in which case no entry is
        // added or refreshed and only existing ones get usage updates.
        if (cpuDirs != null) {
            for(File cpuDir : cpuDirs) {
                int cpuIndex = cpuIndex(cpuDir.getName());
                CpuInfo info = find(cpuIndex);

                File dir = new File(cpuDir, "cpufreq");
                int maxFreq = 0, minFreq = 0, curFreq = 0;
                // A core without a cpufreq directory is marked stopped and keeps frequencies of 0;
                // readFreq gives -1 for any file it cannot read or parse.
                if (dir.exists()) {
                    File maxFile = new File(dir, "cpuinfo_max_freq");
                    File minFile = new File(dir, "cpuinfo_min_freq");
                    File curFile = new File(dir, "scaling_cur_freq");
                    maxFreq = readFreq(maxFile);
                    minFreq = readFreq(minFile);
                    curFreq = readFreq(curFile);
                }

                // New cores are appended; known cores are refreshed in place so their usage
                // counters survive.
                if (info == null) {
                    info = new CpuInfo(cpuIndex, !dir.exists(), maxFreq, minFreq, curFreq);
                    mCpuInfoList.add(info);
                } else {
                    info.reset(!dir.exists(), maxFreq, minFreq, curFreq);
                }
            }
        }

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")));
            String line;
            while((line = br.readLine()) != null) {
                if (line.startsWith("cpu")) {
                    // Splitting on single spaces turns "cpu3 ..." into a name and its counters;
                    // the summary line named plain "cpu" maps to index -1 and normally matches no
                    // entry, so it is skipped.
                    String[] text = line.split(" ");
                    int cpuInfo = cpuIndex(text[0]);
                    CpuInfo info = find(cpuInfo);
                    if (info != null) {
                        // A single out-of-range sample clears the whole cache and returns the now
                        // empty list without reading further lines.
                        if (!info.update(text)) {
                            reset();
                            return mCpuInfoList;
                        }
                    }
                }
            }
            br.close();
        } catch (Exception e) {
        }

        return mCpuInfoList;
    }


    public void reset() {
        mCpuInfoList.clear();
    }

    /**
     * Linear search by core index; null when the core has not been seen yet.
     */
    private CpuInfo find(int index) {
        for(CpuInfo info : mCpuInfoList) {
            if (info.index == index) {
                return info;
            }
        }
        return null;
    }

    private int readFreq(File file) {
        int freq = -1;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = br.readLine();
            br.close();
            freq = Integer.parseInt(line);
        } catch (Exception e) {
        }
        return freq;
    }

    /**
     * Returns the number from a full match, e.g. "cpu3" gives 3, while "cpu" or "cpufreq" give -1.
     */
    private int cpuIndex(String name) {
        try {
            Matcher m = CPU_DIR_PATTERN.matcher(name);
            if (m.matches() && m.groupCount() > 0) {
                return Integer.parseInt(m.group(1));
            }
        } catch (Exception e) {}

        return -1;
    }
}
