/*
 * Checks InsuranceConfig against the rates the app start seeds, using the shared singleton. Prices
 * come from the car price, the seats type and the chosen row indexes. calculate() sums the checked
 * coverages into a compulsory part and a commercial part. Each setter refuses, with
 * UpdateException, a change that would break the rule between a main coverage and its riders. Each
 * accepted change is sent to listeners and saved at once.
 */
package com.lormevio.update;

import com.lormevio.model.InsuranceRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Runs on the rates and choices the app start seeds (AppStartup.initConfigCache).
 */
@RunWith(RobolectricTestRunner.class)
public class InsuranceConfigTest {

    /**
     * Tolerance for prices computed in doubles.
     */
    private static final double D = 1e-6;
    private final InsuranceConfig cfg = InsuranceConfig.getInstance();

    @Test
    public void pricesFromTheSeededRates() throws Exception {
        cfg.setCarPrice("150000");
        assertEquals(950, cfg.getJqxPrice(), D);
        // The expected value is a fixed part, 459, plus 1632 from the seeded rate at a car price
        // of 150000.
        assertEquals(459 + 1632, cfg.getClssxPrice(), D);
        assertEquals(120 + 735, cfg.getQcdqxPrice(), D);
        assertEquals("785", cfg.getDsfzrxPrices().get(0).getInsurePrice());
        cfg.setDsfzrxPeifuIndex("2");
        assertEquals(1240, cfg.getDsfzrxPeifuPrice(), D);
        List<InsuranceRate> glass = cfg.getBlddpsxRates();
        assertEquals("进口", glass.get(0).getInsuranceType());
        assertEquals("国产", glass.get(1).getInsuranceType());
        cfg.setBlddpsxIndex("1");
        assertEquals(150000 * 0.0015, cfg.getBlddpsxPeifuPrice(), D);
        assertEquals(150000 * 0.0015, cfg.getZrssxPrice(), D);
        // 20% of CLSSX (2091) plus the DSFZRX row at index 2 (1240), that is 666.2.
        assertEquals(0.2 * (2091 + 1240), cfg.getBjmpxPrice(), D);
        assertEquals(0.2 * 1240, cfg.getWgzrxPrice(), D);
        assertEquals(50, cfg.getCsryzrxPrice(), D);
        cfg.setCshhxIndex("1");
        assertEquals(570, cfg.getCshhxPeifuPrice(), D);
        // More than six seats: the other rows.
        cfg.setSeatsType("0");
        // Seats type "0" picks the other seeded rows: 800 instead of 855.
        assertEquals(140 + 660, cfg.getQcdqxPrice(), D);
        assertEquals("672", cfg.getDsfzrxPrices().get(0).getInsurePrice());
        // The scratches row by car value, upper bound included, -1 open.
        String[][] rows = {{"300000", "400"}, {"300001", "585"}, {"9000000", "850"}};
        for (String[] row : rows) {
            cfg.setCarPrice(row[0]);
            assertEquals(row[0], row[1], cfg.getCshhxPrices().get(0).getInsurePrice());
        }
    }

    @Test
    public void calculateSumsTheCheckedRows() throws Exception {
        cfg.setCarPrice("150000");
        // Seeded: JQX; DSFZRX, CLSSX, QCDQX, WGZRX.
        assertArrayEquals(new double[]{950, 785 + 2091 + 855 + 157}, cfg.calculate(), D);
        cfg.setJqxChecked(false);
        cfg.setQcdqxChecked(false);
        cfg.setCsryzrxChecked(true);
        // Unchecking JQX leaves 0 in its slot; QCDQX drops out and CSRYZRX adds 50, giving 3083.
        assertArrayEquals(new double[]{0, 785 + 2091 + 157 + 50}, cfg.calculate(), D);
        // An empty car price makes calculate throw DataException rather than price at zero.
        cfg.setCarPrice("");
        try {
            cfg.calculate();
            fail("no price");
        } catch (DataException expected) {
        }
        cfg.setCarPrice("150000");
        // An empty rate config also makes calculate throw DataException.
        cfg.saveRateConfig("");
        try {
            cfg.calculate();
            fail("no rate config");
        } catch (DataException expected) {
        }
    }

