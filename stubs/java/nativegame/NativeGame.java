package nativegame;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native game: the Java end of stubs/native/game.c, which hands every native call
 * of the game's Java side here, written as "name(arg, ...)". A run reads them from calls().
 */
public final class NativeGame {
    private static final List<String> sCalls = new ArrayList<String>();

    private NativeGame() {
    }

    static synchronized void record(String call) {
        sCalls.add(call);
    }

    public static synchronized List<String> calls() {
        return new ArrayList<String>(sCalls);
    }

    public static synchronized void clear() {
        sCalls.clear();
    }
}
