/*
 * Holds one feed item's string fields and position, plus the FeedLoader passed in; every string
 * starts empty and position starts at zero.
 */
package com.mivorio.dev86290.app221307;

final class FeedItemHolder {
    String title, link, summary, date, imageUrl, category;
    int position;
    final FeedLoader owner;

    private FeedItemHolder(FeedLoader loader) {
        owner = loader;

        this.title = "";
        this.link = "";
        this.summary = "";
        this.date = "";
        this.imageUrl = "";
        this.category = "";
        this.position = 0;
    }

    /**
     * The byte argument is ignored.
     */
    FeedItemHolder(FeedLoader loader, byte b) {
        this(loader);
    }
}
