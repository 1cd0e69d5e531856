package model;

import java.io.Serializable;

/**
 * A person of the conversation. The name is held URL-encoded ("Ann%20Lee"), and the list travels
 * between screens as an intent extra.
 */
public class People implements Serializable {

    private String id;
    private String fullname;
    private String color;
    private boolean selected;

    public People(String id, String fullname, String color, boolean selected) {
        this.id = id;
        this.fullname = fullname;
        this.color = color;
        this.selected = selected;
    }

    public String getFullname() {
        return fullname;
    }

    public String getColor() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
