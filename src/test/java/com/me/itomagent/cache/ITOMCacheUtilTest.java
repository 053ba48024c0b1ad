/*
 * Tests ITOMCacheUtil's generic key-value operations on the cache named "DeviceCache", which maps
 * Long moIDs to DeviceCache objects, and the shape of its statistics. The cache is shared with
 * DeviceCacheHandlerTest, so key checks use containsAll rather than exact sets.
 */
package com.me.itomagent.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ITOMCacheUtilTest
{
    private final ITOMCacheUtil util = ITOMCacheUtil.getInstance();

    /**
     * Builds the value directly with the DeviceCache constructor, without going through the
     * handler.
     */
    private static DeviceCache device(long moID)
    {
        return new DeviceCache(moID, DeviceCacheHandlerTest.record("util-" + moID, null));
    }

    @Test
    void genericOperationsOnANamedCache()
    {
        DeviceCache first = device(801L);
        DeviceCache second = device(802L);
        util.put("DeviceCache", 801L, first);
        util.putAll("DeviceCache", Map.of(802L, second, 803L, device(803L), 804L, device(804L)));
        assertSame(first, util.get("DeviceCache", 801L));
        assertTrue(util.containsKey("DeviceCache", 802L));
        assertEquals(Map.of(801L, first, 802L, second), util.getAll("DeviceCache", Set.of(801L, 802L)));
        assertTrue(util.getKeys("DeviceCache").containsAll(Set.of(801L, 802L, 803L, 804L)));
        assertSame(first, util.getAll("DeviceCache").get(801L));

        assertSame(second, util.removeAndReturn("DeviceCache", 802L));
        // Once the key is gone, removeAndReturn gives null instead of throwing.
        assertNull(util.removeAndReturn("DeviceCache", 802L));
        assertTrue(util.remove("DeviceCache", 801L));
        assertTrue(util.removeAll("DeviceCache", Set.of(803L)));
        assertFalse(util.containsKey("DeviceCache", 803L));
        assertTrue(util.containsKey("DeviceCache", 804L));

        // removeAll without keys empties the whole named cache, including any devices other tests
        // left in it, yet containsCache still finds the cache.
        assertTrue(util.removeAll("DeviceCache"));
        assertTrue(util.isEmpty("DeviceCache"));
        assertTrue(util.containsCache("DeviceCache"));
        assertFalse(util.containsCache("NoSuchCache"));
    }

    @Test
    void statisticsPerTierInKilobytes()
    {
        util.put("DeviceCache", 901L, device(901L));
        // Statistics are grouped by tier. The "onHeap" map holds entries as a Long and the two
        // sizes as strings in kilobytes.
        Map onHeap = (Map) util.getCacheStats("DeviceCache").get("onHeap");
        assertEquals((long) util.getKeys("DeviceCache").size(), onHeap.get("entries"));
        // parseFloat throws NumberFormatException, failing the test, if a size is not a number.
        Float.parseFloat((String) onHeap.get("allocatedSize"));
        Float.parseFloat((String) onHeap.get("occupiedSize"));
        // The statistics for all caches hold one entry, keyed "DeviceCache (On Heap)", which
        // equals the tier map above.
        assertEquals(Map.of("DeviceCache (On Heap)", onHeap), util.getAllCacheStats());
    }
}
