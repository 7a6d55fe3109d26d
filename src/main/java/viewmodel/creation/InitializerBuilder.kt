package viewmodel.creation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * [ViewModelProvider.Factory] builder which sets up factories for specific [ViewModel] classes
 */
class InitializerBuilder {
    val initializers = mutableListOf<ViewModelInitializer<*>>()

    /**
     * Sets up [clazz] specific initializer. Initializer is a function used to construct needed
     * [ViewModel] using [CreationExtras]
     */
    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        // Duplicates are kept; the factory uses the last one added for the same class.
        initializers.add(
            ViewModelInitializer(
                clazz.java,
                initializer
            )
        )
    }

    /**
     * Builds new [ViewModelProvider.Factory]. You shall use this result in [ViewModelProvider]'s
     * constructor
     */
    fun build(): ViewModelProvider.Factory {
        // The list is copied into an array here, so initializers added after build() do not reach
        // this factory.
        return InitializerViewModelFactory(
            *initializers.toTypedArray()
        )
    }
}
