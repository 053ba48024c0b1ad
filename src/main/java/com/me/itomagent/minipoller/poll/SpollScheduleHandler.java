package com.me.itomagent.minipoller.poll;

import com.me.itomagent.cache.DeviceCache;
import com.me.itomagent.cache.DeviceCacheHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The status-poll schedule: which cached devices are polled and at what period. The poll itself
 * is not part of this library.
 */
public class SpollScheduleHandler
{
    private static SpollScheduleHandler handler;
    private final Map<Long, Integer> moIDVsPeriod = new ConcurrentHashMap<Long, Integer>();

    private SpollScheduleHandler()
    {
    }

    public static synchronized SpollScheduleHandler getInstance()
    {
        if (handler == null)
        {
            handler = new SpollScheduleHandler();
        }
        return handler;
    }

    /**
     * Schedules the cached device with its current period. A moID with no cached device is not
     * added.
     */
    public void addDeviceToScheduler(Long moID)
    {
        final DeviceCache device = DeviceCacheHandler.getInstance().getDevice(moID);
        if (device != null)
        {
            moIDVsPeriod.put(moID, device.getPeriod());
        }
    }

    public void removeDeviceFromScheduler(Long moID)
    {
        moIDVsPeriod.remove(moID);
    }

    public boolean isDeviceInScheduler(Long moID)
    {
        return moIDVsPeriod.containsKey(moID);
    }
}
