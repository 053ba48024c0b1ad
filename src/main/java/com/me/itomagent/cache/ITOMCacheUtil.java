/*
 * A process-wide wrapper around ITOMCache that reaches Ehcache caches by name and turns their
 * operations into plain calls. Each method looks up the cache through getCache, then reads, writes
 * or clears it. Most read and remove methods swallow exceptions and answer null, false or true,
 * while writes and statistics rethrow them unchecked. getAllCacheStats walks the names from
 * getCacheList and calls getCacheStats for each, flattening per-tier figures into one ordered map
 * keyed by cache name and tier.
 */
package com.me.itomagent.cache;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ehcache.Cache;
import org.ehcache.core.spi.service.StatisticsService;
import org.ehcache.core.statistics.CacheStatistics;
import org.ehcache.core.statistics.TierStatistics;

public class ITOMCacheUtil
{
    private ITOMCache itomCache;
    /**
     * Lazily created by getInstance and shared by every caller afterwards.
     */
    private static ITOMCacheUtil cacheUtil;

    private ITOMCacheUtil() {
        try {
            this.itomCache = ITOMCache.getInstance();
        }
        catch (final Exception e) {
            // Turns any failure of ITOMCache.getInstance into an unchecked exception; cacheUtil
            // then stays null, so a later getInstance call tries again.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Synchronized so that concurrent first callers create only one instance.
     */
    public static synchronized ITOMCacheUtil getInstance() {
        if (ITOMCacheUtil.cacheUtil == null) {
            ITOMCacheUtil.cacheUtil = new ITOMCacheUtil();
        }
        return ITOMCacheUtil.cacheUtil;
    }
    
    public Object get(final String cacheName, final Object key) {
        final Cache cache = this.itomCache.getCache(cacheName);
        try {
            return cache.get(key);
        }
        catch (Exception exp) {
            // Any failure comes back as null, which callers cannot tell apart from a missing key.
            return null;
        }
    }
    
    /**
     * Builds a new HashMap snapshot by iterating every entry; with no catch here, iteration errors
     * reach the caller.
     */
    public Map getAll(final String cacheName) {
        final Cache cache = this.itomCache.getCache(cacheName);

        final Map data = new HashMap();
        final Iterator itr = cache.iterator();
        while (itr.hasNext()) {
            final Cache.Entry entry = (Cache.Entry)itr.next();
            data.put(entry.getKey(), entry.getValue());
        }
        return data;
    }
        
    public Map getAll(final String cacheName, final Set keys) {
        final Cache cache = this.itomCache.getCache(cacheName);
        try {
            return cache.getAll(keys);
        }
        catch (Exception exp) {
            // Failure yields null rather than an empty map, so callers must check for it.
            return null;
        }
    }
    
    public List getKeys(final String cacheName) {
        final Cache cache = this.itomCache.getCache(cacheName);
        final List keys = new ArrayList();
        final Iterator itr = cache.iterator();
        while (itr.hasNext()) {
            final Cache.Entry entry = (Cache.Entry)itr.next();
            keys.add(entry.getKey());
        }
        return keys;
    }
    
    public void put(final String cacheName, final Object key, final Object value) {
        final Cache cache = this.itomCache.getCache(cacheName);
        try {
            cache.put(key, value);
        }
        catch (Exception exp) {
            throw new RuntimeException(exp);
        }
    }
    
    public void putAll(final String cacheName, final Map data) {
        final Cache cache = this.itomCache.getCache(cacheName);
        try {
            cache.putAll(data);
        }
        catch (Exception exp) {
            throw new RuntimeException(exp);
        }
    }
    
    public boolean remove(final String cacheName, final Object key) {
        final Cache cache = this.itomCache.getCache(cacheName);
        try {
            cache.remove(key);
            // True only means no exception was thrown, not that the key was present.
            return true;
        }
        catch (Exception exp) {
            return false;
        }
    }
    
    /**
     * Has no catch, so it returns true whenever clear completes and otherwise throws.
     */
    public boolean removeAll(final String cacheName) {
        final Cache cache = this.itomCache.getCache(cacheName);
        cache.clear();
        return true;
    }
    
    public boolean removeAll(final String cacheName, final Set keys) {
        final Cache cache = this.itomCache.getCache(cacheName);
        try {
            cache.removeAll(keys);
            return true;
        }
        catch (Exception exp) {
            return false;
        }
    }
    
    /**
     * The read and the removal are two separate calls, so another thread may change the entry
     * between them. If get throws, remove is skipped and null is returned; if remove throws, the
     * value already read is still returned.
     */
    public Object removeAndReturn(final String cacheName, final Object key) {
        final Cache cache = this.itomCache.getCache(cacheName);
        Object value = null;
        try {
            value = cache.get(key);
            cache.remove(key);
        }
        catch (Exception exp) {}
        return value;
    }
    
    public boolean containsKey(final String cacheName, Object key) {
        final Cache cache = this.itomCache.getCache(cacheName);
        try {
            return cache.containsKey(key);
        }
        catch (Exception exp) {
            return false;
        }
    }
    
    /**
     * Emptiness is judged by whether the iterator has a first element, without counting; a failure
     * is reported as empty.
     */
    public boolean isEmpty(final String cacheName) {
        final Cache cache = this.itomCache.getCache(cacheName);
        try {
            final Iterator itr = cache.iterator();
            if (!itr.hasNext()) {
                return true;
            }
            return false;
        }
        catch (Exception exp) {
            return true;
        }
    }
    
    public boolean containsCache(final String cacheName) {
        final Set caches = this.itomCache.getCacheList();
        return caches.contains(cacheName);
    }
    
    /**
     * LinkedHashMap keeps entries in the order the cache names are iterated.
     */
    public Map getAllCacheStats() {
        final Map stats = new LinkedHashMap();
        final Set caches = this.itomCache.getCacheList();

        if(caches.isEmpty()){
            return stats;
        }

        Iterator itr = caches.iterator();

        while (itr.hasNext()) {
            final String cacheName = (String)itr.next();
            Map cacheStats = this.getCacheStats(cacheName);
            if(cacheStats== null){
                continue;
            }
            // Tier maps are re-keyed by cache name, so a cache "users" gives "users (On Heap)" and
            // possibly "users (Off Heap)".
            if(cacheStats.containsKey("onHeap")) {
                stats.put(cacheName + " (On Heap)", cacheStats.get("onHeap"));
            }
            
            if(cacheStats.containsKey("offHeap")) {
                stats.put(cacheName  + " (Off Heap)",cacheStats.get("offHeap"));
            }
        }
        return stats;
    }
    
    /**
     * Returns an empty map when no statistics are registered under this name; otherwise "onHeap"
     * and optionally "offHeap" map to per-tier figures.
     */
    public Map getCacheStats(final String cacheName) {
        final Map cacheStats = new HashMap();
        try {
            final StatisticsService statisticsService = this.itomCache.getStatisticsService();

            final CacheStatistics statistics = statisticsService.getCacheStatistics(cacheName);
            if(statistics== null){
                return cacheStats;
            }
            final Map<String, TierStatistics> stats = statistics.getTierStatistics();

            // Keeps at most two decimals and drops trailing zeros, so 2.5 prints as "2.5" and 3.0
            // as "3".
            final DecimalFormat dft = new DecimalFormat("#.##");

			Map onHeapStats = new HashMap();

			TierStatistics tierStatistics = stats.get("OnHeap");

			// Converts bytes to kilobytes, e.g. 1536 bytes gives 1.5 and prints as "1.5". Math.abs
			// shows a negative count as positive: -1 gives about 0.00098, which prints as "0".
			float size = tierStatistics.getAllocatedByteSize() / 1024f;
			onHeapStats.put("allocatedSize", dft.format(Math.abs(size)));
            size = tierStatistics.getOccupiedByteSize() / 1024f;
            onHeapStats.put("occupiedSize", dft.format(Math.abs(size)));
            onHeapStats.put("entries",tierStatistics.getMappings());
            onHeapStats.put("puts",tierStatistics.getPuts());
            onHeapStats.put("hits",tierStatistics.getHits());
			onHeapStats.put("misses",tierStatistics.getMisses());

			cacheStats.put("onHeap",onHeapStats);
			
			// Off-heap figures are added only when that tier appears in the statistics.
			if(stats.containsKey("OffHeap")){

				Map offHeapStats = new HashMap();

				tierStatistics = stats.get("OffHeap");

				size = tierStatistics.getAllocatedByteSize() / 1024f;
				offHeapStats.put("allocatedSize", dft.format(Math.abs(size)));
				size = tierStatistics.getOccupiedByteSize() / 1024f;
				offHeapStats.put("occupiedSize",dft.format( Math.abs(size)) );
				offHeapStats.put("entries",tierStatistics.getMappings());
				offHeapStats.put("puts",tierStatistics.getPuts());
				offHeapStats.put("hits",tierStatistics.getHits());
				offHeapStats.put("misses",tierStatistics.getMisses());

				cacheStats.put("offHeap",offHeapStats);
			}
            
            return cacheStats;
        }
        catch (Exception e) {
            // Any failure while gathering statistics reaches the caller as an unchecked exception,
            // and getAllCacheStats passes it on too.
            throw new RuntimeException(e);
        }
    }
}
