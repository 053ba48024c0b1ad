/*
 * Keeps DeviceCache objects in the shared ITOMCacheUtil store under the "DeviceCache" cache, keyed
 * by moID, and mirrors them in a local name-to-moID map for lookups by name. Each add and remove
 * path updates both: the cache entry is removed first and its name is then used to drop the index
 * entry. updateDeviceDetails also keeps the SpollScheduleHandler schedule in step with each
 * device's period, managed and active values.
 */
package com.me.itomagent.cache;

import com.me.itomagent.minipoller.poll.SpollScheduleHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DeviceCacheHandler
{
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built handler to
     * other threads.
     */
    private static volatile DeviceCacheHandler handler;
    private ITOMCacheUtil cacheUtil;
    /**
     * A later device with the same name overwrites the earlier entry, so getDevice(String) returns
     * the one put last.
     */
    private Map<String, Long> deviceNameVsMoID;

    private DeviceCacheHandler()
    {
        this.cacheUtil = ITOMCacheUtil.getInstance();
        this.deviceNameVsMoID = new HashMap<String, Long>();
    }

    public static DeviceCacheHandler getInstance()
    {
        if (handler == null)
        {
            synchronized (DeviceCacheHandler.class)
            {
                handler = (handler == null) ? new DeviceCacheHandler() : handler;
            }
        }
        return handler;
    }
    
    /**
     * devMap keys are moIDs as decimal strings, parsed with Long.valueOf. Any failure, such as a
     * non-numeric key or a missing required property, is rethrown as RuntimeException after
     * earlier entries are already cached.
     */
    public void loadDeviceDetails(final Map devMap)
    {
        try{
        	for (Map.Entry<String, Properties> mapEntry : ((Map<String, Properties>) devMap).entrySet())
        	{
        		DeviceCache device = new DeviceCache(Long.valueOf(mapEntry.getKey()),mapEntry.getValue());
        		cacheUtil.put("DeviceCache", device.getMoID(), device);
        		this.deviceNameVsMoID.put(device.getName(), device.getMoID());
        	}
        }
        
        catch(Exception e)
        {
        	throw new RuntimeException(e);
        }
    }
    
    public DeviceCache getDevice(final Long moID){
    	return (DeviceCache) cacheUtil.get("DeviceCache",moID);
    }
    
    public DeviceCache getDevice(final String deviceName){
        final Long moID = this.deviceNameVsMoID.get(deviceName);
        if (moID == null) {
            return null;
        }
        return this.getDevice(moID);
    }
    
    /**
     * moid must be stored as a Long object through put, since get and the cast read it directly.
     * Removing an existing entry first drops its old name from the index: re-adding moid 5,
     * renamed from "a" to "b", leaves only "b" mapped to 5.
     */
    public DeviceCache addDevice(final Properties prop){
        final Long moid = (Long)prop.get("moid");
        if (cacheUtil.containsKey("DeviceCache", moid)) {
            this.removeDevice(moid);
        }
   	    DeviceCache device = new DeviceCache(moid,prop);
   	    cacheUtil.put("DeviceCache", device.getMoID(), device);
   	    this.deviceNameVsMoID.put(device.getName(), device.getMoID());
   	    return device;
    }
    
    public void removeDevices(final List<Long> moIDs)
    {
        final Iterator<Long> iterator = moIDs.iterator();
        while (iterator.hasNext()) {
            final Long moid = iterator.next();
            // Unknown moIDs return null and are skipped, so the list may mix cached and uncached
            // IDs.
            final DeviceCache device = (DeviceCache)cacheUtil.removeAndReturn("DeviceCache", moid);
            if (device == null) {
                continue;
            }
            deviceNameVsMoID.remove(device.getName());
        }
    }
    
    public void removeDevice(final Long moID)
    {
        final DeviceCache device = (DeviceCache)cacheUtil.removeAndReturn("DeviceCache", moID);
        if (device == null) {
            return;
        }
        deviceNameVsMoID.remove(device.getName());
    }
    
    public void removeDevice(final String moName){
        final Long moID = this.deviceNameVsMoID.get(moName);
        if (moID == null) {
            return;
        }
        final DeviceCache device = (DeviceCache)cacheUtil.removeAndReturn("DeviceCache", moID);
        if (device == null) {
            return;
        }
        deviceNameVsMoID.remove(device.getName());
    }
    
    /**
     * Unlike loadDeviceDetails, devMap here is keyed by Long moIDs; IDs with no cached device are
     * skipped.
     */
    public void updateDeviceDetails(final Map devMap)
    {
    	try{
        	for (Map.Entry<Long, Properties> mapEntry : ((Map<Long, Properties>) devMap).entrySet())
        	{
        		DeviceCache device = getDevice(mapEntry.getKey());
        		Properties prop = mapEntry.getValue();
        		if(device == null) continue;
        		
        		device.updateDetails(prop);
        		
        		// Any period key in prop removes and re-adds the device in the scheduler, even
        		// when the value is unchanged.
        		if(prop.containsKey("period"))
        		{
        			SpollScheduleHandler.getInstance().removeDeviceFromScheduler(device.getMoID());
        			SpollScheduleHandler.getInstance().addDeviceToScheduler(device.getMoID());
        		}
        		// After the period step, a managed and active device is added if absent, and any
        		// other device is removed. A device whose period changed while inactive is
        		// therefore added and then removed again.
        		if(device.isManaged() && device.getActive() && !SpollScheduleHandler.getInstance().isDeviceInScheduler(device.getMoID()))
        		{
        			SpollScheduleHandler.getInstance().addDeviceToScheduler(device.getMoID());
        		} 
        		else if(!(device.isManaged() && device.getActive()))
        		{
        			SpollScheduleHandler.getInstance().removeDeviceFromScheduler(device.getMoID());
        		}
        		
        	}
        }
    	catch(Exception e)
        {
        	throw new RuntimeException(e);
        }
    }
    
    /**
     * Copies the values into a new list, so callers may change the list without touching the
     * cache.
     */
    public List<DeviceCache> getAllDevices(){
        final List<DeviceCache> devices = new ArrayList<DeviceCache>();
        final Map<Long, DeviceCache> data = (Map<Long, DeviceCache>)cacheUtil.getAll("DeviceCache");
        for (final Map.Entry<Long, DeviceCache> entry : data.entrySet()) {
            devices.add(entry.getValue());
        }
        return  devices;
    }
}
