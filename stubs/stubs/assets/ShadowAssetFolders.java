// Stands in for the device's listing of an app's asset folder (AssetManager.list): the device names
// each entry of the folder once, a sub-folder by its own name. Robolectric's listing of the
// resources apk names each file of a sub-folder by its path in the folder instead
// ("circle_frame/config.json" for the sub-folder "circle_frame"). This shadow extends Robolectric's
// own and gives the first part of each listed path once.
package stubs.assets;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

@Implements(AssetManager.class)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        final String[] listed = ShadowArscAssetManager14.nativeList(ptr, path);
        if (listed == null) {
            return null;
        }
        final Set<String> names = new LinkedHashSet<>();
        for (String name : listed) {
            names.add(name.split("/", 2)[0]);
        }
        return names.toArray(new String[0]);
    }
}
