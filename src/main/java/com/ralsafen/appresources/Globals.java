package com.ralsafen.appresources;

/**
 * Marks the app's screens and settings rows; it has no members, as none is used.
 */
public interface Globals {
}
