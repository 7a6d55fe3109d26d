package viewmodel.creation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * [ViewModelProvider.Factory] which receives [initializers] that know how to create [ViewModel]s
 * of specific [Class]
 *
 */
internal class InitializerViewModelFactory
/**
 * Creates a [ViewModelProvider.Factory]
 *
 * @param [initializers] varargs of [ViewModelInitializer]s - constructors of all needed by the
 * [ViewModelProvider.get] classes
 */
constructor(vararg initializers: ViewModelInitializer<*>) : ViewModelProvider.Factory {
    private val initializers = initializers

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The last initializer registered for the class wins.
        var viewModel: T? = null
        // Every initializer is scanned and none breaks the loop, so a later match replaces an
        // earlier one.
        for (initializer in initializers) {
            // Exact Class equality: an initializer for a subclass or superclass of modelClass
            // never matches.
            if (initializer.clazz == modelClass) {
                @Suppress("UNCHECKED_CAST")
                viewModel = initializer.initializer(extras) as? T
            }
        }
        // Fails with IllegalArgumentException when no initializer's class equals modelClass.
        return requireNotNull(viewModel) { "No initializer set for given class ${modelClass.name}" }
    }

    // Creation without extras goes to the interface default and never consults the initializers.
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return super.create(modelClass)
    }
}
