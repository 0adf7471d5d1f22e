/*
 * Converts between CFI strings and DomPath step lists, builds CFIs from DOM child positions, and
 * orders CFIs. pathToString writes each step index as an even number for elements or an odd one
 * for text, and parsePath reverses that. build joins base, path and the optional range ends, and
 * parseCfi splits them apart again on '!' and ','. compare and isWithinRange work on parsed CFIs
 * and order them first by the spine position taken from the second base step.
 */
package app.bookinfo

object CfiUtils {

    /**
     * /X/X/X:o[a]
     */
    fun pathToString(path: DomPath): String {
        val sb = StringBuilder()
        sb.append("/")

        // Element index i becomes 2(i+1) and text index i becomes 2i+1, so element 0 gives 2 and
        // text 2 gives 5; any other type is written raw.
        sb.append(path.steps.joinToString(separator = "/", transform = { step ->
            val idx = when (step.type) {
                "element" -> (step.index + 1) * 2
                "text" -> step.index * 2 + 1
                else -> step.index
            }
            if (step.assertion != null) {
                "$idx[${step.assertion}]"
            } else {
                "${idx}"
            }
        }))

        if (path.terminal.offset != null) {
            sb.append(":${path.terminal.offset}")
        }

        if (path.terminal.assertion != null) {
            sb.append("[${path.terminal.assertion}]")
        }

        return sb.toString()
    }

    /**
     * Builds a point CFI: the base is element index 2 followed by the spine element tagged with
     * the file name, the path comes from domPath, and charOffset is the terminal.
     */
    fun fromDomPath(
        spineIndex: Int,
        charOffset: Int,
        href: String?,
        domPath: List<Int>,
    ): String {

        // Keeps the part after the last '/', or the whole href when it has none; 'text/ch3.xhtml'
        // gives 'ch3.xhtml'.
        val localFile = href?.substringAfterLast('/', href)

        // With spineIndex 3, this base encodes as /6/8[ch3.xhtml].
        val base = DomPath(
            steps = listOf(
                CFIStep(
                    type = "element", index = 2, assertion = null
                ), CFIStep(
                    type = "element", index = spineIndex, assertion = localFile
                )
            )
        )

        // After the first entry, values above 1 are halved and 1 becomes 0, and the last entry
        // becomes a text step: [4, 6, 3] gives element 4, element 3, text 1, which encodes as
        // /10/8/3.
        val path = DomPath(steps = domPath.mapIndexed { index, t ->
            val idx = if ((index == 0)) t
            else if ((index >= 1) && t > 1) {
                t / 2
            } else if ((index >= 1) && (t == 1)) {
                0
            } else t
            if (index == domPath.size - 1) {
                CFIStep(type = "text", index = idx, assertion = null)
            } else {
                CFIStep(type = "element", index = idx, assertion = null)
            }
        }, terminal = CFITerminal(charOffset))

        return build(base, path, null, null)
    }

    fun parseCfi(cfiStr: String): ParsedCFI? {
        if (cfiStr.startsWith("") && cfiStr.endsWith(")")) {
            val body = cfiStr.removePrefix("").removeSuffix(")")
            val baseStr = body.substringBefore("!", body)
            val base = parsePath(baseStr)
            // For base /6/8[ch3.xhtml], the second step decodes to index 3, the spineIndex that
            // fromDomPath was given; a base with fewer than two steps gives -1.
            val spinePos = if (base.steps.size > 1) base.steps[1].index else -1
            val rest = body.substringAfter("!", "")
            val parts = rest.split(",")
            val path = parsePath(parts.getOrNull(0) ?: "")
            val start = if (parts.size > 1) parsePath(parts[1]) else null
            val end = if (parts.size > 2) parsePath(parts[2]) else null
            return ParsedCFI(spinePos, (start != null) && (end != null), base, path, start, end)
        }
        return null
    }

    /**
     * Orders by spinePos, then by step indexes in turn, then by step count, then by terminal
     * offset; a range uses its path plus start steps and the start terminal, so it sorts by its
     * start.
     */
    fun compare(cfi1: ParsedCFI, cfi2: ParsedCFI): Int {
        if (cfi1.spinePos != cfi2.spinePos) {
            return if (cfi1.spinePos < cfi2.spinePos) -1 else 1
        }
        val targetPath1 = if (cfi1.range) {
            cfi1.path.steps + (cfi1.start?.steps ?: emptyList())
        } else cfi1.path.steps
        val targetPath2 = if (cfi2.range) {
            cfi2.path.steps + (cfi2.start?.steps ?: emptyList())
        } else cfi2.path.steps
        val offset1 = if (cfi1.range && (cfi1.start != null)) cfi1.start.terminal else cfi1.path.terminal
        val offset2 = if (cfi2.range && (cfi2.start != null)) cfi2.start.terminal else cfi2.path.terminal
        val minimumI = Math.min(targetPath1.size, targetPath2.size)
        for (i in 0..minimumI - 1) {
            // Step types are ignored here, so element 1 (/4) and text 1 (/3) tie at this step.
            if (targetPath1[i].index != targetPath2[i].index) {
                return if (targetPath1[i].index < targetPath2[i].index) -1 else 1
            }
        }
        // When one step list is a prefix of the other, the shorter one sorts first whatever the
        // offsets are; a missing offset counts as 0.
        if (targetPath1.size != targetPath2.size) {
            return if (targetPath1.size < targetPath2.size) -1 else 1
        }
        val offA = offset1.offset ?: 0
        val offB = offset2.offset ?: 0
        if (offA != offB) {
            return if (offA < offB) -1 else 1
        }

        return 0
    }

