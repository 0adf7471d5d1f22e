package com.ralravik.eclass.imail

/** Hands out a new instance each time it is asked. */
interface OnScrollChangedCallback {
    fun get(): Any
}
