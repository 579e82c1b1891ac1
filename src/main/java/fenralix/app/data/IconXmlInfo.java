/*
 * Holds an icon XML file name and a last-update string. Both setters ignore null, so the getters
 * return empty strings rather than null.
 */
package fenralix.app.data;

public class IconXmlInfo {

	String 	m_strLastUpdate = "";
	String 	m_strFileName = "";
	
	public IconXmlInfo()
	{
		
	}
	
	public void setUpdate(String strValue)
	{
		if(strValue != null)
			m_strLastUpdate = strValue;
	}
	public String getUpdate()
	{
		return m_strLastUpdate;
	}
	
	public void setFileName(String strValue)
	{
		if(strValue != null)
			m_strFileName = strValue;
	}
	public String getFileName()
	{
		return m_strFileName;
	}
}
