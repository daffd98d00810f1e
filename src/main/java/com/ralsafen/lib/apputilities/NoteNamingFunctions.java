/*
 * Turns integer note values into solfège labels and rewrites those labels for a chosen naming
 * system. freqToNoteString picks a label from the value's remainder modulo 12, and
 * updateOrderDetail then swaps each syllable for the selected system's name while keeping any
 * trailing "#". Callers chain the two, as in updateOrderDetail(freqToNoteString(v), naming).
 */
package com.ralsafen.lib.apputilities;

public class NoteNamingFunctions implements NoteNaming {
    /**
     * Each branch chains replaceAll calls, whose first argument is a regular expression; these
     * patterns are plain letters, so they match literally. The codes are distinct, so at most one
     * branch runs, and NN_FR or any code without a branch returns the input unchanged. Example
     * with NN_EN: "Fa#" becomes "F#" and "Sol#" becomes "G#"; NN_DE differs only in turning "Si"
     * into "H".
     */
    public static String updateOrderDetail(String string, int notenaming) {
        if (notenaming == NN_EN) {
            string = string
                    .replaceAll("La", "A")
                    .replaceAll("Si", "B")
                    .replaceAll("Do", "C")
                    .replaceAll("Re", "D")
                    .replaceAll("Mi", "E")
                    .replaceAll("Fa", "F")
                    .replaceAll("Sol", "G");
        }
        if (notenaming == NN_DE) {
            string = string
                    .replaceAll("La", "A")
                    .replaceAll("Si", "H")
                    .replaceAll("Do", "C")
                    .replaceAll("Re", "D")
                    .replaceAll("Mi", "E")
                    .replaceAll("Fa", "F")
                    .replaceAll("Sol", "G");
        }
        if (notenaming == NN_RU) {
            string = string
                    .replaceAll("La", "\u041b\u044f")
                    .replaceAll("Si", "C\u0438")
                    .replaceAll("Do", "\u0414\u043e")
                    .replaceAll("Re", "Pe")
                    .replaceAll("Mi", "\u041c\u0438")
                    .replaceAll("Fa", "\u0424\u0430")
                    .replaceAll("Sol", "Co\u043b\u044c");
        }
        if (notenaming == NN_JA) {
            string = string
                    .replaceAll("La", "ラ")
                    .replaceAll("Si", "シ")
                    .replaceAll("Do", "ド")
                    .replaceAll("Re", "レ")
                    .replaceAll("Mi", "ミ")
                    .replaceAll("Fa", "ファ")
                    .replaceAll("Sol", "ソ");
        }
        if (notenaming == NN_GR) {
            string = string
                    .replaceAll("La", "Λα")
                    .replaceAll("Si", "Σι")
                    .replaceAll("Do", "Ντο")
                    .replaceAll("Re", "Ρε")
                    .replaceAll("Mi", "Μι")
                    .replaceAll("Fa", "Φα")
                    .replaceAll("Sol", "Σολ");
        }
        if (notenaming == NN_KO) {
            string = string
                    .replaceAll("La", "라")
                    .replaceAll("Si", "시")
                    .replaceAll("Do", "도")
                    .replaceAll("Re", "레")
                    .replaceAll("Mi", "미")
                    .replaceAll("Fa", "파")
                    .replaceAll("Sol", "솔");
        }
        if (notenaming == NN_AR) {
            string = string
                    .replaceAll("La", "لا")
                    .replaceAll("Si", "سي")
                    .replaceAll("Do", "دو")
                    .replaceAll("Re", "ري")
                    .replaceAll("Mi", "مي")
                    .replaceAll("Fa", "فا")
                    .replaceAll("Sol", "صول");
        }
        return string;
    }

    /**
     * Labels depend only on the position within a 12-step cycle, so values 12 apart get the same
     * label and no octave is encoded.
     */
    public static String freqToNoteString(int freq) {
        String noteString;

        // Java's % keeps the sign of the dividend, so only zero and negative values reach a named
        // case. Examples: -29 % 12 is -5, giving "Mi"; -24 % 12 is 0, giving "La"; 24 also gives
        // "La"; 5 % 12 is 5, which falls to the empty string.
        switch (freq % 12) {
            case -11:
                noteString = "La#";
                break;
            case -10:
                noteString = "Si";
                break;
            case -9:
                noteString = "Do";
                break;
            case -8:
                noteString = "Do#";
                break;
            case -7:
                noteString = "Re";
                break;
            case -6:
                noteString = "Re#";
                break;
            case -5:
                noteString = "Mi";
                break;
            case -4:
                noteString = "Fa";
                break;
            case -3:
                noteString = "Fa#";
                break;
            case -2:
                noteString = "Sol";
                break;
            case -1:
                noteString = "Sol#";
                break;
            case 0:
                noteString = "La";
                break;
            default:
                noteString = "";
        }

        return noteString;
    }
}
