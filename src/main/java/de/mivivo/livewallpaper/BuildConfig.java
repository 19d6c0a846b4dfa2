package de.mivivo.livewallpaper;

public final class BuildConfig {
    public static final String APPLICATION_ID = "de.mivivo.livewallpaper";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 3200;
    public static final String VERSION_NAME = "3.2.0";
}
