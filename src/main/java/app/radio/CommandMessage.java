/*
 * Gives typed read access to a command message map: the Command stored under command, and an
 * optional email string, with hasEmail to check for it first.
 */
package app.radio;

import java.util.Map;

import app.parse.ParseMap;
import pl.rendator.rfcore.parse.live.Command;

public class CommandMessage extends ParseMap {
    public CommandMessage(Map<String, Object> map) {
        super(map);
    }

    public Command getCommand() {
        return get("command", Command.class);
    }

    public String getEmail() {
        return getString("email");
    }

    public boolean hasEmail() {
        return has("email");
    }
}
