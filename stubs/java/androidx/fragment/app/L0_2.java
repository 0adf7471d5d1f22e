// Stand-in for androidx.fragment's package-private SpecialEffectsController.Operation.State
// (the visibility state a fragment's view is taken to), which no served release makes public.
package androidx.fragment.app;

public enum L0_2 {
    REMOVED,
    VISIBLE,
    GONE,
    INVISIBLE
}
