package app.track

import app.holder.LoginResponseCallback

/** The sub-meshes of one projection mesh box. */
class TrackSet(val tables: Array<LoginResponseCallback?>)
