/*
 * A comment on a post: its author, its text and a timestamp, all fixed at construction because
 * there are no setters.
 */
package com.solvavel.navra_bayko_jokes.pojo;

public class KattaComment {

    private KattaUserDetails author;
    private String text;
    /**
     * Typed Object, so it holds whatever value the caller passes; readers must cast what
     * getTimestamp() returns.
     */
    private Object timestamp;

    /**
     * The no-argument constructor leaves all three fields null.
     */
    public KattaComment() {}

    public KattaComment(KattaUserDetails author, String text, Object timestamp) {
        this.author = author;
        this.text = text;
        this.timestamp = timestamp;
    }

    public KattaUserDetails getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }

    public Object getTimestamp() {
        return timestamp;
    }

}
