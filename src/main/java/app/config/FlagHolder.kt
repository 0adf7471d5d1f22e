package app.config

/**
 * One on/off setting.
 */
class FlagHolder(@JvmField var enabled: Boolean = false)
