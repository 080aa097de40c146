package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Stand-in for the engine's game view: a plain GLSurfaceView with no renderer. The IME and text
 * calls keep what they are given, where the engine would hand it to its text field.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public static boolean sKeyboardOpen = false;
    public static String sText = null;
    public static int sImeOptions = 0;
    public static int sInputType = 0;

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void openIMEKeyboard(String text) {
        sKeyboardOpen = true;
        sText = text;
    }

    public static void closeIMEKeyboard() {
        sKeyboardOpen = false;
    }

    public static void setTextFieldText(String text) {
        sText = text;
    }

    public static void setKeyboardImeOptions(int options) {
        sImeOptions = options;
    }

    public static void setKeyboardInputType(int inputType) {
        sInputType = inputType;
    }
}
