/*
 * Static multi-pick flag shared across EffectPanel instances; updateScale reads it.
 */
package app.effect;

public class EffectState {
    public static boolean globalMultiPick = false;

    static {
        AppUtils.dpToPx(5);
    }
}
