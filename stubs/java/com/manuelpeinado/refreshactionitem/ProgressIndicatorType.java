// Stand-in for RefreshActionItem's ProgressIndicatorType (com.manuelpeinado.refreshactionitem,
// not served): how the action item shows work in progress.
package com.manuelpeinado.refreshactionitem;

public enum ProgressIndicatorType {
    INDETERMINATE,
    PIE
}
