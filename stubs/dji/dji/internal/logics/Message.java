// Stand-in for Message of the aircraft maker's Mobile SDK 4: a status message with its kind, title
// and description.
package dji.internal.logics;

public class Message {
    private final Type type;
    private final String title;
    private final String description;

    public Message(Type type, String title, String description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    public Type getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public enum Type {
        OFFLINE, GOOD, WARNING, ERROR
    }
}
