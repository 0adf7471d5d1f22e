// Stand-in for androidx.fragment's package-private SpecialEffectsController.Operation.State
// (the visibility state a fragment's view is taken to; R8-minified as L0_2), which no served
// release makes public.
package androidx.fragment.app;

public enum OperationState {
    REMOVED,
    VISIBLE,
    GONE,
    INVISIBLE
}
