/*
 * Gson fills content from the same-named JSON field of the server answer.
 */
package com.fenbevo.indo.java.bean;

/**
 * A message from the server: the banner marquee, the notices and the message box show these.
 */
public class BannerMessageDto {
    public String content;
}
