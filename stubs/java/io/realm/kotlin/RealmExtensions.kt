// Stand-in for Realm's Kotlin extensions (io.realm:realm-android-kotlin-extensions), over the
// stand-in Realm: `realm.where<T>()` for `realm.where(T::class.java)`.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery

inline fun <reified T : RealmObject> Realm.where(): RealmQuery<T> = this.where(T::class.java)
