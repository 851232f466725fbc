// Stand-in for the face-verification SDK (see RPVerify): its options, which the stand-in takes
// and does not use.
package com.alibaba.security.realidentity;

public final class RPConfig {
    private RPConfig() {
    }

    public static final class Builder {
        public Builder setNeedSound(boolean needSound) {
            return this;
        }

        public Builder setShouldAlertOnExit(boolean alert) {
            return this;
        }

        public RPConfig build() {
            return new RPConfig();
        }
    }
}
