/*
 * Mutable snapshot of the controller's state. Every field is a bare int with a getter and a setter
 * and no range check, so callers must keep brightness, speed, mode and the colour channels within
 * what the device accepts.
 */
package com.vellenia.mirageled.bean;

/**
 * The last state the device reported (or the defaults set at start): brightness, speed, mode,
 * on/off and the first colour.
 */
public class SyncInfo {
    private int brightness;
    private int speed;
    private int mode;
    private int switchStatus;
    /**
     * Red, green and blue of the first colour are stored as three separate ints rather than one
     * packed colour.
     */
    private int r;
    private int g;
    private int b;

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getG() {
        return g;
    }

    public void setG(int g) {
        this.g = g;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }
}
