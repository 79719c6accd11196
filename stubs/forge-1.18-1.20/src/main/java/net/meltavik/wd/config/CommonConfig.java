/* Stand-in for WebDisplays 1.19.2's config (a host, not rebuilt): the home page of new screens. */
package net.meltavik.wd.config;

public class CommonConfig {
    public static class Browser {
        public static String homepage = "mod://webdisplays/main.html";
    }
}
