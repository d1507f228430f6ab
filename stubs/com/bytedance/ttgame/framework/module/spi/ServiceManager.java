// Stand-in for the SDK core framework's service registry (see README): the framework's own network
// service, and module services found with java.util.ServiceLoader, one instance each.
package com.bytedance.ttgame.framework.module.spi;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static ServiceManager get() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> type) {
        return type.cast(services.computeIfAbsent(type, t -> t == IRetrofitService.class
                ? (IRetrofitService) Retrofit::new
                : ServiceLoader.load(t, t.getClassLoader()).findFirst().orElse(null)));
    }
}
