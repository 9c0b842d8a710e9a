package com.obtarel.lcx.sdk.internal.repository.plugin.log;

/**
 * Enum representing the different log types supported by the plugin system.
 * Each log type corresponds to a name and a class name for its implementation.
 */
public enum LogType {

    /**
     * ALIYUN log type represents logging to Aliyun.
     */
    ALIYUN("Aliyun", "com.obtarel.lcx.log.aliyun.AliyunLogProvider");

    /** The name of the log type. */
    private final String typeName;

    /** The name of the implementation class for logging. */
    private final String className;

    /**
     * Constructor for the LogType enum.
     *
     * @param typeName The name of the log type.
     * @param className The name of the implementation class.
     */
    LogType(String typeName, String className) {
        this.typeName = typeName;
        this.className = className;
    }

    /**
     * Gets the name of the log type.
     *
     * @return The name of the log type.
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Gets the name of the implementation class.
     *
     * @return The name of the implementation class.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Finds a LogType by its name.
     *
     * @param name The name of the log type to find.
     * @return The corresponding LogType, or null if not found.
     */
    public static LogType find(String name) {
        // Only typeName is compared, ignoring case, so "aliyun" and "ALIYUN" both find ALIYUN. A
        // null name matches nothing and yields null.
        for (LogType logType : LogType.values()) {
            // equalsIgnoreCase is called on the stored name, so a null argument returns false
            // instead of throwing.
            if (logType.typeName.equalsIgnoreCase(name)) {
                return logType;
            }
        }
        return null;
    }
}
