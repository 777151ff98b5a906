/*
 * Holds one alarm trigger as a wall-clock instant in epoch milliseconds plus the hour and minute
 * it falls on; values are fixed at construction and only read back.
 */
package com.evlevan.model;

/**
 * Model data to set alarm time
 */

public class AlarmTime {
    private long alarmDateTime;
    private int alarmHour;
    private int alarmMinute;

    public AlarmTime(long alarmDateTime, int alarmHour, int alarmMinute){
        this.alarmDateTime = alarmDateTime;
        this.alarmHour = alarmHour;
        this.alarmMinute = alarmMinute;
    }

    public long getAlarmDateTime() {
        return alarmDateTime;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }
}
