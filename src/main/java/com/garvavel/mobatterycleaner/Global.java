package com.garvavel.mobatterycleaner;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared state: the status that the language texts follow, the chosen language and the
 * size report of each scanned package.
 */
public class Global {
    public static String current_status = "start";
    public static String current_lang = "spain";
    public static List<PackageInfo> packageInfo = new ArrayList<PackageInfo>();
}
