/*
 * Returns the utm campaign, medium, term, source and content strings plus a fingerprint string,
 * all without arguments.
 */
package com.dianping.portal.feature;

public interface UTMInterface {

    public String utmCampaign();

    public String utmMedium();

    public String utmTerm();

    public String utmSource();

    public String utmContent();

    public String fingerPrint();
}
