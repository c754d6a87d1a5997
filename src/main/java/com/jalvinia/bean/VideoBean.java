/*
 * Plain mutable holder for a title and a play_url file path, filled through setters rather than by
 * parsing a server reply.
 */
package com.jalvinia.bean;

/**
 * A video on the phone (LocalVideoActivity's grid): its title and file path.
 */
public class VideoBean {
    private String title;
    private String play_url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }
}
