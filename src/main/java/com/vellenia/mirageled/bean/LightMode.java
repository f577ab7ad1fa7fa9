/*
 * Holds one lighting mode's display and command data: image ids for the normal and selected
 * states, a second image id, a color list, a direction and two command strings.
 * ModeListViewAdapter reads the selected flag to pick which image id to draw, and its
 * setSelectedId writes that flag.
 */
package com.vellenia.mirageled.bean;

import java.util.List;

public class LightMode {
    private int imgId;
    private List<ColorBean> list;
    private int direction;
    private int img2Id;
    private String sendCommond;

    private int selectedImg1Id;
    /**
     * ModeListViewAdapter changes this flag through setSelectedId, which keeps at most one mode in
     * its list set to true.
     */
    private boolean isSelected;
    private String sendCommond1;

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public List<ColorBean> getList() {
        return list;
    }

    public void setList(List<ColorBean> list) {
        this.list = list;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getImg2Id() {
        return img2Id;
    }

    public void setImg2Id(int img2Id) {
        this.img2Id = img2Id;
    }

    public String getSendCommond() {
        return sendCommond;
    }

    public void setSendCommond(String sendCommond) {
        this.sendCommond = sendCommond;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getSelectedImg1Id() {
        return selectedImg1Id;
    }

    public void setSelectedImg1Id(int selectedImg1Id) {
        this.selectedImg1Id = selectedImg1Id;
    }

    public String getSendCommond1() {
        return sendCommond1;
    }

    public void setSendCommond1(String sendCommond1) {
        this.sendCommond1 = sendCommond1;
    }
}
