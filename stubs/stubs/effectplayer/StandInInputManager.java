// Stands in for the input manager of the native effect engine (libfenriro): it keeps the touches
// that are down (began or moved, until ended or cancelled); gestures do nothing.
package stubs.effectplayer;

import com.fenriro.sdk.effect_player.InputManager;
import com.fenriro.sdk.effect_player.Touch;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInInputManager implements InputManager {
    private final Map<Long, Touch> touchesDown = new ConcurrentHashMap<>();

    @Override
    public void onDoubleTapGesture(Touch touch) {
    }

    @Override
    public void onGestureEnded(String gestureName) {
    }

    @Override
    public void onLongTapGesture(Touch touch) {
    }

    @Override
    public void onRotationGesture(float radians) {
    }

    @Override
    public void onScaleGesture(float scale) {
    }

    @Override
    public void onSwipeGesture(float directionX, float directionY) {
    }

    @Override
    public void onTouchesBegan(HashMap<Long, Touch> touches) {
        touchesDown.putAll(touches);
    }

    @Override
    public void onTouchesCancelled(HashMap<Long, Touch> touches) {
        touchesDown.keySet().removeAll(touches.keySet());
    }

    @Override
    public void onTouchesEnded(HashMap<Long, Touch> touches) {
        touchesDown.keySet().removeAll(touches.keySet());
    }

    @Override
    public void onTouchesMoved(HashMap<Long, Touch> touches) {
        touchesDown.putAll(touches);
    }

    public Map<Long, Touch> getTouchesDown() {
        return touchesDown;
    }
}
