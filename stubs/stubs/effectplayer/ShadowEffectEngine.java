// Stands in for loading and entering the native effect engine (libfenriro): FaceArEngine loads it
// in its static initialiser and there is no such library here; the engine's factories hand out the
// plain stand-ins of this package (StandInEffectPlayer and its manager, effect and input manager),
// which draw nothing. Robolectric makes every other native of these classes a no-op.
package stubs.effectplayer;

import com.fenriro.sdk.effect_player.EffectInfo;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.utils.FileUtilsNN;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public final class ShadowEffectEngine {
    private ShadowEffectEngine() {
    }

    @Implements(className = "com.fenriro.sdk.effectplayer.FaceArEngine", isInAndroidSdk = false)
    public static class ShadowFaceArEngine {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    @Implements(className = "com.fenriro.sdk.effect_player.EffectPlayer$CppProxy", isInAndroidSdk = false)
    public static class ShadowEffectPlayerProxy {
        @Implementation
        protected static EffectPlayer create(EffectPlayerConfiguration configuration) {
            return new StandInEffectPlayer(configuration);
        }
    }

    /**
     * An effect is a folder with a config.json; the stand-in knows none of its features, so each
     * flag is false.
     */
    @Implements(className = "com.fenriro.sdk.effect_player.EffectManager$CppProxy", isInAndroidSdk = false)
    public static class ShadowEffectManagerProxy {
        @Implementation
        protected static EffectInfo getEffectInfo(String effect) {
            if (!new File(FileUtilsNN.resolve(effect), "config.json").isFile()) {
                return null;
            }
            return new EffectInfo(effect, null, new HashSet<>(), false, false, false, false);
        }
    }

    /** Keeps the resource paths; the stand-in reads no models from them. */
    @Implements(className = "com.fenriro.sdk.recognizer.UtilityManager$CppProxy", isInAndroidSdk = false)
    public static class ShadowUtilityManagerProxy {
        private static volatile ArrayList<String> resourcePaths = new ArrayList<>();

        @Implementation
        protected static void initialize(ArrayList<String> resourcePaths, String clientToken) {
            ShadowUtilityManagerProxy.resourcePaths = new ArrayList<>(resourcePaths);
        }

        public static ArrayList<String> getResourcePaths() {
            return resourcePaths;
        }
    }
}
