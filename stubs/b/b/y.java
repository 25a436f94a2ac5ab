package b.b;

/**
 * Stand-in for the Facebook SDK's logging behaviours (ad attribution, not rebuilt).
 */
public enum y {
    APP_EVENTS
}
