/*
 * Checks the hits that analytics write as log lines under the tracker's tag. A screen view carries
 * the default site, level 2 and the exempt visitor mode, which stays exempt after setCnil(false).
 * Level 2 becomes 2 on sw600dp. A tag that is not listed, here reader, sends nothing. The download
 * event builds its label from the stored content package and the chosen region.
 */
package com.ixtazo.twpublishing.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Analytics as TWApplication initializes them; the tracker's stand-in logs each hit.
 */
@RunWith(RobolectricTestRunner.class)
public class TWAnalyticsXitiTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Robolectric clears the log between tests, so index 0 is the first hit sent in the current
     * test.
     */
    private List<ShadowLog.LogItem> hits() {
        return ShadowLog.getLogsForTag("ATInternet");
    }

    @Test
    public void aScreenViewGoesWithTheDefaultTagsConfigurationPhoneLevel2AndForcedCnil() {
        TWAnalyticsXiti.getInstance().sendScreenView("Kiosque");
        // idclient is null because no user id was set, and stc is an empty list because no custom
        // object was added.
        assertEquals("https://logc1.xiti.com/hit.xiti?s=0&s2=1&idclient=null&stc=[]&screen=Kiosque&vm=Exempt[s2, stc/device]",
                hits().get(0).msg);

        TWAnalyticsXiti.getInstance().setCnil(false);
        TWAnalyticsXiti.getInstance().sendScreenView("Kiosque");
        assertTrue(hits().get(1).msg.endsWith("&vm=Exempt[s2, stc/device]"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletTakesItsOwnLevel2() {
        TWAnalyticsXiti.getInstance().sendScreenView("Kiosque");
        assertTrue(hits().get(0).msg.contains("&s2=2&"));
    }

    @Test
    public void aTagThatIsNotListedSendsNothing() {
        TWAnalyticsXiti.getInstance().sendEventType(mContext, "click.action", "reader", Collections.emptyMap());
        TWAnalyticsXiti.getInstance().sendScreenViewType("Kiosque", "reader");
        assertTrue(hits().isEmpty());
    }

    @Test
    public void theDownloadEventCarriesItsLabelAndContext() {
        // The calendar's month argument is zero-based, so 11 gives the twelfth month, printed as
        // 12 in the label's day/month/year.
        ContentPackageHelper.storeContentPackage(mContext, 7, "Le Journal", new GregorianCalendar(2026, 11, 5).getTime(), "Standard");
        TWPreferencesHelper.setRegioName(mContext, "Namur");
        // With false, the hit is expected to carry cta_context=failed and no template parameter.
        TWAnalyticsXiti.getInstance().sendDownloadEventType(mContext, "default", 7, false);
        String hit = hits().get(0).msg;
        assertTrue(hit, hit.contains("&b:page_connectee=false&cta_label=Je télécharge | 05/12/2026 | Kiosque - Namur"));
        assertTrue(hit, hit.contains("&cta_context=failed&cta_context2=liseuse&stc=[{\"device\":\"APPsmartphone\"}]&event=click.navigation"));
        assertTrue(hit, !hit.contains("template="));
    }

    @Test
    public void normalizeStringDropsAccentsAndDashesEachSpace() {
        // The accented capital becomes a plain lowercase e, and each of the two spaces becomes its
        // own dash.
        assertEquals("elan--vital", TWAnalyticsXiti.normalizeString("Élan  Vital"));
    }
}
