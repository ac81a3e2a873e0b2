/*
 * Holds fields describing a server entry; the constructor ignores its registry argument and leaves
 * every field at its default.
 */
package game5;

import java.util.Vector;

public final class ServerInfo
{
	public int kind;
	public String host;
	public String label;
	public String version;
	public String token;
	public String region;
	public Vector members;

	public ServerInfo(ServiceRegistry registry)
	{
	}
}
