package com.obtarel.lcx.sdk.internal.repository.entities;

/**
 * A title and a text from the server, for example of an announcement or a dialog.
 */
public class TitleContentEntity {

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    private String title;
    private String content;
}
