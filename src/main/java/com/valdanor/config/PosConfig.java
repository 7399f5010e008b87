/*
 * Holds one position's settings as parsed by ConfigsManager, keeping only the id, the hotspot,
 * safe-jump and shake flags, the two timeouts and the acceleration threshold, with no setters.
 */
package com.valdanor.config;

public class PosConfig {

    /**
     * These defaults are used when a JSON key is absent or a position is unknown; they are
     * non-final statics, so changing one affects every later parse and lookup.
     */
    public static int DEFAULT_REQUEST_TIMEOUT = 2000;
    public static int DEFAULT_REPORT_TIMEOUT = 2000;
    public static int DEFAULT_ACC_THRESHOLD = 400;
    public static int DEFAULT_INTERACT_START_TIME = 20;
    public static int DEFAULT_INTERACT_DURATION = 3;
    public static int DEFAULT_MIN_VIEW_TIME = 3;

    private final String id;
    private boolean hotspot;
    private boolean safeJump;
    private int reportTimeout;
    private int requestTimeout;
    private boolean shakeable;
    private int accThreshold;

    /**
     * The report timeout comes before the request timeout in the parameter list, matching the
     * order of the ConfigsManager call, so swapping the two arguments would swap the two values.
     */
    public PosConfig(String id, boolean is_hotspot, int report_timeout, int request_timeout, boolean is_safe_jump, boolean shakeable, int acc_threshold, int interact_start_time, int interact_duration, int min_view_time, boolean show_app_detail, boolean is_direct_jump) {
        this.id = id;
        this.hotspot = is_hotspot;
        this.safeJump = is_safe_jump;
        this.reportTimeout = report_timeout;
        this.requestTimeout = request_timeout;
        this.shakeable = shakeable;
        this.accThreshold = acc_threshold;
    }

    public int getAccThreshold() {
        return accThreshold;
    }

    public String getId() {
        return this.id;

    }

    public int getReportTimeout() {
        return reportTimeout;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public boolean isHotspot() {
        return hotspot;
    }

    public boolean isSafeJump() {
        return safeJump;
    }

    public boolean isShakeable() {
        return shakeable;
    }
}
