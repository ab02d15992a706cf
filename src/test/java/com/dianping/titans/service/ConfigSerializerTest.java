package com.dianping.titans.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A stored config string read back through the generic serializer comes back as the type it names. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSerializerTest {

    @Test
    public void aStoredConfigIsReadBackAsItsType() {
        ServiceConfig config = new ConfigSerializer<ServiceConfig>() {
        }.deserializeFromString("{\"url\":\"^/app/\",\"mime\":\"text/css\",\"scope\":\"peon-m\"}");
        assertEquals("text/css", config.getMime());
    }
}
