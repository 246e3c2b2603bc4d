// Stands in for the native-core-sdk library that FrameRenderer loads in its static initialiser:
// there is no such library here, and FrameRenderer declares no native method of its own (the
// frame copies it uses are FrameBundle's, shadowed by ShadowFrameBundle), so the load is skipped.
package stubs.nativecore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.fenriro.sdk.core.effect.FrameRenderer", isInAndroidSdk = false)
public class ShadowFrameRenderer {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
