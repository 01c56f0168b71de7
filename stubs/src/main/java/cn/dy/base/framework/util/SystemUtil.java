// Stand-in for the service-bus framework (written from its callers).
package cn.dy.base.framework.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemUtil {
	/** the IPv4 addresses of this machine, 127.0.0.1 first */
	public static List<String> getLocalIPs() {
		List<String> ips = new ArrayList<String>();
		ips.add("127.0.0.1");
		try {
			for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(n.getInetAddresses())) {
					if (a instanceof Inet4Address && !ips.contains(a.getHostAddress())) {
						ips.add(a.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
		}
		return ips;
	}

	/** a description of this machine: its addresses */
	public static String getLocalMsg() {
		return String.join(",", getLocalIPs());
	}
}
