/*
 * Holds two command strings as a plain bean; nothing here checks or frames their contents.
 */
package com.vellenia.mirageled.bean;

public class CustomModeCommond {
    private String commond1;
    private String commond2;

    public String getCommond1() {
        return commond1;
    }

    public void setCommond1(String commond1) {
        this.commond1 = commond1;
    }

    public String getCommond2() {
        return commond2;
    }

    public void setCommond2(String commond2) {
        this.commond2 = commond2;
    }
}
