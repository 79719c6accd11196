package com.elnonia.mcef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.solsatra.webdisplaysandroid.AndroidBridgeMod;
import ca.solsatra.webdisplaysandroid.McefModEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MCEFTest {
    @Test
    void startsInitializedAndCallsBackAtOnce() {
        new AndroidBridgeMod();
        new McefModEntry();
        List<Boolean> calls = new ArrayList<>();
        MCEF.scheduleForInit(calls::add);
        MCEF.scheduleForInit(null);
        assertTrue(MCEF.isInitialized());
        assertEquals(List.of(true), calls);
    }
}
