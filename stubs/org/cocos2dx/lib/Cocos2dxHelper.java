package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x game engine's helper (the engine can't be had here): there is no GL
 * thread, so runOnGLThread runs the Runnable at once.
 */
public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
