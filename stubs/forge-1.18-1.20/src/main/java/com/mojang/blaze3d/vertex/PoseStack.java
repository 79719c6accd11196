/* Stand-in for Minecraft's PoseStack (a host, not rebuilt): passed through by the browser's draw. */
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
