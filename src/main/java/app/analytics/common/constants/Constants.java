package app.analytics.common.constants;

public class Constants {
    /** Event keys with a meaning of their own: __i "-1" keeps an event unsent, __ii names a stored payload. */
    public static final String[] keys = {"__i", "__ii"};
}
