/*
 * Holds one monitored device's settings in memory, filled from a Properties map and able to write
 * them back into one. The constructor always reads the general keys. It reads the SNMP keys only
 * when isSNMP is true, and then splits again on version "v3" versus any other version.
 * updateDetails later patches a chosen subset of keys in place, and getProperties emits the same
 * key names the constructor reads. Community and v3 passwords are kept only after passing through
 * NFGSecurity encryptWithKey with the cache key, and the getters return that transformed form.
 */
package com.me.itomagent.cache;

import com.adventnet.nfg.utils.NFGSecurity;
import com.manageengine.itom.snmp.OpmSnmpRequestServer;

import java.util.Properties;

public class DeviceCache {

	/**
	 * Cache key under which DeviceCacheHandler stores this object; only the constructor sets it,
	 * and there is no setter.
	 */
	private Long moID;
    private String ipAddress;
    private String category;
    private String deviceName;
    private int state;
    private String pollUsingIPAddress;
    private String dnsName;
    private String deviceType;
    private int debounceCount;
    private boolean managed;
    private int portNumber;
    private int period;
    private boolean active;
    private String monProtocol;
    private String community;
    private boolean isDllPoll;
    private boolean isIPV6;
    private int snmpport;
    private int snmpRetries;
    private int timeout;
    private String version;
    private String userName;
    private String contextName;
    private String contextEngineID;
    private String authProtocol;
    private String authPwd;
    private String privProtocol;
    private String privPwd;
    private int securityLevel;
    private boolean isSNMP;
    private String dependent;
    
    /**
     * Keeps instances from being built without a Properties source, so the parsed fields always
     * come from the public constructor.
     */
    private DeviceCache(){};
    
    /**
     * Numeric keys go through Integer.parseInt, so state, debounceCount, portNumber and period
     * must be present and numeric or a NumberFormatException escapes. Boolean keys use
     * Boolean.parseBoolean, which yields false for a missing key, so an absent isSNMP skips all
     * SNMP parsing and leaves those fields at 0 or null.
     */
    public DeviceCache(Long moid, Properties prop)
    {
    	moID = moid;
   		deviceName = prop.getProperty("name");
   		ipAddress = prop.getProperty("ipAddress");
   		category = prop.getProperty("category");
   		state = Integer.parseInt(prop.getProperty("state"));
   		pollUsingIPAddress = prop.getProperty("pollUsingIpAddress");
   		dnsName = prop.getProperty("dnsName");
   		deviceType = prop.getProperty("deviceType");
   		debounceCount = Integer.parseInt(prop.getProperty("debounceCount"));
   		portNumber = Integer.parseInt(prop.getProperty("portNumber"));
   		managed = Boolean.parseBoolean(prop.getProperty("isManaged"));
   		dependent = prop.getProperty("dependent");
   		period = Integer.parseInt(prop.getProperty("period"));
   		active = Boolean.parseBoolean(prop.getProperty("active"));
   		isSNMP = Boolean.parseBoolean(prop.getProperty("isSNMP"));
   		monProtocol = prop.getProperty("monProtocol");
   		isDllPoll = Boolean.parseBoolean(prop.getProperty("isDllPoll"));
   		isIPV6 = Boolean.parseBoolean(prop.getProperty("isIPV6"));
   		// When isSNMP is true, snmpport, snmpRetries, snmpTimeout and version become required: a
   		// missing number fails parseInt, and a missing version fails the equalsIgnoreCase call
   		// below.
   		if(isSNMP)
   		{
   			snmpport = Integer.parseInt(prop.getProperty("snmpport"));
   			snmpRetries = Integer.parseInt(prop.getProperty("snmpRetries"));
   			version = prop.getProperty("version");
   			timeout = Integer.parseInt(prop.getProperty("snmpTimeout"));
   			// The match ignores case, so "V3" and "v3" both take the user-based branch; any other
   			// version reads only community.
   			if(prop.getProperty("version").equalsIgnoreCase("v3"))
   			{
   				userName = prop.getProperty("userName");
   				contextName = prop.getProperty("contextName");
   				contextEngineID = prop.getProperty("contextEngineID");
   				authProtocol = prop.getProperty("authProtocol");
   				authPwd  = prop.getProperty("authPwd");
   				// The stored password is the encryptWithKey result, not the plain text; a missing
   				// key leaves the field null and skips the call.
   				if(authPwd != null) authPwd = NFGSecurity.getInstance().encryptWithKey(NFGSecurity.getInstance().getCacheEncryptioNKey(), authPwd);
   				privProtocol = prop.getProperty("privProtocol");
   				privPwd = prop.getProperty("privPwd");
   				if(privPwd != null) privPwd = NFGSecurity.getInstance().encryptWithKey(NFGSecurity.getInstance().getCacheEncryptioNKey(), privPwd);
   				// Hands the whole Properties object to the SNMP request server's v3 tables, not
   				// just the fields kept here.
   				OpmSnmpRequestServer.getInstance().loadV3tables(prop);
   			}
   			else
   			{
   				community = prop.getProperty("community");
   				if(community != null) community = NFGSecurity.getInstance().encryptWithKey(NFGSecurity.getInstance().getCacheEncryptioNKey(), community);
   			}
   		}
   	 } 
    
