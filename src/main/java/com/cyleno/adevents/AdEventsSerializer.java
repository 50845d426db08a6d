/*
 * Turns a list of ad events into a per-day, per-slot count report. Events are grouped by day and
 * slot ad source id, and each group counts its requests, fills, impressions and clicks. Each group
 * becomes one text line. An empty list gives null rather than an empty string.
 */
package com.cyleno.adevents;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdEventsSerializer {
    public static String serialize(List<AdEvent> list) {
        AggregatedAdEvents aggregated = new AggregatedAdEvents();

        for (AdEvent adEvent : list) {
            aggregated.add(adEvent);
        }

        return aggregated.aggregated.isEmpty() ? null : aggregated.serialize();
    }

    static class AggregatedAdEvents {
        Map<AdEventKey, Metrics> aggregated = new HashMap<>();

        void add(AdEvent adEvent) {
            AdEventKey key = AdEventKey.fromAdEvent(adEvent);
            Metrics metrics = aggregated.get(key);
            if (metrics == null) {
                metrics = new Metrics();
                aggregated.put(key, metrics);
            }
            // For example, two IMPRESSION events and one CLICK for slot s1 on day D share the key
            // (D, s1), whose counters read 0,0,2,1.
            metrics.increment(adEvent.getType());
        }

        String serialize() {
            StringBuilder sb = new StringBuilder();
            // Lines follow HashMap iteration order, which is unspecified. Each line is
            // day,slot,requests,fills,impressions,clicks and ends with a newline, as in
            // "D,s1,0,0,2,1\n".
            for (Map.Entry<AdEventKey, Metrics> entry : aggregated.entrySet()) {
                String day = entry.getKey().dayDate;
                String slotAdSourceId = entry.getKey().slotAdSourceId;
                int requests = entry.getValue().counters.get(AdEventType.REQUEST);
                int fills = entry.getValue().counters.get(AdEventType.FILL);
                int impressions = entry.getValue().counters.get(AdEventType.IMPRESSION);
                int clicks = entry.getValue().counters.get(AdEventType.CLICK);
                String line = String.format(Locale.ENGLISH, "%s,%s,%s,%s,%s,%s", day, slotAdSourceId, requests, fills, impressions, clicks);
                sb.append(line).append("\n");
            }

            return sb.toString();
        }

        static class Metrics {
            Map<AdEventType, Integer> counters = new EnumMap<>(AdEventType.class);

            /**
             * All four counters start at zero, so serialize and increment can unbox every type
             * without a null check.
             */
            Metrics() {
                counters.put(AdEventType.REQUEST, 0);
                counters.put(AdEventType.FILL, 0);
                counters.put(AdEventType.IMPRESSION, 0);
                counters.put(AdEventType.CLICK, 0);
            }

            void increment(AdEventType type) {
                int count = counters.get(type);
                counters.put(type, count + 1);
            }
        }
    }

    /**
     * The key leaves out the type, so all four kinds for one slot and day land in the same
     * Metrics; equals and hashCode cover only day and slot.
     */
    static class AdEventKey {
        String dayDate;
        String slotAdSourceId;

        static AdEventKey fromAdEvent(AdEvent adEvent) {
            AdEventKey adEventKey = new AdEventKey();
            adEventKey.dayDate = adEvent.getDayDate();
            adEventKey.slotAdSourceId = adEvent.getSlotAdSourceId();
            return adEventKey;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AdEventKey that = (AdEventKey) o;

            if (!dayDate.equals(that.dayDate)) return false;
            // noinspection RedundantIfStatement
            if (!slotAdSourceId.equals(that.slotAdSourceId)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = dayDate.hashCode();
            result = 31 * result + slotAdSourceId.hashCode();
            return result;
        }
    }
}
