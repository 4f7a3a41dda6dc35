/*
 * Checks TelephoneHelper's static readers of cell location and signal strength, its name table for
 * network types, and the network class, carrier and version answers of its shared instance. The
 * instance is a singleton bound to a Context with init. Tests that change its context or the
 * shadow telephony manager call init again first, because a later test would otherwise see
 * whatever state an earlier one left.
 */
package net.mirifen.littleboy.base.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class TelephoneHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every test gets the same instance; init rebinds it.
     */
    private final TelephoneHelper helper = TelephoneHelper.getInstance();

    @Test
    public void locationKeepsLow16BitsOfGsmCidAndReadsCdmaIds() {
        GsmCellLocation gsm = new GsmCellLocation();
        gsm.setLacAndCid(12, 0x1ABCD);
        // The cell id keeps only its low 16 bits, so 0x1ABCD becomes 0xABCD, while 300 fits and
        // passes unchanged.
        assertArrayEquals(new int[]{12, 0xABCD}, TelephoneHelper.getlocation(gsm));
        gsm.setLacAndCid(12, 300);
        assertArrayEquals(new int[]{12, 300}, TelephoneHelper.getlocation(gsm));

        CdmaCellLocation cdma = new CdmaCellLocation();
        // The arguments are base station id 7, latitude and longitude 0, system id 1 and network
        // id 2, and the result puts the network id first.
        cdma.setCellLocationData(7, 0, 0, 1, 2);
        assertArrayEquals("network id, base station id", new int[]{2, 7}, TelephoneHelper.getlocation(cdma));
        // A null location gives -1 for both values.
        assertArrayEquals(new int[]{-1, -1}, TelephoneHelper.getlocation(null));
    }

    @Test
    public void signalStrengthConvertsGsmAsuOrTakesCdmaDbm() {
        helper.init(app);
        // Before any strength has been delivered, the instance answers -1 twice.
        assertArrayEquals("nothing received yet", new int[]{-1, -1}, helper.getSignalStrength());

        SignalStrength gsm = new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(-73, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
        // The GSM case answers the dBm and an ASU of (-73 + 113) / 2 = 20.
        assertArrayEquals(new int[]{-73, 20}, TelephoneHelper.getSignalStrength(gsm));

        SignalStrength cdma = new SignalStrength(new CellSignalStrengthCdma(-90, -100, -120, -160, 1),
                new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
        // With a CDMA reading present, the first value is the CDMA dBm of -90.
        assertEquals(-90, TelephoneHelper.getSignalStrength(cdma)[0]);
    }

    @Test
    public void networkNamesAndClassesFollowTheType() {
        assertEquals("LTE", TelephoneHelper.getNetworkNameByType(TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("EHRPD", TelephoneHelper.getNetworkNameByType(TelephonyManager.NETWORK_TYPE_EHRPD));
        assertEquals("UNKNOWN", TelephoneHelper.getNetworkNameByType(TelephonyManager.NETWORK_TYPE_UNKNOWN));

        helper.init(app);
        // The shadow lets each setNetworkType below change what the helper's telephony manager
        // reports.
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertTrue(helper.is2G());
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_HSDPA);
        assertEquals("3G", helper.getNetworkClassName());
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_HSPAP);
        assertTrue(helper.is3G());
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", helper.getNetworkClassName());
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        // A type with no class yields the text UNKNOWN.
        assertEquals("UNKNOWN", helper.getNetworkClassName());
    }

    @Test
    public void carrierComesFromSimOperatorAndVersionLookupFailsSoftly() {
        helper.init(app);
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The carrier is chosen by the SIM operator code: 46002 and 46003 map to their own
        // constants, while an empty code or one outside the table gives the OTHER constants.
        tm.setSimOperator("46002");
        assertEquals(TelephoneHelper.CARRIER_NAME_CHINAMOBILE, helper.getCarrier());
        tm.setSimOperator("46003");
        assertEquals(TelephoneHelper.CARRIER_TYPE_CHINATELECOM, helper.getCarrierType());
        tm.setSimOperator("");
        assertEquals(TelephoneHelper.CARRIER_NAME_OTHER, helper.getCarrier());
        tm.setSimOperator("310260");
        assertEquals(TelephoneHelper.CARRIER_TYPE_OTHER, helper.getCarrierType());

        // A context naming a package that does not exist makes the package lookup fail, and the
        // helper then answers 0 and an empty name instead of throwing.
        helper.init(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "no.such.app";
            }
        });
        assertEquals(0, helper.getVersionCode());
        assertEquals("", helper.getVersionName());
        // Rebinds the shared instance to the real app so the wrapper does not carry over into
        // other tests.
        helper.init(app);
    }
}
