// Stand-in for the vendor's plug kit (com.galaxywind): what an air-conditioner plug reports.
package com.galaxywind.wukit.clibinterface;

public class ClibAirPlugInfo {
	public ClibAirWorkStat air_work_stat = new ClibAirWorkStat();
	public byte room_temp;
	public byte child_lock_value;
	public boolean is_match_code;
	public ClibMatchInfo last_match_info;
}
