/*
 * Builds one Ehcache CacheManager from the XML file at RCFileConstants.EHCACHE_XML and hands out
 * its caches by name. Construction happens on the first getInstance call, and any parsing or setup
 * error surfaces there as a RuntimeException. Key and value types come from the stored runtime
 * configurations, so getCache needs only a cache name.
 */
package com.me.itomagent.cache;

import com.me.itomagent.remotecollector.fw.RCFileConstants;
import com.me.itomagent.remotecollector.fw.XmlUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.CacheConfiguration;
import org.ehcache.config.Configuration;
import org.ehcache.core.EhcacheManager;
import org.ehcache.core.internal.statistics.DefaultStatisticsService;
import org.ehcache.core.spi.service.StatisticsService;
import org.ehcache.spi.service.Service;
import org.ehcache.xml.XmlConfiguration;
import org.w3c.dom.Document;

public class ITOMCache
{
    private static ITOMCache cache;
    private CacheManager cacheManager;
    private StatisticsService statisticsService;
    private Map<String, CacheConfiguration<?, ?>> cacheConfigurations;
    
    private ITOMCache()
    {
    	init();
    }
    
    public static synchronized ITOMCache getInstance()
    {
        if (cache == null)
        {
            cache = new ITOMCache();
        }
        return cache;
    }
    
    private void init()
    {
        try
        {
            // The XML is parsed into a DOM Document first, and XmlConfiguration is built from that
            // Document rather than from the file path.
            final DocumentBuilder builder = XmlUtil.getSafeDocumentBuilder();
            final Document doc = builder.parse(new File(RCFileConstants.EHCACHE_XML));
            final Configuration xmlConfig = new XmlConfiguration(doc);
            // Registered with the manager at creation and kept in a field, so getStatisticsService
            // returns the same instance the manager uses.
            this.statisticsService = new DefaultStatisticsService();
            final Set<Service> services = new HashSet<Service>();
            services.add(this.statisticsService);
            (this.cacheManager = new EhcacheManager(xmlConfig, services)).init();
            this.cacheConfigurations = this.cacheManager.getRuntimeConfiguration().getCacheConfigurations();
        }
        catch (final Exception ex)
        {
        	throw new RuntimeException(ex);
        }
    }
    
    Cache getCache(final String cacheName){
        if (cacheName == null) {
            return null;
        }
        try{
            // A name absent from the configuration makes get return null, so getKeyType throws
            // NullPointerException, which is rethrown as RuntimeException; a null name returns
            // null before this point.
            final Class keyType = this.cacheConfigurations.get(cacheName).getKeyType();
            final Class valueType = this.cacheConfigurations.get(cacheName).getValueType();
            if (keyType == null || valueType == null) {
                return null;
            }
            return this.cacheManager.getCache(cacheName, keyType, valueType);
        }
        catch (final Exception ex){
        	throw new RuntimeException(ex);
        }
    }
    
    StatisticsService getStatisticsService(){
        return this.statisticsService;
    }
    
    Set getCacheList() {
        return this.cacheConfigurations.keySet();
    }
}
