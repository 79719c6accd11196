/* Stand-in for WebDisplays 1.19.2's mod class (a host, not rebuilt): the proxy ForgeCefMod hands the browser API to. */
package net.meltavik.wd;

public class WebDisplays {
    public static SharedProxy PROXY;
}
