package com.vellenia.mirageled.bean;

/**
 * One row of the device list: status 0 is not connected, 1 is connected.
 */
public class BleDevice {
    private String mac;
    private String name;
    private int status;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
