package cn.com.veltanix.mobile.hospital.ui;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
