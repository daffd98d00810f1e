/*
 * Integer codes 0 to 7 that choose updateOrderDetail's note-name replacement.
 */
package com.ralsafen.lib.apputilities;

public interface NoteNaming {
    int NN_EN = 0;
    int NN_DE = 1;
    int NN_FR = 2;
    int NN_RU = 3;
    int NN_JA = 4;
    int NN_GR = 5;
    int NN_KO = 6;
    int NN_AR = 7;
}
