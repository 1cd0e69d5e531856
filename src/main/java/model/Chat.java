package model;

/**
 * One line of the conversation: its text, and the speaker's decoded name and colour.
 */
public class Chat {

    private String id;
    private String text;
    private String fullname;
    private String color;

    public Chat(String id, String text, String fullname, String color) {
        this.id = id;
        this.text = text;
        this.fullname = fullname;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public String getFullname() {
        return fullname;
    }

    public String getColor() {
        return color;
    }
}
