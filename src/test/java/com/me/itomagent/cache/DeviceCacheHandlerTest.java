/*
 * Tests DeviceCacheHandler through the shared singleton. Each test builds records with record(),
 * loads them through load() and then checks lookups by moID and by name, the encryption of
 * credentials, removal, listing and partial updates. Where a device is managed and active, the
 * tests also check that it is added to SpollScheduleHandler's schedule, and that it is dropped
 * when it is not. Each test uses its own hundred of moIDs, so cached state left over from other
 * tests does not affect its assertions.
 */
package com.me.itomagent.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nfg.utils.NFGSecurity;
import com.me.itomagent.minipoller.poll.SpollScheduleHandler;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The cache is one singleton for the whole run, so each test uses its own moIDs and names.
 */
class DeviceCacheHandlerTest
{
    /**
     * The first getInstance reads conf/ehcache.xml from the working directory, so the tests must
     * run from the project root.
     */
    private final DeviceCacheHandler handler = DeviceCacheHandler.getInstance();
    /**
     * The tests only read the schedule, to see whether an update added a device to it or dropped
     * it.
     */
    private final SpollScheduleHandler scheduler = SpollScheduleHandler.getInstance();

    /** A managed, active device record; version null makes a non-SNMP one. */
    static Properties record(String name, String version)
    {
        Properties prop = new Properties();
        prop.setProperty("name", name);
        prop.setProperty("ipAddress", "192.0.2.1");
        prop.setProperty("category", "Server");
        prop.setProperty("state", "1");
        prop.setProperty("pollUsingIpAddress", "true");
        prop.setProperty("dnsName", name + ".example");
        prop.setProperty("deviceType", "Linux");
        prop.setProperty("debounceCount", "2");
        prop.setProperty("portNumber", "0");
        prop.setProperty("isManaged", "true");
        prop.setProperty("dependent", "none");
        prop.setProperty("period", "300");
        prop.setProperty("active", "true");
        // A null version gives isSNMP "false" and no SNMP keys, so record("x", null) is a plain
        // device.
        prop.setProperty("isSNMP", String.valueOf(version != null));
        prop.setProperty("monProtocol", "ICMP");
        prop.setProperty("isDllPoll", "false");
        prop.setProperty("isIPV6", "false");
        if (version != null)
        {
            prop.setProperty("snmpport", "161");
            prop.setProperty("snmpRetries", "1");
            prop.setProperty("version", version);
            prop.setProperty("snmpTimeout", "5");
        }
        return prop;
    }

    /**
     * The assertions compare this string with what the cache stores, so they hold only because the
     * same key and text always give the same ciphertext.
     */
    static String encrypted(String text)
    {
        return NFGSecurity.getInstance().encryptWithKey(NFGSecurity.getInstance().getCacheEncryptioNKey(), text);
    }

    /**
     * Arguments alternate between moID and record, so load(101L, a, 102L, b) maps "101" to a and
     * "102" to b, in that order. An odd count reads past the end of the array and throws.
     */
    private void load(Object... moIDsAndRecords)
    {
        Map<String, Properties> devMap = new LinkedHashMap<String, Properties>();
        for (int i = 0; i < moIDsAndRecords.length; i += 2)
        {
            devMap.put(String.valueOf(moIDsAndRecords[i]), (Properties) moIDsAndRecords[i + 1]);
        }
        handler.loadDeviceDetails(devMap);
    }

    @Test
    void loadKeepsCredentialsEncryptedAndExportsTheConstructorsKeys()
    {
        Properties plain = record("load-plain", null);
        Properties v2c = record("load-v2c", "v2c");
        v2c.setProperty("community", "public");
        Properties v3 = record("load-v3", "v3");
        for (String[] pair : new String[][] {{"userName", "monitor"}, {"contextName", "ctx"}, {"contextEngineID", "80001f88"},
                {"authProtocol", "SHA"}, {"authPwd", "auth-secret"}, {"privProtocol", "AES"}, {"privPwd", "priv-secret"}})
        {
            v3.setProperty(pair[0], pair[1]);
        }
        load(101L, plain, 102L, v2c, 103L, v3);

        // A device without credentials exports exactly the properties it was loaded with.
        assertEquals(plain, handler.getDevice(101L).getProperties());
        DeviceCache v2cDevice = handler.getDevice("load-v2c");
        assertEquals(102L, v2cDevice.getMoID());
        assertEquals(encrypted("public"), v2cDevice.getCommunity());
        Properties v2cExported = v2cDevice.getProperties();
        // remove returns the stored value, and what is left must match the input with its
        // community removed. This shows that only the community was changed.
        assertEquals(encrypted("public"), v2cExported.remove("community"));
        v2c.remove("community");
        assertEquals(v2c, v2cExported);

        DeviceCache v3Device = handler.getDevice(103L);
        assertEquals(encrypted("auth-secret"), v3Device.getAuthPwd());
        assertEquals(encrypted("priv-secret"), v3Device.getPrivPwd());
        // A v3 record carries no community, so the getter returns null.
        assertNull(v3Device.getCommunity());
        // Only the two passwords are stored encrypted; userName, the protocols, contextName and
        // contextEngineID are exported unchanged.
        v3.setProperty("authPwd", encrypted("auth-secret"));
        v3.setProperty("privPwd", encrypted("priv-secret"));
        assertEquals(v3, v3Device.getProperties());
    }

