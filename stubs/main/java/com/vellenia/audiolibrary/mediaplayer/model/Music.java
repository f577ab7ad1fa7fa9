// Stand-in for the maker's audio library (not available): one song of the device's music library.
package com.vellenia.audiolibrary.mediaplayer.model;

import android.net.Uri;

public class Music {

    private final String name;
    private final String author;
    private final String totalTime;
    private final Uri    uri;

    /**
     * @param totalTime the length in milliseconds, as a decimal string
     * @param uri       the song's content Uri, played by AudioController
     */
    public Music(String name, String author, String totalTime, Uri uri) {
        this.name = name;
        this.author = author;
        this.totalTime = totalTime;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    /** The length in milliseconds as a string, e.g. "185000". */
    public String getTotalTime() {
        return totalTime;
    }

    public Uri getUri() {
        return uri;
    }
}
