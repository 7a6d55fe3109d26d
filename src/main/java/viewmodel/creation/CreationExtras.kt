package viewmodel.creation

abstract class CreationExtras internal constructor() {
    /**
     * Shared within the module so a new instance can copy another's entries directly.
     */
    internal val extras = mutableMapOf<Key<*>, Any?>()

    /**
     * Key for [CreationExtras].
     *
     * @param T type of element that can be associated with this key.
     */
    interface Key<T>

    /**
     * Returns the element associated with the given [key], or `null`,
     * if no element is associated with the given [key].
     */
    public abstract operator fun <T> get(key: Key<T>): T?

    internal object Empty : CreationExtras() {
        override fun <T> get(key: Key<T>): T? = null
    }
}
