package com.vellenia.mirageled.bean;

/**
 * A colour entry of a light mode; only the type is used (LightMode's list).
 */
public class ColorBean {
}
