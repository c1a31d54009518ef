package com.huawei.agconnect;

/**
 * The data region an instance's requests are routed to.
 */
public enum AGCRoutePolicy {
    UNKNOWN("UNKNOWN"),
    CHINA("CN"),
    GERMANY("DE"),
    RUSSIA("RU"),
    SINGAPORE("SG");

    /**
     * This holds the short code that a configuration's "region" entry is matched against, such as
     * "DE".
     */
    private final String routeName;

    AGCRoutePolicy(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteName() {
        return routeName;
    }

    /**
     * Returns the policy with the given route name, ignoring case, or UNKNOWN.
     */
    public static AGCRoutePolicy fromRouteName(String name) {
        // A null name matches nothing because equalsIgnoreCase(null) is false, so it falls through
        // to UNKNOWN. The text "unknown" matches UNKNOWN itself.
        for (AGCRoutePolicy policy : values()) {
            if (policy.routeName.equalsIgnoreCase(name)) {
                return policy;
            }
        }
        return UNKNOWN;
    }
}
