// Stands in for the effect manager of the native effect engine (libfenriro): it loads an effect
// folder by name (relative names below FileUtilsNN's resources base path), an empty name unloads,
// and activated listeners hear of each effect once it is loaded. Nothing is drawn.
package stubs.effectplayer;

import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.effect_player.EffectActivatedListener;
import com.fenriro.sdk.effect_player.EffectEventListener;
import com.fenriro.sdk.effect_player.EffectManager;
import com.fenriro.sdk.effect_player.ErrorListener;
import com.fenriro.sdk.effect_player.HintListener;
import com.fenriro.utils.FileUtilsNN;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInEffectManager implements EffectManager {
    private final List<EffectActivatedListener> activatedListeners = new CopyOnWriteArrayList<>();
    private volatile StandInEffect current;
    private float volume = 1f;
    private int effectWidth;
    private int effectHeight;

    StandInEffectManager(int width, int height) {
        effectWidth = width;
        effectHeight = height;
    }

    @Override
    public Effect current() {
        return current;
    }

    /** Gives null, and keeps no effect, for an empty name or a folder that isn't there. */
    @Override
    public Effect load(String effect) {
        current = effect.isEmpty() || !FileUtilsNN.resolve(effect).isDirectory() ? null : new StandInEffect(effect);
        if (current != null) {
            for (EffectActivatedListener listener : activatedListeners) {
                listener.onEffectActivated(effect);
            }
        }
        return current;
    }

    @Override
    public Effect loadAsync(String effect) {
        return load(effect);
    }

    @Override
    public void unload(Effect effect) {
        if (effect == current) {
            current = null;
        }
    }

    @Override
    public void forceCacheReload() {
    }

    @Override
    public void changeCacheQuota(int bytes, int maxCachedEffectsCount) {
    }

    @Override
    public void addEffectActivatedListener(EffectActivatedListener listener) {
        activatedListeners.add(listener);
    }

    @Override
    public void removeEffectActivatedListener(EffectActivatedListener listener) {
        activatedListeners.remove(listener);
    }

    @Override
    public void addEffectEventListener(EffectEventListener listener) {
    }

    @Override
    public void removeEffectEventListener(EffectEventListener listener) {
    }

    @Override
    public void addErrorListener(ErrorListener listener) {
    }

    @Override
    public void removeErrorListener(ErrorListener listener) {
    }

    @Override
    public void addHintListener(HintListener listener) {
    }

    @Override
    public void removeHintListener(HintListener listener) {
    }

    @Override
    public void setEffectVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public void setEffectSize(int width, int height) {
        effectWidth = width;
        effectHeight = height;
    }

    public float getEffectVolume() {
        return volume;
    }

    public int getEffectWidth() {
        return effectWidth;
    }

    public int getEffectHeight() {
        return effectHeight;
    }
}
