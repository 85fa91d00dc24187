package host.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.garlelin.puremic.devmgr.jniService;

/**
 * Stand-in for the native library behind jniService (a USB microphone device): one plugged-in
 * microphone that answers the handshake and tells its identity.
 */
@Implements(jniService.class)
public class ShadowJniService {

    @Implementation
    protected static boolean handShake() {
        return true;
    }

    @Implementation
    protected static String getMicVendor() {
        return "Garlelin";
    }

    @Implementation
    protected static String getMicVid() {
        return "0x1234";
    }

    @Implementation
    protected static String getMicPid() {
        return "0x5678";
    }

    @Implementation
    protected static String getMicDevice() {
        return "Garlelin Puremic M1";
    }

    @Implementation
    protected static String getMicSn() {
        return "PM0001";
    }
}
