package com.umeng.cconfig;

/**
 * Stand-in for the Umeng remote-config settings (com.umeng.umsdk, not served).
 */
public class RemoteConfigSettings {

    /**
     * Whether fetched values become active by themselves; there is no fetch here.
     */
    public final boolean autoUpdateModeEnabled;

    RemoteConfigSettings(boolean autoUpdateModeEnabled) {
        this.autoUpdateModeEnabled = autoUpdateModeEnabled;
    }

    public static class Builder {
        private boolean autoUpdateModeEnabled;

        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            this.autoUpdateModeEnabled = enabled;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(autoUpdateModeEnabled);
        }
    }
}
