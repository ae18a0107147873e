package com.elmelin.anastasiadate.dispatch;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One domain per Application: each service class is created once, by its no-argument constructor,
 * and kept for the life of the application.
 */
public class SharedDomains {
    private static Context _application;
    private static SharedDomains _domain;

    private final Map<Class<?>, Object> _services = new HashMap<Class<?>, Object>();

    public static synchronized SharedDomains getDomain(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (_domain == null || _application != application) {
            _application = application;
            _domain = new SharedDomains();
        }
        return _domain;
    }

    /**
     * A service's constructor may ask for other services; the lock is reentrant, and the map is
     * not iterated while a service is built.
     */
    public synchronized <T> T getService(Class<T> serviceClass) {
        Object service = _services.get(serviceClass);
        if (service == null) {
            try {
                service = serviceClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
            }
            _services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }
}
