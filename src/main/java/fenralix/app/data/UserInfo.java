/*
 * Plain holder of one user's id, password, name, email and mobile, all starting as empty strings.
 */
package fenralix.app.data;

import java.io.Serializable;

public class UserInfo implements Serializable
{
	public String userid;
	public String pwd;
	public String username;
	public String email;
	public String mobile;

	public UserInfo()
	{
		userid = "";
		pwd = "";
		username = "";
		email = "";
		mobile = "";
	}
}
