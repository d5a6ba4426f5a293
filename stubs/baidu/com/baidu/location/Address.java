// Stand-in for the Baidu location SDK (not the real SDK): the address of a location fix.
package com.baidu.location;

public class Address {
	public final String address;

	Address(String address) {
		this.address = address;
	}
}
