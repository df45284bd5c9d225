package app.res2;

/**
 * Declared final so it cannot be subclassed. It holds a single constant.
 */
public final class ResourceIds {

    // Android resource id
    public static final int resourceId = 2131297017;
}
