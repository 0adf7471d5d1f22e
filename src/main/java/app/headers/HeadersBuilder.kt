/*
 * Keeps one ArrayList that is used in two separate ways. In one, it holds TimedEntry items sorted
 * by start time, which can be queried for the next change time, the segment at a time and the
 * floor time, and trimmed from the front. In the other, it holds a flat run of alternating header
 * name and value strings, which build turns into OkHttp Headers. The two groups of methods cast
 * elements differently, so one instance must hold only one kind. Kind 3 only presizes the list to
 * 20, and an end time of -9223372036854775807L is treated as having no end.
 */
package app.headers

import app.format2.FormatEntry
import app.format2.FormatList
import app.format2.SingleFormat
import okhttp3.Headers
import checks.CheckUtil
import headerchecks.HeaderChecks
import segments.EmptySegment
import segments.Segment
import segments.SegmentLists
import timing.TimedEntry

class HeadersBuilder(kind: Int) : TimedEntrySource {

    val entries: ArrayList<Any> = if (kind == 3) ArrayList(20) else ArrayList()

    /**
     * Returns the first time after timeUs at which the active entry changes: the next start, or
     * the previous entry's end if it comes first. With [0..50] and [100..], 20 gives 50 and 60
     * gives 100.
     */
    override fun nextTimeAfter(timeUs: Long): Long {
        if (entries.isEmpty()) return Long.MIN_VALUE
        if (timeUs < (entries[0] as TimedEntry).startTime) return (entries[0] as TimedEntry).startTime

        for (i in 1..entries.lastIndex) {
            val entry = entries[i] as TimedEntry
            if (timeUs < entry.startTime) {
                val prevEnd = (entries[i - 1] as TimedEntry).endTime
                return if (prevEnd != -9223372036854775807L &&
                    prevEnd > timeUs &&
                    prevEnd < entry.startTime
                ) {
                    prevEnd
                } else {
                    entry.startTime
                }
            }
        }

        // Past the last start, only the last entry's end can still lie ahead; otherwise
        // Long.MIN_VALUE means nothing is left.
        val lastEnd = (SegmentLists.last(entries) as TimedEntry).endTime
        return if (lastEnd != -9223372036854775807L && timeUs < lastEnd) lastEnd else Long.MIN_VALUE
    }

    /**
     * Only the latest entry starting at or before timeUs counts; earlier entries that overlap it
     * are ignored.
     */
    override fun getSegmentAt(timeUs: Long): Segment {
        val after = indexAfter(timeUs)
        if (after == 0) return EmptySegment.EMPTY
        val entry = entries[after - 1] as TimedEntry
        return if (entry.endTime != -9223372036854775807L && timeUs >= entry.endTime) {
            EmptySegment.EMPTY
        } else {
            entry.segment
        }
    }

    /**
     * Returns the latest change at or before startTime. With [0..50] and [100..], 30 gives 0 and
     * 70 gives 50.
     */
    override fun floorTime(startTime: Long): Long {
        if (entries.isEmpty() || startTime < (entries[0] as TimedEntry).startTime) {
            return -9223372036854775807L
        }

        for (i in 1..entries.lastIndex) {
            val entry = entries[i] as TimedEntry
            if (startTime == entry.startTime) return entry.startTime
            if (startTime < entry.startTime) {
                val prev = entries[i - 1] as TimedEntry
                return if (prev.endTime == -9223372036854775807L || prev.endTime > startTime) {
                    prev.startTime
                } else {
                    prev.endTime
                }
            }
        }

        val last = SegmentLists.last(entries) as TimedEntry
        return if (last.endTime == -9223372036854775807L || startTime < last.endTime) {
            last.startTime
        } else {
            last.endTime
        }
    }

    override fun clear() = entries.clear()

