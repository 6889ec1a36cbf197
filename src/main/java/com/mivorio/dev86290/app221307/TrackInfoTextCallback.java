package com.mivorio.dev86290.app221307;

/**
 * Fills the track info fields of a live stream with its now-playing text and swaps the progress
 * dialog for the info dialog.
 */
final class TrackInfoTextCallback {
    final Podcast3030 podcast;

    final AudioItem item;

    TrackInfoTextCallback(final Podcast3030 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * A stream that gave no text leaves the shoutcast field empty, so only title and description
     * show.
     */
    final void onTextLoaded(final String text) {
        this.podcast.removeDialog(3);
        Podcast3030.resetTrackInfoScroll(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        // Artist, album and year are cleared so that a previous track's values do not show for the
        // stream.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = text != null ? text : "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // The fields are all set before the text is built and the dialog is shown.
        Podcast3030.updateTrackInfoText(this.podcast);
        this.podcast.showingTrackInfo = true;
        // The finished task is let go before the dialog opens.
        Podcast3030.clearTrackInfoTask(this.podcast);
        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Shoutcast");
    }
}
