/*
 * Static, empty map filled elsewhere. A screen not registered gives null from get, which is
 * distinct from -1.
 */
package app.screens;

import java.util.HashMap;
import java.util.Map;

/**
 * Index of each screen by its Activity's simple name; -1 marks the home and exit screens.
 */
public final class ScreenRegistry {
    public static final Map<String, Integer> indices = new HashMap<>();
}
