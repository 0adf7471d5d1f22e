package reader.highlight

import common.Converters
import io.realm.Realm
import reader.epub.SyncStatus

class PendingHighlightsQuery(private val syncStatus: SyncStatus) {

    fun execute(): ArrayList<EpubHighlight> {
        val realm = Realm.getDefaultInstance()
        try {
            val query = realm.where(HighlightEntity::class.java)
            // only highlights whose sync status matches
            query.equalTo("pendingSyncStatus", syncStatus.name)
            return query.findAll().map { Converters.toHighlight(it) }.toCollection(ArrayList(10))
        } finally {
            // Runs after the results are mapped to EpubHighlight, so the returned list holds no
            // live Realm objects.
            realm.close()
        }
    }
}
