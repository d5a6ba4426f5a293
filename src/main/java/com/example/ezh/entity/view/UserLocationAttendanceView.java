package com.example.ezh.entity.view;

import com.example.ezh.entity.CgAbsenceFromDuty;
import com.example.ezh.entity.CgBeOutOnDuty;
import com.example.ezh.entity.CgLeave;
import com.example.ezh.entity.CgLocation;
import com.example.ezh.entity.CgUser;

/**
 * userLocationAttendance
 * user 与 location 的关系类
 * 以及 当日的是否请假
 */
public class UserLocationAttendanceView {
    private CgUser user;
    private CgLocation location;
    private Integer result;
    private CgLeave leave;
    private CgBeOutOnDuty beOutOnDuty;
    private CgAbsenceFromDuty absenceFromDuty;
    
    private String address;

    public UserLocationAttendanceView() {
    }

    public UserLocationAttendanceView(CgUser user, CgLocation location, CgLeave leave, CgBeOutOnDuty beOutOnDuty, CgAbsenceFromDuty absenceFromDuty) {
    	this.user = user;
        this.location = location;
        this.leave = leave;
        this.beOutOnDuty = beOutOnDuty;
        this.absenceFromDuty = absenceFromDuty;
    }

    /**
     * @return the user
     */
    public CgUser getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(CgUser user) {
        this.user = user;
    }

    /**
     * @return the location
     */
    public CgLocation getLocation() {
        return location;
    }

    /**
     * @param location the location to set
     */
    public void setLocation(CgLocation location) {
        this.location = location;
    }

    /**
     * @return the result
     */
    public Integer getResult() {
        return result;
    }

    /**
     * @param result the result to set
     */
    public void setResult(Integer result) {
        this.result = result;
    }

    /**
     * @return the leave
     */
    public CgLeave getLeave() {
        return leave;
    }

    /**
     * @param leave the leave to set
     */
    public void setLeave(CgLeave leave) {
        this.leave = leave;
    }

    /**
     * @return the beOutOnDuty
     */
    public CgBeOutOnDuty getBeOutOnDuty() {
        return beOutOnDuty;
    }

    /**
     * @param beOutOnDuty the beOutOnDuty to set
     */
    public void setBeOutOnDuty(CgBeOutOnDuty beOutOnDuty) {
        this.beOutOnDuty = beOutOnDuty;
    }

    /**
     * @return the absenceFromDuty
     */
    public CgAbsenceFromDuty getAbsenceFromDuty() {
        return absenceFromDuty;
    }

    /**
     * @param absenceFromDuty the absenceFromDuty to set
     */
    public void setAbsenceFromDuty(CgAbsenceFromDuty absenceFromDuty) {
        this.absenceFromDuty = absenceFromDuty;
    }

	/**
	 * @return the address
	 */
	public String getAddress() {
        return getLocation() == null ? "未知" : getLocation().getAddress();
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

}
