// Stands in for the state holder of media3's player (BackgroundThreadStateHandler): it keeps a
// value and the listener that is told when the value changes (see UiTask kind 7).
package observable

class ObservedValue(var value: Any?, val listener: Any?)
