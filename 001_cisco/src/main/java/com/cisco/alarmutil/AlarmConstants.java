/*
 * Names the alarms of four components as string constants, one group per prefix, each group
 * covering start, stop, startup failure and service or application failure, with overload and
 * information alarms for some groups.
 */
package com.cisco.alarmutil;

public interface AlarmConstants
{
	public static final String	EM_APP_STARTED				="EMAppStarted";	
	public static final String	EM_APP_STOPPED				="EMAppStopped";	
	/**
	 * Values do not always follow the constant names: the STARTUP_ERROR constants hold NotStarted
	 * names, and the service error constants hold ApplicationError names except in this first
	 * group.
	 */
	public static final String	EM_APP_STARTUP_ERROR	    	="EMAppNotStarted";
	public static final String	EM_APP_SERVICE_ERROR	    	="EMAppServiceError";
	
	public static final String	IPMA_STARTED				= "IPMAStarted";
	public static final String	IPMA_STOPPED				= "IPMAStopped";
    public static final String	IPMA_STARTUP_ERROR	    		= "IPMANotStarted";
    public static final String	IPMA_SERVICE_ERROR	    		= "IPMAApplicationError";  
	/**
	 * Only this group has manager logout and filtering alarms.
	 */
	public static final String  IPMA_MANAGER_LOGOUT		    	= "IPMAManagerLogout";
	public static final String  IPMA_OVERLOADED			    	= "IPMAOverloaded";
	public static final String  IPMA_FILTER_DOWN		    	= "IPMAFilteringDown";
	public static final String  IPMA_INFORMATION		    	= "IPMAInformation";


	public static final String  BDI_STARTED         			= "BDIStarted";
    public static final String	BDI_STOPPED				  		= "BDIStopped";
    public static final String	BDI_STARTUP_ERROR	    		=  "BDINotStarted";
    public static final String	BDI_SERVICE_ERROR	    		=  "BDIApplicationError";
    public static final String  BDI_OVERLOADED          		= "BDIOverloaded";

	public static final String  WD_STARTED          			= "WDStarted";
    public static final String	WD_STOPPED				  		= "WDStopped";
    public static final String	WD_STARTUP_ERROR	    		= "WDNotStarted";
    public static final String	WD_APPLICATION_ERROR	    	= "WDApplicationError";
    public static final String  WD_OVERLOADED           		= "WDOverloaded";
    public static final String  WD_INFORMATION                  = "WDInformation";
	 
}