    /**
     * Patches only the keys present in prop, each parsed as in the constructor, so a partial map
     * such as {period=300} changes period alone. Keys without a case, for example name,
     * contextEngineID or the v3 passwords, reach default and leave their fields unchanged.
     * Package-private; DeviceCacheHandler.updateDeviceDetails calls it before adjusting the
     * schedule.
     */
    void updateDetails(Properties prop)
    {
    	for (String property : prop.stringPropertyNames())
    	{
    		switch (property)
    		{
				case "dnsName":
					dnsName = prop.getProperty("dnsName");
					break;
				case "pollUsingIpAddress":
					pollUsingIPAddress = prop.getProperty("pollUsingIpAddress");
					break;
				case "ipAddress":
					ipAddress = prop.getProperty("ipAddress");
					break;
				case "community":
					community = prop.getProperty("community");
					// Kept in the same encryptWithKey form the constructor produces, so
					// getCommunity returns one form whichever of these two paths set it.
					if(community != null) community = NFGSecurity.getInstance().encryptWithKey(NFGSecurity.getInstance().getCacheEncryptioNKey(), community);
					break;
				case "snmpport":
					snmpport = Integer.parseInt(prop.getProperty("snmpport"));
					break;
				case "version":
					version = prop.getProperty("version");
					break;
				case "userName":
					userName = prop.getProperty("userName");
					break;
				case "contextName":
					contextName = prop.getProperty("contextName");
					break;
				case "snmpTimeout":
					timeout = Integer.parseInt(prop.getProperty("snmpTimeout"));
					break;
				case "snmpRetries":
					snmpRetries = Integer.parseInt(prop.getProperty("snmpRetries"));
					break;
				case "category":
					category = prop.getProperty("category");
					break;
				case "state":
					state = Integer.parseInt(prop.getProperty("state"));
					break;
				case "dependent":
					dependent = prop.getProperty("dependent");
					break;
				case "isManaged":
					managed = Boolean.parseBoolean(prop.getProperty("isManaged"));
					break;
				case "portNumber":
					portNumber = Integer.parseInt(prop.getProperty("portNumber")); 
					break;
				case "debounceCount":
					debounceCount = Integer.parseInt(prop.getProperty("debounceCount"));
					break;
				case "period":
					period = Integer.parseInt(prop.getProperty("period"));
					break;
				case "active":
					active = Boolean.parseBoolean(prop.getProperty("active"));
					break;
				case "monProtocol":
					monProtocol = prop.getProperty("monProtocol");
					break;
				case "isDllPoll":
					isDllPoll = Boolean.parseBoolean(prop.getProperty("isDllPoll"));
					break;
				case "isIPV6":
					isIPV6 = Boolean.parseBoolean(prop.getProperty("isIPV6"));
					break;
				case "isSNMP":
					// Only the flag changes; the SNMP fields are not re-read here. Turning isSNMP
					// on keeps the port, version and other values already held, which are 0 or
					// null if the constructor skipped them.
					isSNMP = Boolean.parseBoolean(prop.getProperty("isSNMP"));
					break;
				case "deviceType":
					deviceType = prop.getProperty("deviceType");
					break; 
				default:
					break;
    		}
    	}
    }
    
