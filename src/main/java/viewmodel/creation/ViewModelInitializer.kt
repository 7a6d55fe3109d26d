package viewmodel.creation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Holds the values needed to create a [ViewModel]
 *
 * @param clazz [Class] of ViewModel needed to be created by this initializer
 * @param initializer lambda function capable of producing needed ViewModel using [CreationExtras]
 */
class ViewModelInitializer<T : ViewModel>(
    val clazz: Class<T>,
    val initializer: (CreationExtras) -> T
)
