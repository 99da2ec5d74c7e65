/*
 * Checks that an AdRequestConfig built with the application context, an empty Bundle and a default
 * AdSize exposes, as its entries field, a list equal to the one given.
 */
package ads.request;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import adapi.AdSize;
import mediation.MediationConfig;

@RunWith(RobolectricTestRunner.class)
public class AdRequestConfigTest {
    @Test
    public void keepsTheMediationEntriesItIsGiven() {
        // Two entries, so the equality check also covers size and order, not just a single
        // element.
        List<MediationConfig> entries = List.of(new MediationConfig(), new MediationConfig());

        AdRequestConfig config = new AdRequestConfig(RuntimeEnvironment.getApplication(), entries, new Bundle(), new AdSize());
        assertEquals(entries, config.entries);
    }
}
