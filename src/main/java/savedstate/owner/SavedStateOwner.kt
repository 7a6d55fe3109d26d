package savedstate.owner

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

/**
 * A class that has a [SavedStateRegistry] bound to the [Lifecycle].
 * @see setSavedStateOwner
 */
interface SavedStateOwner : LifecycleOwner {
    /**
     * The [SavedStateRegistry] owned by this class.
     */
    val savedStateRegistry: SavedStateRegistry
}
