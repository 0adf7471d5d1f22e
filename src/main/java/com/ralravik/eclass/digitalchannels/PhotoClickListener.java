/*
 * A callback that receives the album a user tapped.
 */
package com.ralravik.eclass.digitalchannels;

import app.model.Album;

public interface PhotoClickListener {
    void onPhotoClicked(Album photoItem);
}