    // Check if a CFI is within a range of two CFIs
    fun isWithinRange(boundaryCFI1: String, boundaryCFI2: String, targetCFI: String): Boolean {
        // String equality is tested before any ordering: a target equal to the first boundary
        // counts as inside and one equal to the second counts as outside, whichever boundary is
        // earlier.
        if (targetCFI == boundaryCFI1) {
            return true
        }
        if (targetCFI == boundaryCFI2) {
            return false
        }

        // Ensure both boundary CFIs have the same content ID
        val ci1 = extractAssertion(boundaryCFI1)
        // Only the first bracketed text of each boundary is compared; the target's own bracketed
        // text is not checked.
        val ci2 = extractAssertion(boundaryCFI2)
        if (ci1 != ci2) {
            return false
        }

        val parsedCfi1 = parseCfi(boundaryCFI1)
        val parsedCfi2 = parseCfi(boundaryCFI2)
        val parsedCfiTarget = parseCfi(targetCFI)
        if (parsedCfi1 == null || parsedCfi2 == null || parsedCfiTarget == null) {
            return false
        }

        val comparison1 = compare(parsedCfi1, parsedCfi2)
        if (comparison1 == 0) {
            return false
        }

        val (s, e) = if (comparison1 < 0) {
            Pair(parsedCfi1, parsedCfi2)
        } else {
            Pair(parsedCfi2, parsedCfi1)
        }

        val getsBetweenS = compare(s, parsedCfiTarget)
        val getsBetweenE = compare(parsedCfiTarget, e)

        // Both tests are strict, so a target that compares equal to a boundary but does not match
        // its string falls outside.
        val isTargetAfterStart = getsBetweenS < 0
        val isTargetBeforeEnd = getsBetweenE < 0

        return isTargetAfterStart && isTargetBeforeEnd
    }

    /**
     * '/6/4[id]:12' parses to element 2, then element 1 asserting 'id', with offset 12; odd
     * numbers give text steps, so 3 gives text 1.
     */
    fun parsePath(pathStr: String?): DomPath {
        if (pathStr.isNullOrEmpty()) return DomPath(steps = emptyList())
        val parts = pathStr.split(":")
        val stepsPart = parts[0]
        // The offset is set only when the text after the first ':' is a whole integer.
        val terminal = if (parts.size > 1) CFITerminal(parts[1].toIntOrNull()) else CFITerminal()
        val segments = stepsPart.split("/").filter { it.isNotEmpty() }
        val steps = segments.mapNotNull { s ->
            // Text between '[' and ']' of the step, if it has one
            val assert = if (s.contains('[')) s.substringAfter('[', "").substringBefore(']', "") else null
            val iS = s.substringBefore('[', s)
            iS.toIntOrNull()?.let { i ->
                val (type, index) = if (i % 2 == 0) "element" to i / 2 - 1 else "text" to (i - 1) / 2
                CFIStep(type, index, assert)
            }
        }
        return DomPath(
            steps = steps, terminal = terminal
        )
    }

    /**
     * Returns the text between the first '[' and the first ']' in the whole string, which for
     * fromDomPath output is the file name; returns null if either bracket is missing or they are
     * out of order.
     */
    fun extractAssertion(cfi: String): String? {
        val i = intArrayOf(
            cfi.indexOf('['), cfi.indexOf(']')
        )
        return if ((i[0] != -1) && (i[1] != -1) && (i[0] < i[1])) {
            cfi.substring(i[0] + 1, i[1])
        } else {
            null
        }
    }

    /**
     * The separators match what parseCfi splits on: '!' after the base and a comma before start
     * and before end. If only one of start and end is given, parseCfi reads it as the start and
     * range stays false.
     */
    fun build(
        base: DomPath,
        path: DomPath,
        start: DomPath?,
        end: DomPath?,
    ): String {
        val sb = StringBuilder()
        sb.append("")
        sb.append(pathToString(base))
        sb.append("!")
        sb.append(pathToString(path))
        if (start != null) {
            sb.append(",")
            sb.append(pathToString(start))
        }
        if (end != null) {
            sb.append(",")
            sb.append(pathToString(end))
        }
        sb.append(")")
        return sb.toString()
    }
}
