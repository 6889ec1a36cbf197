/*
 * Fills the podcast's track info fields once metadata loading finishes, and shows the info dialog
 * in place of the loading dialog. Artist, album and year come from the result. The title and
 * description come from the item, and the shoutcast field is cleared.
 */
package com.mivorio.dev86290.app221307;

final class TrackInfoMetadataCallback implements MetadataLoadCallback {
    final Podcast3030 podcast;

    final AudioItem item;

    TrackInfoMetadataCallback(final Podcast3030 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final MetadataResult result) {
        this.podcast.removeDialog(3);
        Podcast3030.resetTrackInfoScroll(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with those three fields empty.
        if (result != null) {
            this.podcast.trackInfoArtist = result.getArtist();
            this.podcast.trackInfoAlbum = result.getAlbum();
            this.podcast.trackInfoYear = result.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast3030.updateTrackInfoText(this.podcast);
        this.podcast.showingTrackInfo = true;
        // The task is cleared only after the text and the showing flag are set, unlike the error
        // path, which clears it first.
        Podcast3030.clearTrackInfoTask(this.podcast);
        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
