/*
 * Plain holder for a logged-in Instagram user's profile and access token.
 */
package fenralix.app.instagram;

/** 로그인한 인스타그램 사용자 */
public class InstagramUser {
	public String id;
	public String username;
	public String fullName;
	public String profilPicture;
	public String accessToken;
}
