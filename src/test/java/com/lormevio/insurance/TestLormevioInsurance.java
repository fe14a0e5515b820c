package com.lormevio.insurance;

import java.io.File;

/**
 * The application Robolectric (the host here) starts in place of LormevioInsurance. Robolectric
 * leaves nativeLibraryDir null, where Fresco's SoLoader needs a folder, as a device always has.
 */
public class TestLormevioInsurance extends LormevioInsurance {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = new File(getApplicationInfo().dataDir, "lib").getPath();
        super.onCreate();
    }
}
