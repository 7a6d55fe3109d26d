/*
 * Builds the coroutine library's Android exception pre-handler and main dispatcher factory
 * directly and returns each as a one-element iterator.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

// Fixed service provider lists used in place of ServiceLoader lookups.
public final class ServiceProviders {
    /**
     * Returns an iterator over exactly one AndroidExceptionPreHandler, newly created on each call.
     */
    public static Iterator loadExceptionHandlers() {
        try {
            List<CoroutineExceptionHandler> providers = Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()});
            return providers.iterator();
        } catch (Throwable throwable) {
            // Any failure while building the provider is rethrown as ServiceConfigurationError,
            // the error type ServiceLoader raises, with the original kept as the cause.
            throw new ServiceConfigurationError(throwable.getMessage(), throwable);
        }
    }

    /**
     * Same pattern for the main dispatcher, with one new AndroidDispatcherFactory per call.
     */
    public static Iterator loadDispatcherFactories() {
        try {
            List<MainDispatcherFactory> providers = Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()});
            return providers.iterator();
        } catch (Throwable throwable) {
            throw new ServiceConfigurationError(throwable.getMessage(), throwable);
        }
    }
}
