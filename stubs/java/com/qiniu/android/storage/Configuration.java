// Stand-in for the Qiniu upload SDK's Configuration.
package com.qiniu.android.storage;

import com.qiniu.android.common.Zone;

public class Configuration {
    private Configuration() {
    }

    public static class Builder {
        /**
         * Ignores the zone, which the real builder keeps.
         */
        public Builder zone(Zone zone) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
