// Stand-in for the maker's audio library (not available): what AudioController reports, always on the main thread.
package com.vellenia.audiolibrary.mediaplayer.events;

import com.vellenia.audiolibrary.mediaplayer.AudioController;
import com.vellenia.audiolibrary.mediaplayer.core.AudioPlayer;
import com.vellenia.audiolibrary.mediaplayer.model.Music;

public interface AudioCallback {

    void audioLoaded(Music nowPlaying);

    void audioPlaySpeed(AudioController.PlaySpeed playSpeed);

    void audioPlayMode(AudioController.PlayMode playMode);

    /** About once a second while playing; times in milliseconds. */
    void audioProgress(AudioPlayer.Status status, int timeMs, int durationMs);

    void audioComplete();

    void audioError();

    void audioPause();

    void audioStart();

    void audioRelease();
}
