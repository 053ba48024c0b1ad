/*
 * Plain stand-in for the SNMP request engine, which cannot be had here. It only keeps the v3 user
 * table in memory, keyed by userName; it sends nothing anywhere.
 */
package com.manageengine.itom.snmp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class OpmSnmpRequestServer
{
    private static final OpmSnmpRequestServer INSTANCE = new OpmSnmpRequestServer();
    private static final String[] V3_KEYS = {"userName", "authProtocol", "authPwd", "privProtocol", "privPwd", "contextName", "contextEngineID"};
    private final Map<String, Properties> v3Users = Collections.synchronizedMap(new HashMap<String, Properties>());

    private OpmSnmpRequestServer()
    {
    }

    public static OpmSnmpRequestServer getInstance()
    {
        return INSTANCE;
    }

    /**
     * Records the device's v3 user as handed in, replacing an earlier entry with the same name.
     */
    public void loadV3tables(Properties prop)
    {
        final Properties user = new Properties();
        for (String key : V3_KEYS)
        {
            if (prop.getProperty(key) != null)
            {
                user.setProperty(key, prop.getProperty(key));
            }
        }
        v3Users.put(prop.getProperty("userName"), user);
    }
}
