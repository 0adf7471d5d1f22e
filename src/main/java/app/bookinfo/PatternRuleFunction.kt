/*
 * One function class whose kind number picks one of many small one-argument rules: CFI step
 * encoding, returning an iterator, identity, a null test, space padding, character tests, and
 * rules that work on a builder argument. Builder rules nest further rules by constructing new
 * instances with other kind numbers, so changing what a kind number means affects every rule that
 * refers to it. Any kind outside 0 to 28 runs the final else branch.
 */
package app.bookinfo

import app.format.N_2
import app.format.O_2
import app.format.U_2
import app.format.W_2
import app.format.Z_2
import app.format.b0_2
import app.format.i0_2
import app.format.u0_2
import app.format.v0_2

class PatternRuleFunction(val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
    0 -> {
        // Uses the same encoding as CfiUtils.pathToString: element i gives 2(i+1) and text i gives
        // 2i+1.
        val step = p1 as CFIStep
        val idx = when (step.type) {
            "element" -> (step.index + 1) * 2
            "text" -> step.index * 2 + 1
            else -> step.index
        }
        step.assertion?.let { "$idx[$it]" } ?: idx.toString()
    }
    1 -> {
        val slots = p1 as Sequence<*>
        slots.iterator()
    }
    2 -> p1
    3 -> p1 == null
    4 -> {
        val inner = p1 as String
        // Blank strings shorter than two characters become two spaces and longer blank ones are
        // kept; any other string gains two leading spaces, so 'ab' gives '  ab'.
        if (inner.isBlank()) {
            if (inner.length < 2) "  " else inner
        } else "  $inner"
    }
    // Kinds 5 to 10 test a single character: 5 and 6 match '-', 7 matches T in either case, 8 and
    // 9 match ':', and 10 matches an ASCII digit.
    5 -> (p1 as Char) == '-'
    6 -> (p1 as Char) == '-'
    7 -> {
        val c = p1 as Char
        c == 'T' || c == 't'
    }
    8 -> (p1 as Char) == ':'
    9 -> (p1 as Char) == ':'
    10 -> (p1 as Char) in '0'..'9'
    11 -> {
        // From here on, each kind casts its argument and returns Unit, so an argument of the wrong
        // type throws ClassCastException.
        val p = p1 as ga.r_2
        val format = O_2.a.value as ga.a_2
        // This call happens only when O_2.a.value is an N_2.
        if (format is N_2) {
            p.b(format.a)
        }
        // Kind 11 nests kinds 18, 19 and 21.
        Ja.a_2.a(p, arrayOf<(Any?) -> Any?>(), PatternRuleFunction(18))
        ga.x_2.g(p)
        Ja.a_2.d(p, ':')
        ga.x_2.h(p)
        Ja.a_2.d(p, ':')
        ga.x_2.l(p)
        Ja.a_2.q(p, "", PatternRuleFunction(19))
        Ja.a_2.a(p, arrayOf<(Any?) -> Any?>(), PatternRuleFunction(21))
        Unit
    }
    12 -> {
        val partial: app.format.A_2 = p1 as ga.r_2
        partial.a("")
        Unit
    }
    13 -> {
        val dt: app.format.A_2 = p1 as ga.r_2
        dt.a("")
        Unit
    }
    14 -> {
        val g = p1 as ga.r_2
        Ja.a_2.q(g, "GMT", PatternRuleFunction(15))
        Unit
    }
    15 -> {
        val k = p1 as ga.r_2
        val format = v0_2.c.value as u0_2
        k.n(format.a)
        Unit
    }
    16 -> {
        val b = p1 as ga.r_2
        // Kind 16 nests kinds 23, 24 and 14, and kind 14 in turn nests kind 15.
        Ja.a_2.a(b, arrayOf<(Any?) -> Any?>(), PatternRuleFunction(23))
        b.b(ia.c_2(app.format.B_2(i0_2.NONE)))
        Ja.a_2.d(b, ' ')
        b.d(ia.c_2(Z_2(b0_2.b)))
        Ja.a_2.d(b, ' ')
        ga.z_2.m(b)
        Ja.a_2.d(b, ' ')
        ga.x_2.g(b)
        Ja.a_2.d(b, ':')
        ga.x_2.h(b)
        Ja.a_2.q(b, "", PatternRuleFunction(24))
        b.a(" ")
        Ja.a_2.a(b, arrayOf<(Any?) -> Any?>(), PatternRuleFunction(14))
        Unit
    }
    17 -> {
        val o = p1 as ga.r_2
        Ja.a_2.d(o, 't')
        Unit
    }
    18 -> {
        val o = p1 as ga.r_2
        Ja.a_2.d(o, 'T')
        Unit
    }
    19 -> {
        val o: ga.f_2 = p1 as ga.r_2
        Ja.a_2.d(o, '.')
        o.c(ia.c_2(app.format.F_2()))
        Unit
    }
    20 -> {
        val r = p1 as ga.r_2
        ga.y_2.p(r)
        Unit
    }
    21 -> {
        val a = p1 as ga.r_2
        val format = v0_2.a.value as u0_2
        a.n(format.a)
        Unit
    }
    22 -> {
        // Only the cast runs here.
        p1 as ga.r_2
        Unit
    }
    23 -> {
        val a = p1 as ga.r_2
        a.i(ia.c_2(app.format.C_2(app.format.E_2.b)))
        a.a(", ")
        Unit
    }
    24 -> {
        val a = p1 as ga.r_2
        Ja.a_2.d(a, ':')
        ga.x_2.l(a)
        Unit
    }
    25 -> {
        val b = p1 as ga.v_2
        ga.z_2.m(b)
        ga.z_2.j(b)
        (b as ga.c_2).b(ia.c_2(app.format.B_2(i0_2.ZERO)))
        Unit
    }
    26 -> {
        val b = p1 as ga.v_2
        ga.z_2.m(b)
        Ja.a_2.d(b, '-')
        ga.z_2.j(b)
        Ja.a_2.d(b, '-')
        (b as ga.c_2).b(ia.c_2(app.format.B_2(i0_2.ZERO)))
        Unit
    }
    27 -> {
        val b = p1 as ga.w_2
        val format = O_2.a.value as ga.a_2
        val dateBuilder = b as ga.c_2
        if (format is N_2) {
            dateBuilder.b(format.a)
        }
        // Kind 29 has no branch of its own, so this nested rule runs the else case.
        Ja.a_2.a(b, arrayOf<(Any?) -> Any?>(), PatternRuleFunction(29))
        val timeFormat = W_2.a.value as U_2
        (b as ga.f_2).c(timeFormat.a)
        Unit
    }
    28 -> {
        val b = p1 as ga.w_2
        Ja.a_2.d(b, 't')
        Unit
    }
    else -> {
        val b = p1 as ga.w_2
        Ja.a_2.d(b, 'T')
        Unit
    }
}
}
