// Stand-in for the vendor's plug kit (com.galaxywind): the outcome of a plug's last code match.
package com.galaxywind.wukit.clibinterface;

public class ClibMatchInfo {
	public int code_num;
}