    @Test
    void badRecordThrowsAndEarlierDevicesStay()
    {
        Properties bad = record("bad-second", null);
        // With "state" removed the second record fails to load. Because the load runs in order,
        // 201 stays cached and 202 and 203 are never added, so nothing is rolled back.
        bad.remove("state");
        assertThrows(RuntimeException.class, () -> load(201L, record("bad-first", null), 202L, bad, 203L, record("bad-third", null)));
        assertNotNull(handler.getDevice(201L));
        assertNull(handler.getDevice(202L));
        assertNull(handler.getDevice("bad-third"));
    }

    @Test
    void unknownMoIDOrNameGivesNull()
    {
        // No test loads moID 299, so this checks the result for a device that was never cached.
        assertNull(handler.getDevice(299L));
        assertNull(handler.getDevice("no-such-device"));
    }

    @Test
    void addDeviceReplacesTheDeviceAndDropsItsOldName()
    {
        Properties prop = record("add-old", null);
        // put rather than setProperty, because the moID goes in as a Long under "moid" and
        // setProperty accepts only strings.
        prop.put("moid", 301L);
        handler.addDevice(prop);
        // The same moID with a new name: the second addDevice returns the replacement, which both
        // keys then find, and the old name no longer resolves.
        prop.setProperty("name", "add-new");
        DeviceCache added = handler.addDevice(prop);
        assertSame(added, handler.getDevice(301L));
        assertSame(added, handler.getDevice("add-new"));
        assertNull(handler.getDevice("add-old"));
    }

    @Test
    void removesByMoIDByNameAndByListPastAnUncachedMoID()
    {
        load(401L, record("remove-1", null), 402L, record("remove-2", null), 403L, record("remove-3", null), 404L, record("remove-4", null));
        handler.removeDevice(401L);
        handler.removeDevice("remove-2");
        // 499 was never cached, and the call still removes 403 and 404 after it.
        handler.removeDevices(Arrays.asList(499L, 403L, 404L));
        for (long moID = 401L; moID <= 404L; moID++)
        {
            assertNull(handler.getDevice(moID));
            // moID - 400 maps 401..404 to the names remove-1..remove-4.
            assertNull(handler.getDevice("remove-" + (moID - 400)));
        }
    }

    @Test
    void getAllDevicesListsTheCachedDevices()
    {
        load(501L, record("all-1", null), 502L, record("all-2", "v2c"));
        List<DeviceCache> devices = handler.getAllDevices();
        assertTrue(devices.contains(handler.getDevice(501L)));
        assertTrue(devices.contains(handler.getDevice(502L)));
        // Clearing the returned list leaves the cache untouched, so getAllDevices hands out a list
        // separate from the cache.
        devices.clear();
        assertNotNull(handler.getDevice(501L));
    }

    @Test
    void updateAppliesTheGivenKeysAndKeepsTheScheduleInStep()
    {
        Properties second = record("update-2", "v2c");
        second.setProperty("community", "public");
        load(601L, record("update-1", null), 602L, second);
        Map<Long, Properties> updates = new LinkedHashMap<Long, Properties>();
        // An update for an uncached moID such as 699 is skipped without an exception.
        updates.put(699L, new Properties());
        updates.put(601L, new Properties());
        // Only the given keys change: 601 keeps deviceType Linux, takes period 600 and, once
        // unmanaged, is not in the schedule.
        updates.get(601L).setProperty("period", "600");
        updates.get(601L).setProperty("isManaged", "false");
        updates.put(602L, new Properties());
        updates.get(602L).setProperty("deviceType", "Router");
        // A new community is stored encrypted like a loaded one, while the period that was not
        // given stays 300 and the managed device stays scheduled.
        updates.get(602L).setProperty("community", "private");
        handler.updateDeviceDetails(updates);

        DeviceCache first = handler.getDevice(601L);
        assertEquals(600, first.getPeriod());
        assertFalse(first.isManaged());
        assertEquals("Linux", first.getDeviceType());
        assertFalse(scheduler.isDeviceInScheduler(601L));
        DeviceCache updated = handler.getDevice(602L);
        assertEquals("Router", updated.getDeviceType());
        assertEquals(encrypted("private"), updated.getCommunity());
        assertEquals(300, updated.getPeriod());
        assertTrue(scheduler.isDeviceInScheduler(602L));
    }

    @Test
    void deviceManagedAndActiveAgainReturnsToTheSchedule()
    {
        load(701L, record("reschedule", null));
        Properties off = new Properties();
        off.setProperty("active", "false");
        // An empty update still puts the managed, active device on the schedule; active "false"
        // then drops it and active "true" adds it back.
        handler.updateDeviceDetails(Map.of(701L, new Properties()));
        assertTrue(scheduler.isDeviceInScheduler(701L));
        handler.updateDeviceDetails(Map.of(701L, off));
        assertFalse(scheduler.isDeviceInScheduler(701L));
        Properties on = new Properties();
        on.setProperty("active", "true");
        handler.updateDeviceDetails(Map.of(701L, on));
        assertTrue(scheduler.isDeviceInScheduler(701L));
    }
}
