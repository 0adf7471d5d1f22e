/*
 * Singleton reference to String.toString with one parameter; invoke casts its argument to String,
 * so null or any non-String argument throws.
 */
package app.format

import kotlin.jvm.internal.FunctionReferenceImpl

public object ToStringFunction :
    FunctionReferenceImpl(1, String::class.java, "toString", "toString()Ljava/lang/String;", 0),
    Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    public override fun invoke(s: Any?): Any? = (s as String).toString()
}
