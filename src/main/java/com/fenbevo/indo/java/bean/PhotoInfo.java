/*
 * Plain holder; callers set the public fields directly and nothing checks them.
 */
package com.fenbevo.indo.java.bean;

/**
 * A photo taken for a certification step: its upload type and local file path.
 */
public class PhotoInfo {
    public String type;
    public String url;
    public boolean isKTP;
}
