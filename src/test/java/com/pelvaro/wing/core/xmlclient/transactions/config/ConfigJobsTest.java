package com.pelvaro.wing.core.xmlclient.transactions.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.StandInSupport;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class ConfigJobsTest extends StandInSupport {

    private static final IOConfig IO = ioConfig(false, 0);

    /**
     * Builds a fresh transaction on each call, since the first one is spent on the expected
     * failure before registration.
     */
    private static ChunkIdsTransaction chunkIds() throws Exception {
        ChunkIdsTransaction t = new ChunkIdsTransaction(IO, "HTTP", "localhost", server.getPort(), null, 0);
        t.setComponentInstanceId("agent-7");
        t.setComponentVersion("2.1");
        return t;
    }

    @Test
    void registerThenListChunkIdsAndFetchConfiguration() throws Exception {
        // This must stay the first step: once registration below has run, the same request
        // succeeds.
        TransactionStatusException e = assertThrows(TransactionStatusException.class, chunkIds()::Transact);
        assertEquals("NotRegistered", e.getErrorId());

        RegistrationTransaction reg = new RegistrationTransaction(IO, "HTTP", "localhost", server.getPort(), null, 0);
        reg.setComponentInstanceId("agent-7");
        reg.setComponentVersion("2.1");
        reg.setComponentRegInfo(Map.of("site", "north"));
        reg.Transact();

        ChunkIdsTransaction ids = chunkIds();
        ids.Transact();
        assertArrayEquals(new String[] {"farm", "logging", "registration"}, ids.getChunkIds());

        ConfigurationTransaction conf = new ConfigurationTransaction(IO, "HTTP", "localhost", server.getPort(), null, 0);
        conf.setComponentInstanceId("agent-7");
        conf.setComponentVersion("2.1");
        // A LinkedHashSet keeps the request order. "audit" is not among the ids listed above, so
        // it shows up in getUnavailableChunks and not in the map.
        conf.setConfigurationChunkIds(new LinkedHashSet<>(List.of("registration", "logging", "audit")));
        conf.Transact();
        Map<?, ?> chunks = conf.getConfigurations();
        assertEquals(Set.of("registration", "logging"), chunks.keySet());
        // The registration chunk holds the site value sent with the registration, which also shows
        // that the registration data was stored.
        assertTrue(((String) chunks.get("registration")).contains("site=north"));
        assertEquals("level=info\nretain-days=14\n", chunks.get("logging"));
        assertEquals(Set.of("audit"), conf.getUnavailableChunks());
    }
}
