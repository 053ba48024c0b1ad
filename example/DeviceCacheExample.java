/*
 * Builds three device records as string Properties, hands them to DeviceCacheHandler in one load,
 * then finds one by name, removes another by moID, lists the devices left and prints
 * ITOMCacheUtil's statistics. The handler and the util are singletons, and StartTest shows that
 * their first getInstance throws an unchecked exception when conf/ehcache.xml is missing from the
 * working directory or starts with a DOCTYPE.
 */
import com.me.itomagent.cache.DeviceCache;
import com.me.itomagent.cache.DeviceCacheHandler;
import com.me.itomagent.cache.ITOMCacheUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Loads three devices as the agent does, finds one by name, removes one, lists the rest and
 * prints the cache statistics. Run it from the project root, where conf/ehcache.xml lies.
 */
public class DeviceCacheExample
{
    public static void main(String[] args)
    {
        // The key is the moID as a string, so "101" is later removed as 101L; the map keeps
        // insertion order, and the tests show that when one record fails to load, only the records
        // before it stay cached.
        Map<String, Properties> records = new LinkedHashMap<String, Properties>();
        records.put("101", device("router-1", "192.0.2.1", false));
        // An SNMP record with version v2c takes a community; a v3 record (below) takes a user with
        // auth and priv settings instead.
        Properties v2c = device("switch-1", "192.0.2.2", true);
        v2c.setProperty("version", "v2c");
        v2c.setProperty("community", "public");
        records.put("102", v2c);
        Properties v3 = device("firewall-1", "192.0.2.3", true);
        v3.setProperty("version", "v3");
        v3.setProperty("userName", "monitor");
        v3.setProperty("authProtocol", "SHA");
        v3.setProperty("authPwd", "auth-secret");
        v3.setProperty("privProtocol", "AES");
        v3.setProperty("privPwd", "priv-secret");
        records.put("103", v3);

        DeviceCacheHandler handler = DeviceCacheHandler.getInstance();
        handler.loadDeviceDetails(records);
        // A name that is not cached gives null here, so the next line depends on switch-1 having
        // loaded.
        DeviceCache found = handler.getDevice("switch-1");
        // The community comes back encrypted with the cache key, not as "public", as
        // DeviceCacheHandlerTest checks.
        System.out.println("Found " + found.getName() + " (moID " + found.getMoID() + "), community stored as " + found.getCommunity());
        // This leaves 102 and 103, which are the only devices the loop below prints unless other
        // devices were cached earlier in the run.
        handler.removeDevice(101L);
        for (DeviceCache device : handler.getAllDevices())
        {
            System.out.println("Cached: " + device.getMoID() + " " + device.getName() + " " + device.getIpAddress());
        }
        System.out.println("Statistics: " + ITOMCacheUtil.getInstance().getAllCacheStats());
    }

    /**
     * Fills the keys that every record here carries. The tests show that a record without "state"
     * makes the load throw, and that SNMP records also get a port, retries and a timeout while the
     * caller sets the version and credentials.
     */
    private static Properties device(String name, String ip, boolean snmp)
    {
        Properties prop = new Properties();
        prop.setProperty("name", name);
        prop.setProperty("ipAddress", ip);
        prop.setProperty("state", "1");
        prop.setProperty("debounceCount", "2");
        prop.setProperty("portNumber", "0");
        prop.setProperty("period", "300");
        prop.setProperty("isManaged", "true");
        prop.setProperty("active", "true");
        prop.setProperty("isSNMP", String.valueOf(snmp));
        if (snmp)
        {
            prop.setProperty("snmpport", "161");
            prop.setProperty("snmpRetries", "1");
            prop.setProperty("snmpTimeout", "5");
        }
        return prop;
    }
}
