/*
 * View bean for one attendance record, with string fields and an integer type. The six-argument
 * constructor takes loosely typed values, such as the entries of a parsed JSON array, and passes
 * each through str before storing it.
 */
package com.example.ezh.entity.view;

public class AttendanceView {
	private String id;
	private Integer type;
	private String addtime;
	private String latitude;
	private String longitude;
	private String address;

	public AttendanceView() {
	}

	public AttendanceView(Object id, Object type, Object addtime, Object latitude, Object longitude, Object address) {
		this.id = str(id);
		// Converts through text. A Double 2.0 becomes "2" and then 2. A null type makes str return
		// null, so Integer.valueOf throws. A fractional 2.5 stays "2.5", which throws
		// NumberFormatException.
		this.type = Integer.valueOf(str(type));
		this.addtime = str(addtime);
		this.latitude = str(latitude);
		this.longitude = str(longitude);
		this.address = str(address);
	}

	// gson reads numbers inside Object[] as Double: print whole ones without ".0"
	private static String str(Object o) {
		// Example: 12.0 passes the floor test and becomes "12"; 12.5 fails it and falls through to
		// toString, giving "12.5".
		if (o instanceof Double && (Double) o == Math.floor((Double) o)) {
			return String.valueOf(((Double) o).longValue());
		}
		return o == null ? null : o.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