    public Long getMoID()
    {
    	return moID;  	
    }
    
    public String getIpAddress() {
        return ipAddress;
    }
    
    public String getCategory()
    {
    	return category;
    }
    
 
    public String getName()
    {
    	return deviceName;
    } 
    public String getDnsName()
    {
    	return dnsName;
    }

    /**
     * Boxes the int field, so the result is never null.
     */
    public Integer getState()
    {
    	return state;
    }
    
    public String getDeviceType()
    {
    	return deviceType;
    }   	
    
    public String getPollUsingIPAddress()
    {
    	return pollUsingIPAddress;
    }
    
    public Integer getDebounceCount()
    {
    	return debounceCount;
    }
    
    public boolean isManaged()
    {
    	return managed;
    }
    
    public boolean isDllPoll()
    {
    	return isDllPoll;
    }
    
    public String getMonProtocol()
    {
    	return monProtocol;
    }
    
    public Integer getPeriod()
    {
    	return period;
    }
    
    public boolean getActive()
    {
    	return active;
    }
    
    public int getPortNumber()
    {
    	return portNumber;
    }
    
    public int getSnmpport()
    {
    	return snmpport;
    }
    
    public boolean isIPV6()
    {
    	return isIPV6;
    }
       
    public String getCommunity()
    {
    	return community;
    }
    
    public int getTimeout()
    {
    	return timeout;
    }
    
    public int getSnmpRetries()
    {
    	return snmpRetries;
    }
       
    public String getVersion()
    {
    	return version;
    }
    
    public String getUserName()
    {
    	return userName;
    }
    
    public String getContextName()
    {
    	return contextName;
    }
       
    public String getContextEngineID()
    {
    	return contextEngineID;
    }
       
    public String getAuthProtocol()
    {
    	return authProtocol;
    }
    
    public String getAuthPwd()
    {
    	return authPwd;
    }
     
    public String getPrivProtocol()
    {
    	return privProtocol;
    }
       
    public String getPrivPwd()
    {
    	return privPwd;
    }
    
    public boolean isSNMP()
    {
    	return isSNMP;
    }
    
    public int getSecurityLevel()
    {
    	return securityLevel;
    }
      
    public void setIpAddress(String ipAddress)   {
       this.ipAddress = ipAddress;
    }
    
     public void setCategory(String category)
     {
        this.category = category;
     }
     
     public void setState(int state)
     {
         this.state = state;
     }
     
     public void setDeviceType(String deviceType)
     {
        this.deviceType = deviceType;
     }
     
     public void setPollUsingIPAddress(String pollUsingIPAddress)
     {    	
         this.pollUsingIPAddress = pollUsingIPAddress; 
     }
     
     public void setDebounceCount(int debounceCount)
     {
         this.debounceCount = debounceCount;
     }
     
     public void setManaged(boolean isManaged)
     {
         this.managed = isManaged;
     }
        
     public void setMonProtocol(String monProtocol)
     {
        this.monProtocol = monProtocol;
     }
    
    public void setPeriod(int period)
    {
    	this.period = period;
    }  
    
    public void setActive( boolean active)
    {
    	this.active = active;
    }
   
    public void setPortNumber(int portNumber)
    {
    	this.portNumber = portNumber;   	
    }
    
   
    public void setDllPoll (boolean dllPoll)
    {
    	this.isDllPoll = dllPoll;
    }
       	
