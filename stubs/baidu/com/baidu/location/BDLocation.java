// Stand-in for the Baidu location SDK (not the real SDK): one location fix.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final Address address;

	BDLocation(double latitude, double longitude, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = new Address(address);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The setting a fix comes from gives no accuracy, so the radius is 0 metres. */
	public float getRadius() {
		return 0;
	}

	public Address getAddress() {
		return address;
	}
}
