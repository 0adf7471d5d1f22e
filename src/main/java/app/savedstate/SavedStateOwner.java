package app.savedstate;

import androidx.lifecycle.y_2;

/**
 * Adds one accessor to y_2 for the object that holds saved state.
 */
public interface SavedStateOwner extends y_2 {
    WindowController getSavedStateRegistry();
}
