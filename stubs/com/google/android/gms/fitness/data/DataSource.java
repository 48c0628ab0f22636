// Stand-in for Google Fit's DataSource (play-services-fitness not served here): who produced a set of data points.
package com.google.android.gms.fitness.data;

import android.content.Context;

public class DataSource {
    final DataType dataType;
    final int type;
    final String name;
    final String appPackageName;

    private DataSource(Builder b) {
        this.dataType = b.dataType;
        this.type = b.type;
        this.name = b.name;
        this.appPackageName = b.appPackageName;
    }

    public static final class Builder {
        private DataType dataType;
        private int type;
        private String name;
        private String appPackageName;

        public Builder setAppPackageName(Context appContext) {
            this.appPackageName = appContext.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /** 0 = raw, 1 = derived. */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Builds even with no data type or type set, leaving type 0; the library's build rejects a
         * missing data type.
         */
        public DataSource build() {
            return new DataSource(this);
        }
    }
}
