/* Stand-in for WebDisplays 1.12.2's mod class (a host, not rebuilt): the home page LegacyInputHandler reads and sets. */
package net.meltavik.wd;

public class WebDisplays {
    public static WebDisplays INSTANCE = new WebDisplays();
    public String homePage = "mod://webdisplays/main.html";
}
