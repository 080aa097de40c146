package org.cocos2dx.lib;

/**
 * Stand-in for the engine's renderer: there is no GL here, so the GL strings it would read stay
 * null.
 */
public class Cocos2dxRenderer {
    public static String m_glRenderer = null;
    public static String m_glVersion = null;
    public static String m_glExtensions = null;
}
