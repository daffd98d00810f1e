/*
 * Holds one entry of a note-naming list: its label, whether it is checked, and whether it may be
 * chosen; entries start unchecked.
 */
package com.ralsafen.lib.tuninglistactivity;

public class NoteNamingElement {
    String title;
    boolean checked;
    boolean activated;          // determines if element can be selected

    NoteNamingElement(String title,boolean activated){
        this.title = title;
        this.checked = false;
        this.activated = activated;
    }
}
