package org.cef.browser;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.meltavik.mcef.api.IBrowser;

/** ForgeCEF's off-screen browser: the MCEF browser API plus the calls WebDisplays 1.19.2 adds. */
public abstract class CefBrowserOsr implements IBrowser {
    public abstract void draw(PoseStack poseStack, double x, double y, double width, double height);

    public abstract void injectKeyTyped(int character, int modifiers);

    public abstract void injectMouseWheel(int x, int y, int deltaX, int modifiers, int deltaY);

    public abstract void addCursorChangeListener(Consumer<?> listener);
}
