package com.elnonia.mcef.listeners;

/** Told the cursor a browser's page asks for. */
public interface MCEFCursorChangeListener {
    void onCursorChange(int cursorId);
}
