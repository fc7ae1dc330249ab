// Stand-in for com.crashlytics.android.core.CrashlyticsCore (Crashlytics via Fabric): holds the
// "disabled" flag only; nothing is sent anywhere.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public String toString() {
        return "CrashlyticsCore{disabled=" + disabled + "}";
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            this.disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