   	public void setSnmpport(int snmpport)
   	{
    	this.snmpport = snmpport;
   	}
   	
   	public void setIPV6(boolean isIPV6)
   	{
    	this.isIPV6 = isIPV6;
   	}
 
   	/**
   	 * Stores the value exactly as given, without the encryptWithKey step that the constructor and
   	 * updateDetails apply.
   	 */
   	public void setCommunity(String community)
   	{
   		this.community = community;
   	}
   	
   	public void setTimeout(int timeout)
   	{
    	this.timeout = timeout;
   	}
   	
   	public void setSnmpRetries(int snmpRetries)
   	{
    	this.snmpRetries = snmpRetries;
   	}
    
   	public void setVersion(String version)
   	{
   		this.version  = version;
   	}
   
   	/**
   	 * Rebuilds a Properties map with the key names the constructor reads. Properties rejects null
   	 * values, so name, ipAddress, category, pollUsingIpAddress, dnsName, deviceType, dependent and
   	 * monProtocol must be non-null or setProperty throws NullPointerException. A non-SNMP device
   	 * yields 17 keys, a non-v3 SNMP device 22 and a v3 device 28.
   	 */
   	public Properties getProperties()
	{
		Properties deviceProps = new Properties();
		deviceProps.setProperty("name", deviceName);
   		deviceProps.setProperty("ipAddress", ipAddress);
   		deviceProps.setProperty("category", category);
   		deviceProps.setProperty("state", String.valueOf(state));
   		deviceProps.setProperty("pollUsingIpAddress", pollUsingIPAddress);
   		deviceProps.setProperty("dnsName", dnsName);
   		deviceProps.setProperty("deviceType", deviceType);
   		deviceProps.setProperty("debounceCount", String.valueOf(debounceCount));
   		deviceProps.setProperty("portNumber", String.valueOf(portNumber));
   		deviceProps.setProperty("isManaged", String.valueOf(managed));
   		deviceProps.setProperty("dependent", dependent);
   		deviceProps.setProperty("period", String.valueOf(period));
   		deviceProps.setProperty("active", String.valueOf(active));
   		deviceProps.setProperty("isSNMP", String.valueOf(isSNMP));
   		deviceProps.setProperty("monProtocol", monProtocol); 
   		deviceProps.setProperty("isDllPoll", String.valueOf(isDllPoll));
   		deviceProps.setProperty("isIPV6", String.valueOf(isIPV6));
   		if(isSNMP)
   		{
   			deviceProps.setProperty("snmpport", String.valueOf(snmpport));
   			deviceProps.setProperty("snmpRetries", String.valueOf(snmpRetries));
   			deviceProps.setProperty("version", version);
   			deviceProps.setProperty("snmpTimeout", String.valueOf(timeout));
   			// As in the constructor, version must be non-null here when isSNMP is true. Unlike the
   			// general fields, each v3 value and community falls back to an empty string when null.
   			if(version.equalsIgnoreCase("v3"))
   			{
   				deviceProps.setProperty("userName", userName != null ? userName : "" );
   				deviceProps.setProperty("contextName", contextName != null ? contextName : "");
   				deviceProps.setProperty("contextEngineID", contextEngineID != null ? contextEngineID : "");
   				deviceProps.setProperty("authProtocol", authProtocol != null ? authProtocol : "");
   				// Secret fields are emitted as stored, already passed through encryptWithKey, not
   				// as the plain text the constructor first received.
   				deviceProps.setProperty("authPwd", authPwd != null ? authPwd : "");
   				deviceProps.setProperty("privProtocol", privProtocol != null ? privProtocol : "");
   				deviceProps.setProperty("privPwd", privPwd != null ? privPwd : "");
   			}
   			else
   			{ 				
   				deviceProps.setProperty("community", community != null ? community : "");
   			}
   		}	
	   return 	deviceProps;
	}
}
