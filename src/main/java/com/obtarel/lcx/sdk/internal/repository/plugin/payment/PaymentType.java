package com.obtarel.lcx.sdk.internal.repository.plugin.payment;

/**
 * Enum representing the different payment types supported by the plugin system.
 * Each payment type corresponds to a name and a class name for its implementation.
 */
public enum PaymentType {

    /**
     * GOOGLE payment type represents Google Play payments.
     */
    GOOGLE("GOOGLE", "com.obtarel.lcx.payment.google.GooglePaymentProvider"),

    /**
     * ONESTORE payment type represents One Store payments.
     */
    ONESTORE("ONESTORE", "com.obtarel.lcx.payment.onestore.OneStorePaymentProvider"),

    /**
     * SAMSUNG payment type represents Samsung payments.
     */
    SAMSUNG("SAMSUNG", "com.obtarel.lcx.payment.samsung.SamsungPaymentProvider"),

    /**
     * HUAWEI payment type represents Huawei payments.
     */
    HUAWEI("HUAWEI_HW", "com.obtarel.lcx.payment.huawei.HuaweiPaymentProvider");

    /** The name of the payment type. */
    private final String typeName;

    /** The name of the implementation class for the payment provider. */
    private final String className;

    /**
     * Constructor for the PaymentType enum.
     *
     * @param typeName The name of the payment type.
     * @param className The name of the implementation class.
     */
    PaymentType(String typeName, String className) {
        // typeName is the string callers pass in and may differ from the constant name, as with
        // HUAWEI.
        this.typeName = typeName;
        this.className = className;
    }

    /**
     * Gets the name of the payment type.
     *
     * @return The name of the payment type.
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
     * Finds a PaymentType by its name.
     *
     * @param name The name of the payment type to find.
     * @return The corresponding PaymentType, or null if not found.
     */
    public static PaymentType find(String name) {
        // Returns the first constant in declaration order whose typeName matches ignoring case.
        // The constant name is not compared, so "HUAWEI" finds nothing while "huawei_hw" finds
        // HUAWEI. A null name yields null.
        for (PaymentType paymentType : PaymentType.values()) {
            if (paymentType.typeName.equalsIgnoreCase(name)) {
                return paymentType;
            }
        }
        return null;
    }

    /**
     * Checks if a PaymentType exists by its name.
     *
     * @param name The name of the payment type to check.
     * @return True if the payment type exists, otherwise false.
     */
    public static boolean contains(String name) {
        // Uses the same case-insensitive typeName match, so it is true exactly for names find
        // resolves.
        return find(name) != null;
    }
}
