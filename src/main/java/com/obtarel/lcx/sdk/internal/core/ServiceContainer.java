package com.obtarel.lcx.sdk.internal.core;

import com.obtarel.lcx.sdk.internal.core.auth.AuthService;
import com.obtarel.lcx.sdk.internal.core.payment.PaymentService;

/**
 * Holds the one auth and payment service of the SDK. The fields are not final:
 * DebugFeature replaces them by reflection with its debug proxies.
 */
public class ServiceContainer {

    private static final ServiceContainer instance = new ServiceContainer();

    private AuthService authService = new AuthService();
    private PaymentService paymentService = new PaymentService();

    private ServiceContainer() {
    }

    public static ServiceContainer getInstance() {
        return instance;
    }

    public AuthService getAuthService() {
        return authService;
    }

    public PaymentService getPaymentService() {
        return paymentService;
    }
}
