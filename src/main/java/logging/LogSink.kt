/*
 * Accepts log calls at a given level and drops them; for kind 0 it only reads the level's ordinal.
 */
package logging

import org.koin.core.logger.Level as LogLevel
import player.media.BasePlayerImpl

class LogSink(level: LogLevel, val kind: Int) : BasePlayerImpl(level) {
   // Messages are discarded for every kind.
   override fun log(level: LogLevel, msg: String) {
      when (kind) {
         0 -> level.ordinal
         else -> {}
      }
   }
}
