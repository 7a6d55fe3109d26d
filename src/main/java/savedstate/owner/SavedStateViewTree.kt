package savedstate.owner

import android.view.View
import androidx.savedstate.R

/**
 * Set the [SavedStateOwner] associated with this [View].
 *
 * @param owner The owner to be set to the view tree
 */
fun View.setSavedStateOwner(owner: SavedStateOwner) {
    // A later call replaces the owner stored under this tag on the same view.
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
