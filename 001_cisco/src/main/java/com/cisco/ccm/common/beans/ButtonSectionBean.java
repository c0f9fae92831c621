package com.cisco.ccm.common.beans;

import java.util.LinkedHashMap;

/**
 * Holds the conditions and the value mapping of a button section.
 */
public final class ButtonSectionBean {
	/**
	 * Plain int codes for callers to compare against; nothing in this class reads them.
	 */
	public static final int RT_INT = 1;
	public static final int RT_STR = 2;
	
   /**
    * Insertion order is kept, so iterating the mapping gives entries in the order they were put.
    */
   private LinkedHashMap mapping;
	/**
	 * All four conditions start as null and are independent holders; no check ties them to each
	 * other or to the mapping.
	 */
	private String condition1;
	private String condition2;
	private String condition3;
	private String condition4;

	/**
	 * This method is used to set the mapping
	 * 
	 * @param _mapping
	 *            a LinkedHashMap containing the mapping
	 */
	public void setMapping (LinkedHashMap _mapping)
	{
		// The map is kept by reference, not copied, so changes the caller makes afterwards are
		// visible through getMapping.
		mapping = _mapping;
	}
	
	/**
	 * This method is used to retrieve the mapping
	 * 
	 * @return LinkedHashMap containing the mapping
	 */
	public LinkedHashMap getMapping()
	{
		// Null until setMapping has been called.
		return mapping;
	}
	
	/**
	 * This method is used to set the condition1
	 * 
	 * @param _condition1 String.
	 */
	public void setCondition1 (String _condition1)
	{
		condition1 = _condition1;
	}
	
	/**
	 * This method is used to retrieve the condition1
	 * 
	 * @return String condition1.
	 */
	public String getCondition1()
	{
		return condition1;
	}
	
	/**
	 * This method is used to set the condition2
	 * 
	 * @param _condition2 String.
	 */
	public void setCondition2 (String _condition2)
	{
		condition2 = _condition2;
	}
	
	/**
	 * This method is used to retrieve the condition2
	 * 
	 * @return String condition2
	 */
	public String getCondition2()
	{
		return condition2;
	}
	
	/**
	 * This method is used to set the condition3
	 * 
	 * @param _condition3 String.
	 */
	public void setCondition3 (String _condition3)
	{
		condition3 = _condition3;
	}
	
	/**
	 * This method is used to retrieve the condition3
	 * 
	 * @return String condition3
	 */
	public String getCondition3()
	{
		return condition3;
	}	
	
	/**
	 * This method is used to set the condition4
	 * 
	 * @param _condition4 String.
	 */
	public void setCondition4 (String _condition4)
	{
		condition4 = _condition4;
	}
	
	/**
	 * This method is used to retrieve the condition4
	 * 
	 * @return String condition4
	 */
	public String getCondition4()
	{
		return condition4;
	}		
}
