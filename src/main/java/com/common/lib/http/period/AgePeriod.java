package com.common.lib.http.period;

/**
 * How long (ms) a successful reply of a URL stays fresh, and whether the time it was stored is
 * kept only in memory or also on disk.
 */
public class AgePeriod {

    public enum PeriodType {
        Memory, Disk
    }

    public long age;
    public PeriodType type;

    public AgePeriod(long age, PeriodType type) {
        this.age = age;
        this.type = type;
    }
}
