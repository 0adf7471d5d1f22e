package app.task

import io.realm.RealmResults
import io.realm.rx.CollectionChange

/** One emission of a live Realm query (see RealmResults.asChangesetObservable): the results and what changed. */
typealias CollectionTaskResult = CollectionChange<RealmResults<*>>
