package app.screens;

import android.content.Context;

/**
 * Runs screen changes once init has given it the application context.
 */
public final class ScreenManager {
    /**
     * Process-wide instance. Its context field stays null until init runs.
     */
    public static final ScreenManager instance = new ScreenManager();

    public Context context;

    public void init(Context context) {
        // Keeps the application context rather than the passed one, so this static singleton does
        // not hold an Activity alive.
        this.context = context.getApplicationContext();
    }

    public void execute(Runnable action) {
        // Runs the action at once on the calling thread, with no queue or thread switch.
        action.run();
    }
}
