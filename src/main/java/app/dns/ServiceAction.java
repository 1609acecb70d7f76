/*
 * Names the connect, disconnect and update commands and the intent action string each one carries.
 */
package app.dns;

public enum ServiceAction {
    ACTION_CONNECT("com.example.changednspro.START"),
    ACTION_DISCONNECT("com.example.changednspro.STOP"),
    ACTION_UPDATE("com.example.changednspro.UPDATE");

    public final String action;

    private ServiceAction(String str) {
        this.action = str;
    }
}