    /**
     * Precondition: the start time must be set. The new entry goes after the last entry with an
     * equal or earlier start, so equal starts keep their insertion order.
     */
    override fun addEntry(entry: TimedEntry, playbackPosUs: Long): Boolean {
        CheckUtil.verify(entry.startTime != -9223372036854775807L)
        var isActive =
            entry.startTime <= playbackPosUs &&
            (entry.endTime == -9223372036854775807L || playbackPosUs < entry.endTime)

        for (i in entries.lastIndex downTo 0) {
            val existing = entries[i] as TimedEntry
            if (entry.startTime >= existing.startTime) {
                entries.add(i + 1, entry)
                return isActive
            }
            // A later-starting entry that has already begun would hide the new one in
            // getSegmentAt, so the result is true only if the new entry is the one that would be
            // picked at playbackPosUs.
            if (existing.startTime <= playbackPosUs) {
                isActive = false
            }
        }

        entries.add(0, entry)
        return isActive
    }

    /**
     * Drops entries that start at or before startTime, but keeps the last of them if it is still
     * open at startTime. With [0..50] and [40..200], startTime 100 removes only the first.
     */
    override fun removeBefore(startTime: Long) {
        val remainCount = indexAfter(startTime)
        if (remainCount == 0) return
        val removeCount = if ((entries[remainCount - 1] as TimedEntry).endTime == -9223372036854775807L ||
            (entries[remainCount - 1] as TimedEntry).endTime >= startTime
        ) {
            remainCount - 1
        } else {
            remainCount
        }
        entries.subList(0, removeCount).clear()
    }

    /**
     * A list is flattened into separate entries; any other FormatEntry type throws
     * NoWhenBranchMatchedException.
     */
    fun addFormat(format: FormatEntry) {
        when (format) {
            is SingleFormat -> entries += format
            is FormatList -> for (item in format.items) entries.add(item)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    fun addHeader(name: String, value: String) {
        HeaderChecks.checkName(name)
        HeaderChecks.checkValue(value, name)
        HeaderChecks.appendPair(this, name, value)
    }

    /**
     * The search starts at index 1, so a leading colon is never taken as the separator: "a:b"
     * gives ("a", "b") and ":x" gives ("", "x"). The value is not trimmed, and an empty line
     * throws at line[0].
     */
    fun addLine(line: String) {
        val colon = line.indexOf(':', 1)
        when {
            colon != -1 -> addUnchecked(line.substring(0, colon), line.substring(colon + 1))
            line[0] == ':' -> addUnchecked("", line.substring(1))
            else -> addUnchecked("", line)
        }
    }

    fun addUnchecked(name: String, value: String) {
        HeaderChecks.appendPair(this, name, value)
    }

    fun build(): Headers =
        Headers.headersOf(*entries.toArray(arrayOfNulls<String>(0) as Array<String>))

    /**
     * Pairs are scanned from the end, so the last value added wins, and names match regardless of
     * case.
     */
    operator fun get(name: String): String? {
        for (i in entries.size - 2 downTo 0 step 2) {
            if (name.equals(entries[i] as String, ignoreCase = true)) {
                return entries[i + 1] as String
            }
        }
        return null
    }

    /**
     * With sorted entries, this also counts the entries that start at or before time.
     */
    fun indexAfter(time: Long): Int {
        for (i in entries.indices) {
            if (time < (entries[i] as TimedEntry).startTime) {
                return i
            }
        }
        return entries.size
    }

    fun removeAll(name: String) {
        var i = 0
        while (i < entries.size) {
            // Both removals use the same index because the value shifts into the name's slot, and
            // stepping i back rechecks the pair that moved in.
            if (name.equals(entries[i] as String, ignoreCase = true)) {
                entries.removeAt(i)
                entries.removeAt(i)
                i -= 2
            }
            i += 2
        }
    }

    fun set(name: String, value: String) {
        // Validation runs before removal, so bad input leaves the existing values untouched.
        HeaderChecks.checkName(name)
        HeaderChecks.checkValue(value, name)
        removeAll(name)
        HeaderChecks.appendPair(this, name, value)
    }
}
