// Stand-in for the game server's API (com.hypixel.hytale), which no registry serves: only what the plugin calls.
package com.hypixel.hytale.protocol;

/** A chat text with a colour, and parts that follow it. */
public class FormattedMessage {
    public String rawText;
    public String color;
    public FormattedMessage[] children;

    /** Its own text and its children's, each led by its colour in braces. */
    public String text() {
        StringBuilder out = new StringBuilder();
        if (rawText != null) out.append(color == null ? "" : "{" + color + "}").append(rawText);
        if (children != null) for (FormattedMessage child : children) out.append(child.text());
        return out.toString();
    }
}
