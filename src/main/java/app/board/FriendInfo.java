/*
 * Holds a friend's profile fields as public members; the constructor takes a network manager but
 * sets nothing.
 */
package app.board;

import java.util.Vector;

public final class FriendInfo
{
	public int order;
	
	public String nickname;
	
	public String signature;
	
	public String avatarUrl;
	
	public String location;
	
	public String status;
	
	public Vector tags;
	
	public FriendInfo(NetworkManager networkManager)
	{
	}
}
