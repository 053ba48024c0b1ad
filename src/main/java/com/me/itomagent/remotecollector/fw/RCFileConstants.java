package com.me.itomagent.remotecollector.fw;

/**
 * Paths of the agent's files, relative to the working directory.
 */
public final class RCFileConstants
{
    public static final String EHCACHE_XML = "conf/ehcache.xml";

    private RCFileConstants()
    {
    }
}
