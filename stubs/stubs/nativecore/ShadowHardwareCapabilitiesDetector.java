// Stands in for the native-core-sdk library's getAbi() (HardwareCapabilitiesDetector): the ABI
// comes from Build.SUPPORTED_ABIS of the device the code runs on.
package stubs.nativecore;

import android.os.Build;

import com.fenriro.sdk.core.DeviceAbi;
import com.fenriro.sdk.core.HardwareCapabilitiesDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HardwareCapabilitiesDetector.class)
public class ShadowHardwareCapabilitiesDetector {

    @Implementation
    protected static DeviceAbi getAbi() {
        final String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        switch (abi) {
            case "arm64-v8a":
                return DeviceAbi.ARM_V8;
            case "x86":
                return DeviceAbi.X86;
            case "x86_64":
                return DeviceAbi.X86_64;
            default:
                return DeviceAbi.ARM_V7;
        }
    }
}
