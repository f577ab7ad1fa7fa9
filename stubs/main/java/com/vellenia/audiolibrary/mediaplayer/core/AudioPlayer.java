// Stand-in for the maker's audio library (not available): holds the player's state enum.
package com.vellenia.audiolibrary.mediaplayer.core;

public class AudioPlayer {

    public enum Status {
        IDLE, PLAYING, PAUSED, STOPPED
    }

    private AudioPlayer() {
    }
}
