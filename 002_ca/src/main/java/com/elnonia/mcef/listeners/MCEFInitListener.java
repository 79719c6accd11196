package com.elnonia.mcef.listeners;

/** Called by MCEF.scheduleForInit once the browser is ready. */
public interface MCEFInitListener {
    void onInit(boolean success);
}
