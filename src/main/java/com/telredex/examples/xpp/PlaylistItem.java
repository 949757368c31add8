/*
 * Holds one playlist entry as filled in by Jackson from JSON, with unknown JSON properties
 * ignored, and renders itself back to JSON in toString. Fields are package-private and set through
 * plain setters, so every field may be null except contentSize, which defaults to 0.
 */
package com.telredex.examples.xpp;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaylistItem {
    String token;
    String container;
    String url;
    String title;
    String indirect;
    int contentSize;

    public String getIndirect() {
        return indirect;
    }

    public void setIndirect(String indirect) {
        this.indirect = indirect;
    }

    public PlaylistItem() {
        super();
    }

    public String getToken() {
        return token;
    }
    public void setToken(String value) {
        token = value;
    }
    public String getContainer() {
        return container;
    }
    public void setContainer(String value) {
        container = value;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String value) {
        url = value;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String value) {
        title = value;
    }

    public void setContentSize(int size) {
        this.contentSize = size;
    }

    public int getContentSize() {
        return this.contentSize;
    }

    @Override
    public String toString() {
        // A new mapper is built on each call, and NON_NULL drops unset string fields, so an item
        // with only a url set prints as its url plus contentSize 0.
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        String s=null;
        try {
           s = mapper.writeValueAsString(this);
        }  catch(Exception no_op) {

        }
        // Returns null when serialization throws, since the exception is caught and ignored.
        return s;
    }
}
