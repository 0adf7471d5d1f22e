package app.media

import androidx.versionedparcelable.VersionedParcelable

/**
 * The token of a media session as a media session hands it over in a bundle
 * ("android.support.v4.media.session.SESSION_TOKEN2"), read back as a versioned parcel.
 */
interface SessionToken : VersionedParcelable
