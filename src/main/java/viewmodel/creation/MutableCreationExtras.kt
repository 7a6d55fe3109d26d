package viewmodel.creation

/**
 * Mutable implementation of [CreationExtras]
 *
 */
class MutableCreationExtras : CreationExtras {
    /**
     * Constructs [MutableMap] with initial elements from [initialExtras]
     *
     * @param initialExtras [CreationExtras] elements to put into this map
     */
    constructor(initialExtras: CreationExtras = Empty) {
        // Copies the entries, so later sets on either instance do not show in the other.
        extras.putAll(initialExtras.extras)
    }

    override fun <T> get(key: CreationExtras.Key<T>): T? {
        // Unchecked: set() only stores a value of the key's type, which makes this cast hold.
        @Suppress("UNCHECKED_CAST")
        return extras[key] as T?
    }

    fun <T> set(key: CreationExtras.Key<T>, value: T) {
        extras[key] = value
    }
}
