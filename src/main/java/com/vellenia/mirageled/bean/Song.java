/*
 * Plain mutable holder for one audio entry. Path, title and artist can be set and read back, while
 * duration, the audio value and the id have setters but no getters in this class. No field is
 * checked, so any of them may stay null or zero.
 */
package com.vellenia.mirageled.bean;

/**
 * One audio file from the media library.
 */
public class Song {
    private String path;
    private String name;
    private String singer;
    private int duration;
    private int audio;
    private int id;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAudio(int audio) {
        this.audio = audio;
    }

    public void setId(int id) {
        this.id = id;
    }
}
