// Stands in for an effect loaded by the native effect engine (libfenriro): it draws nothing and
// keeps the JavaScript calls made on it, in order.
package stubs.effectplayer;

import com.fenriro.sdk.effect_player.Effect;

import java.util.ArrayList;
import java.util.List;

public final class StandInEffect implements Effect {
    private final String url;
    private final List<String> jsCalls = new ArrayList<>();

    StandInEffect(String url) {
        this.url = url;
    }

    @Override
    public void callJsMethod(String functionName, String params) {
        jsCalls.add(functionName + "(" + params + ")");
    }

    @Override
    public void reset() {
        jsCalls.clear();
    }

    @Override
    public String url() {
        return url;
    }

    /** Each call as name(params). */
    public List<String> getJsCalls() {
        return jsCalls;
    }
}
