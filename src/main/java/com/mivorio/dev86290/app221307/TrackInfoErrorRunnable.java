/*
 * Fallback for track info when metadata cannot be read. It removes the loading dialog and resets
 * the scroll and task state. It fills the info fields from the item's title and description with
 * the other fields blank, then shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev86290.app221307;

final class TrackInfoErrorRunnable implements Runnable {
    final Podcast3030 podcast;

    final AudioItem item;

    TrackInfoErrorRunnable(Podcast3030 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Podcast3030.resetTrackInfoScroll(this.podcast);
        Podcast3030.clearTrackInfoTask(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // The text is rebuilt after every field is set and before dialog 2 is shown.
        Podcast3030.updateTrackInfoText(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
