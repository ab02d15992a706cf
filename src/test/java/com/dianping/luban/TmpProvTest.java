package com.dianping.luban;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class TmpProvTest {
    @Test public void p() throws Exception {
        System.err.println("PROV " + javax.crypto.KeyAgreement.getInstance("ECDH").getProvider() + " KPG " + java.security.KeyPairGenerator.getInstance("EC").getProvider() + " " + java.util.Arrays.toString(java.security.Security.getProviders()));
    }
}
