/*
 * Represents one ad event reduced to its UTC calendar day, slot ad source id and type, and
 * converts it to and from a comma-separated text line. Because the timestamp is cut to the day,
 * equals and hashCode treat events of the same type for the same slot on the same UTC day as
 * equal.
 */
package com.cyleno.adevents;

import com.cyleno.common.android.Proguard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An event like a click, impression etc. representing some user interaction with
 * some ad instance by some user at some time. 
 * 
 */
public class AdEvent implements Proguard.Keep {
    private String dayDate;
    private AdEventType type;
    private String slotAdSourceId;

    public AdEvent(long timestampMillis, String slotAdSourceId, AdEventType type) {
        super();
        SimpleDateFormat sdf = getDateFormatter();
        // Only the day survives: 23:30 UTC and 00:10 UTC the next day are 40 minutes apart but
        // give different dayDate strings.
        this.dayDate = sdf.format(new Date(timestampMillis));
        this.type = type;
        this.slotAdSourceId = slotAdSourceId;
    }

    public String getDayDate() {
        return dayDate;
    }

    public String getSlotAdSourceId() {
        return slotAdSourceId;
    }

    public AdEventType getType() {
        return type;
    }

    public static AdEvent deserialize(String data) throws ParseException {
        // Expects the layout written by serialize, "day,slot,TYPE", so the slot id must not
        // contain a comma; an unknown type name makes valueOf throw IllegalArgumentException.
        String[] parts = data.split(",");
        SimpleDateFormat sdf = getDateFormatter();
        Date date = sdf.parse(parts[0]);
        String slotAdSourceId = parts[1];
        AdEventType type = AdEventType.valueOf(parts[2]);
        // The parsed date is midnight UTC of that day, so the rebuilt event formats back to the
        // same dayDate.
        return new AdEvent(date.getTime(), slotAdSourceId, type);
    }

    public String serialize() {
        return String.format("%s,%s,%s", dayDate, slotAdSourceId, type.name());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdEvent adEvent = (AdEvent) o;

        if (!dayDate.equals(adEvent.dayDate)) return false;
        if (!slotAdSourceId.equals(adEvent.slotAdSourceId)) return false;
        // noinspection RedundantIfStatement
        if (type != adEvent.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = dayDate.hashCode();
        result = 31 * result + slotAdSourceId.hashCode();
        result = 31 * result + type.hashCode();
        return result;
    }

    private static SimpleDateFormat getDateFormatter() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // SimpleDateFormat is not thread-safe, so each call builds its own, fixed to UTC so the
        // day does not depend on the device time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }
}
