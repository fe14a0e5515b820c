/*
 * Checks what the application's start leaves in the InsuranceConfig and DiscoveryConfig
 * singletons. It expects seat type "1", the first five of ten options checked, no car price, rate
 * config version 1 and a discovery list of three at version 3. It then changes choices and saves
 * newer configs, runs onCreate again, and expects that second start to keep them rather than seed
 * anew.
 */
package com.lormevio.insurance;

import android.app.Application;

import com.lormevio.model.DiscoverInfo;
import com.lormevio.update.DataException;
import com.lormevio.update.DiscoveryConfig;
import com.lormevio.update.InsuranceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSeedsTheConfigsOnce() throws Exception {
        // Robolectric has already created this application and run its onCreate before the test
        // body starts.
        Application app = RuntimeEnvironment.getApplication();
        InsuranceConfig cfg = InsuranceConfig.getInstance();
        assertEquals("1", cfg.getSeatsType());
        assertArrayEquals(new boolean[]{true, true, true, true, true, false, false, false, false, false},
                new boolean[]{cfg.isJqxChecked(), cfg.isDsfzrxChecked(), cfg.isClssxChecked(), cfg.isQcdqxChecked(),
                        cfg.isWgzrxChecked(), cfg.isBlddpsxChecked(), cfg.isZrssxChecked(), cfg.isBjmpxChecked(),
                        cfg.isCsryzrxChecked(), cfg.isCshhxChecked()});
        try {
            cfg.getCarPrice();
            fail("no price yet");
        } catch (DataException expected) {
        }
        assertEquals(1, cfg.getRateConfig().getInsuranceVer());
        DiscoverInfo discover = DiscoveryConfig.getInstance().getDiscoverInfo(app);
        assertEquals(3, discover.getDiscoverVer());
        assertEquals(3, discover.getDiscoverList().size());

        // A second start keeps what changed since: the user's choices and newer synced configs.
        cfg.setCsryzrxChecked(true);
        cfg.setSeatsType("0");
        cfg.saveRateConfig("{\"insurancever\":2}");
        DiscoveryConfig.getInstance().saveConfig(app, "{\"discoverver\":4,\"discoverlist\":[]}");
        // A second onCreate in the same process; the singletons and the preferences written just
        // above survive it.
        app.onCreate();
        assertTrue(cfg.isCsryzrxChecked());
        assertEquals("0", cfg.getSeatsType());
        assertEquals(2, cfg.getRateConfig().getInsuranceVer());
        assertEquals(4, DiscoveryConfig.getInstance().getDiscoverInfo(app).getDiscoverVer());
    }
}
