package app.format

import app.functions.PageToGoCallback
import kotlin.jvm.internal.FunctionReferenceImpl

public object ToStringFunction :
    FunctionReferenceImpl(1, String::class.java, "toString", "toString()Ljava/lang/String;", 0),
    PageToGoCallback {
    @Suppress("UNCHECKED_CAST")
    public override fun invoke(s: Any?): Any? = (s as String).toString()
}
