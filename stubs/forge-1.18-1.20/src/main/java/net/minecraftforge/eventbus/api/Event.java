/* Stand-in for Forge's eventbus Event base class (a host, not rebuilt). */
package net.minecraftforge.eventbus.api;

public class Event {
}
