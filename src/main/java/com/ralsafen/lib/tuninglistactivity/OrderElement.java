/*
 * Holds one tuning row: its title, its detail text and whether it is activated; the constructor
 * always sets checked to false.
 */
package com.ralsafen.lib.tuninglistactivity;

public class OrderElement {
    String title;
    String detail;
    boolean checked; //    Checked/Unchecked
    boolean activated;

    OrderElement(String itemName, String itemState, boolean itemActivated){
        title = itemName;
        detail = itemState;
        checked = false;
        activated = itemActivated;
    }
}
