/*
 * Holds one song's title and URL, set once by the constructor and exposed through getters.
 */
package com.jallazo.lagurohanikristen.b;

public class Song {

    private String title;
    private String url;

    public Song(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

}
