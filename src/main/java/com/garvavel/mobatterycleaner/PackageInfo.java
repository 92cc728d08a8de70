package com.garvavel.mobatterycleaner;

import android.content.pm.PackageStats;

/**
 * One package's size report from the scan.
 */
public class PackageInfo {
    public PackageStats stats;
    public String m_package_name;
    public String data_path;
}