    @Test
    public void riderRulesAndMessages() throws Exception {
        final List<String> got = new ArrayList<>();
        MessageListener listener = new MessageListener() {
            @Override
            public void onMessage(String message) {
                got.add(message);
            }
        };
        cfg.addMessageListener(listener);
        try {
            cfg.setClssxChecked(true); // unchanged: no echo
            cfg.setZrssxChecked(true);
            cfg.setDsfzrxPeifuIndex("1");
            // A change echoes its own key first, then the riders whose price depends on it: the
            // DSFZRX index feeds both BJMPX and WGZRX.
            assertEquals(Arrays.asList("ZRSSX", "DSFZRX_PEIFU_INDEX", "BJMPX", "WGZRX"), got);
            got.clear();
            // Unchecking a main coverage a checked rider needs, and checking a rider without its main.
            try { cfg.setDsfzrxChecked(false); fail(); } catch (UpdateException e) { assertTrue(e.getMessage().contains("无过责任险")); }
            // Refused because ZRSSX, checked above, needs CLSSX; the old state is kept after the
            // throw.
            try { cfg.setClssxChecked(false); fail(); } catch (UpdateException e) { assertTrue(cfg.isClssxChecked()); }
            cfg.setZrssxChecked(false);
            cfg.setClssxChecked(false);
            // BLDDPSX and CSHHX both need CLSSX, which is now unchecked.
            try { cfg.setBlddpsxChecked(true); fail(); } catch (UpdateException e) { assertFalse(cfg.isBlddpsxChecked()); }
            try { cfg.setCshhxChecked(true); fail(); } catch (UpdateException e) { assertFalse(cfg.isCshhxChecked()); }
            cfg.setBjmpxChecked(true); // DSFZRX is enough for BJMPX
            cfg.setWgzrxChecked(false);
            // BJMPX still needs DSFZRX, even with WGZRX gone.
            try { cfg.setDsfzrxChecked(false); fail(); } catch (UpdateException e) { assertTrue(cfg.isDsfzrxChecked()); }
            // Refused changes post nothing. Unchecking CLSSX posts CLSSX and then BJMPX, since
            // BJMPX's price includes CLSSX; checking BJMPX posts it again.
            assertEquals(Arrays.asList("ZRSSX", "CLSSX", "BJMPX", "BJMPX", "WGZRX"), got);
        } finally {
            // The singleton outlives the test, so the listener must not stay registered.
            cfg.removeMessageListener(listener);
        }
        // Saved at once: a new init on the same preferences gives the same state.
        cfg.setCarPrice("12.5");
        cfg.setSeatsType("0");
        cfg.setCshhxIndex("3");
        cfg.setBlddpsxIndex("1");
        // Re-reading the same preferences shows every setter saved its value at once.
        cfg.init(RuntimeEnvironment.getApplication());
        assertEquals(12.5, cfg.getCarPrice(), 0);
        assertEquals("0", cfg.getSeatsType());
        // Index "1" comes from the rider steps above, not from this block.
        assertEquals("1", cfg.getDsfzrxPeifuIndex());
        assertEquals("3", cfg.getCshhxIndex());
        assertEquals("1", cfg.getBlddpsxIndex());
        // CLSSX and WGZRX unchecked, DSFZRX and BJMPX checked, exactly as the rider steps left
        // them.
        assertArrayEquals(new boolean[]{false, true, true, false},
                new boolean[]{cfg.isClssxChecked(), cfg.isDsfzrxChecked(), cfg.isBjmpxChecked(), cfg.isWgzrxChecked()});
        assertEquals(1, cfg.getRateConfig().getInsuranceVer());
    }
}
