/* Stand-in for WebDisplays 1.19.2's proxy base class (a host, not rebuilt); the client proxy adds onCefInit. */
package net.meltavik.wd;

public class SharedProxy {
}
