/*
 * Plain holder for a message's title, body, url, footer, numeric id, priority and an untyped
 * payload, filled through setters and read back through getters with no logic between them.
 */
package com.solvizo.healthmate.model.goal;

public class Message2 {


    private String title;
    private String body;
    private String url;
    private String footer;
    private int id;
    private int priority;
    /**
     * Held as Object, so callers must know the payload's real type and cast it when reading.
     */
    private Object payload;

    /**
     * Leaves every string and the payload null, and id and priority 0.
     */
    public Message2() {
    }


    public String getBody() {
        return body;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPriority() {
        return priority;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public Object getPayload() {
        return payload;
    }

    public int getId() {
        return id;
    }

    public String getFooter() {
        return footer;
    }
}
