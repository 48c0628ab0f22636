// Stand-in for Google Fit's Session (play-services-fitness not served here): a named period of activity.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Session {
    final String name;
    final String identifier;
    final String description;
    final String activity;
    final long startMillis;
    final long endMillis;
    final long activeMillis;

    private Session(Builder b) {
        name = b.name;
        identifier = b.identifier;
        description = b.description;
        activity = b.activity;
        startMillis = b.startMillis;
        endMillis = b.endMillis;
        activeMillis = b.activeMillis;
    }

    public static class Builder {
        private String name;
        private String identifier;
        private String description;
        private String activity;
        private long startMillis;
        private long endMillis;
        private long activeMillis;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /** A FitnessActivities name such as "walking". */
        public Builder setActivity(String activity) {
            // The library maps this name to an activity code; this stub keeps the string as given.
            this.activity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit timeUnit) {
            endMillis = timeUnit.toMillis(time);
            return this;
        }

        public Builder setActiveTime(long time, TimeUnit timeUnit) {
            activeMillis = timeUnit.toMillis(time);
            return this;
        }

        /**
         * Nothing is checked here; the library's build refuses a session without a start time or
         * one ending before it starts.
         */
        public Session build() {
            return new Session(this);
        }
    }
}
